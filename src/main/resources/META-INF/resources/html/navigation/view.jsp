<%@ include file="/init.jsp" %>

<%
String calendarIds = portletPreferences.getValue("calendarIds", StringPool.BLANK);
%>

<portlet:resourceURL id="calendarRenderingRules" var="calendarRenderingRulesURL" />

<portlet:resourceURL id="dayCalendarBookings" var="dayCalendarBookingsURL" />

<div class="calendar-navigation">
	<div id="<portlet:namespace />miniCalendar"></div>

	<div class="calendar-navigation-day hide" id="<portlet:namespace />day">
		<h4><%= HtmlUtil.escape(LocalizationUtil.getPreferencesValue(portletPreferences, "viewMoreLabel", themeDisplay.getLanguageId())) %></h4>

		<ul class="calendar-navigation-bookings list-unstyled" id="<portlet:namespace />dayBookings"></ul>
	</div>
</div>

<aui:script use="aui-io-request,calendar">
	var calendarIds = '<%= HtmlUtil.escapeJS(calendarIds) %>';

	var day = A.one('#<portlet:namespace />day');
	var dayBookings = A.one('#<portlet:namespace />dayBookings');

	var miniCalendar = new A.Calendar(
		{
			showNextMonth: false,
			showPrevMonth: false
		}
	).render('#<portlet:namespace />miniCalendar');

	var renderRules = function() {
		var date = miniCalendar.get('date');

		A.io.request(
			'<%= calendarRenderingRulesURL %>',
			{
				data: Liferay.Util.ns(
					'<portlet:namespace />',
					{
						calendarIds: calendarIds,
						endTime: Date.UTC(date.getFullYear(), date.getMonth() + 1, 1) - 1,
						ruleName: 'calendar-navigation-has-bookings',
						startTime: Date.UTC(date.getFullYear(), date.getMonth(), 1)
					}
				),
				dataType: 'JSON',
				on: {
					success: function() {
						miniCalendar.set(
							'customRenderer',
							{
								filterFunction: function(date, node, rules) {
									node.addClass(rules[0]);
								},
								rules: this.get('responseData')
							}
						);
					}
				}
			}
		);
	};

	miniCalendar.on(
		'dateClick',
		function(event) {
			var date = event.date;

			A.io.request(
				'<%= dayCalendarBookingsURL %>',
				{
					data: Liferay.Util.ns(
						'<portlet:namespace />',
						{
							calendarIds: calendarIds,
							time: Date.UTC(date.getFullYear(), date.getMonth(), date.getDate())
						}
					),
					dataType: 'JSON',
					on: {
						success: function() {
							var html = '';

							this.get('responseData').forEach(
								function(calendarBooking) {
									html += '<li><a href="' + calendarBooking.detailURL + '">' + A.Escape.html(calendarBooking.title) + '</a></li>';
								}
							);

							dayBookings.html(html);

							day.show();
						}
					}
				}
			);
		}
	);

	miniCalendar.after('dateChange', renderRules);

	if (calendarIds) {
		renderRules();
	}
</aui:script>
