<%@ include file="/init.jsp" %>

<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="configurationActionURL" />

<liferay-portlet:renderURL portletConfiguration="<%= true %>" var="configurationRenderURL" />

<aui:form action="<%= configurationActionURL %>" method="post" name="fm">
	<aui:input name="<%= Constants.CMD %>" type="hidden" value="<%= Constants.UPDATE %>" />
	<aui:input name="redirect" type="hidden" value="<%= configurationRenderURL %>" />

	<%@ include file="/html/configuration.jspf" %>

	<aui:fieldset label="display-settings">
		<aui:input label="default-calendars-viewer" name="preferences--defaultCalendarsViewer--" type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue("defaultCalendarsViewer", null)) %>' />
		<aui:input label="default-portlet-layout-viewer" name="preferences--defaultPortletLayoutViewer--" type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue("defaultPortletLayoutViewer", "true")) %>' />
		<aui:input label="show-detail-maximized" name="preferences--showDetailMaximized--" type="checkbox" value='<%= GetterUtil.getBoolean(portletPreferences.getValue("showDetailMaximized", null)) %>' />

		<liferay-ddm:template-selector
			className="<%= CalendarBooking.class.getName() %>"
			displayStyle='<%= portletPreferences.getValue("displayStyle", StringPool.BLANK) %>'
			displayStyleGroupId='<%= GetterUtil.getLong(portletPreferences.getValue("displayStyleGroupId", null), scopeGroupId) %>'
			refreshURL="<%= configurationRenderURL %>"
			showEmptyOption="<%= true %>"
		/>
	</aui:fieldset>

	<aui:button-row>
		<aui:button type="submit" />
	</aui:button-row>
</aui:form>

<h4><liferay-ui:message key="pages-of-the-calendars" /></h4>

<ul class="calendar-suite-pages">

	<%
	UnicodeProperties layoutSetTypeSettings = themeDisplay.getLayoutSet().getSettingsProperties();

	for (String key : layoutSetTypeSettings.keySet()) {
		if (!key.startsWith("calendar-")) {
			continue;
		}

		long calendarId = GetterUtil.getLong(key.substring("calendar-".length()));

		Calendar calendar = CalendarLocalServiceUtil.fetchCalendar(calendarId);
	%>

		<liferay-portlet:actionURL portletConfiguration="<%= true %>" var="deleteCalendarURL">
			<portlet:param name="cmd" value="delete" />
			<portlet:param name="calendarId" value="<%= String.valueOf(calendarId) %>" />
			<portlet:param name="redirect" value="<%= configurationRenderURL %>" />
		</liferay-portlet:actionURL>

		<li>
			<%= (calendar != null) ? HtmlUtil.escape(calendar.getName(locale)) : key %> (<%= HtmlUtil.escape(layoutSetTypeSettings.getProperty(key)) %>)

			<a href="<%= deleteCalendarURL %>"><liferay-ui:message key="delete" /></a>
		</li>

	<%
	}
	%>

</ul>
