/*
 * Adds calendar, booking and resource action names to the platform's permission action keys, so
 * both are reachable through one class.
 */
package as.asac.calendar.suite.web.util;

public class ActionKeys extends com.liferay.portal.kernel.security.permission.ActionKeys{

	/**
	 * Each value is the same as its field name.
	 */
	public static final String MANAGE_BOOKINGS = "MANAGE_BOOKINGS";

	public static final String MANAGE_CALENDARS = "MANAGE_CALENDARS";

	public static final String ADD_RESOURCE = "ADD_RESOURCE";

	public static final String VIEW_BOOKING_DETAILS = "VIEW_BOOKING_DETAILS";

	public static final String ADD_CALENDAR = "ADD_CALENDAR";

}
