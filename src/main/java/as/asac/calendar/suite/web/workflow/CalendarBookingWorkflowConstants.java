/*
 * Calendar booking workflow status codes, kept as public static integer constants with no logic.
 */
package as.asac.calendar.suite.web.workflow;

public class CalendarBookingWorkflowConstants {
	public static final int STATUS_MAYBE = 9;
	public static final int STATUS_MASTER_PENDING = 10;
	public static final int STATUS_MASTER_STAGING = 11;
}
