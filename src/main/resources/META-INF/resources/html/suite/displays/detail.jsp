<%@ include file="/init.jsp" %>

<%
CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(ParamUtil.getLong(renderRequest, "calendarBookingId"));
%>

<c:if test="<%= calendarBooking != null %>">

	<%
	CalendarData calendarData = ADTUtil.INSTANCE.getCalendarData(calendarBooking);
	%>

	<div class="calendar-suite-detail">
		<h2 class="calendar-suite-title"><%= HtmlUtil.escape(calendarBooking.getTitle(locale)) %></h2>

		<p class="calendar-suite-dates"><%= ADTUtil.INSTANCE.formatDate(calendarBooking.getStartTime(), "dd/MM/yyyy HH:mm", themeDisplay) %> - <%= ADTUtil.INSTANCE.formatDate(calendarBooking.getEndTime(), "dd/MM/yyyy HH:mm", themeDisplay) %></p>

		<c:if test="<%= Validator.isNotNull(calendarBooking.getLocation()) %>">
			<p class="calendar-suite-location"><liferay-ui:message key="location" />: <%= HtmlUtil.escape(calendarBooking.getLocation()) %></p>
		</c:if>

		<div class="calendar-suite-description"><%= calendarBooking.getDescription(locale) %></div>

		<ul class="calendar-suite-categories list-inline">

			<%
			for (AssetCategory assetCategory : ADTUtil.INSTANCE.getEventCategories(calendarBooking)) {
			%>

				<li class="list-inline-item"><a href="<%= ADTUtil.INSTANCE.getCategoryURL(calendarBooking.getCalendarBookingId(), assetCategory.getCategoryId(), themeDisplay, renderRequest) %>"><%= HtmlUtil.escape(assetCategory.getTitle(locale)) %></a></li>

			<%
			}
			%>

		</ul>

		<c:if test="<%= calendarData != null %>">
			<%= ADTUtil.INSTANCE.getGallery(calendarData, themeDisplay) %>
			<%= ADTUtil.INSTANCE.getDocuments(calendarData, themeDisplay) %>
		</c:if>
	</div>
</c:if>
