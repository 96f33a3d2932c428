/*
 * Constants naming the navigation portlet and coding its month and day views.
 */
package as.asac.calendar.suite.web.constants;

public class CalendarNavigationPortletKeys {
	public static final String CalendarNavigation = "calendarnavigation";
	
	public static final int MONTH_VIEW = 1;
	public static final int DAY_VIEW = 2;
	
}
