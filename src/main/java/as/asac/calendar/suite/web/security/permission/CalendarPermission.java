/*
 * Tells whether the user may perform an action on a calendar by asking the permission checker with
 * the calendar's group, the Calendar class name and the calendar id.
 */
package as.asac.calendar.suite.web.security.permission;

import com.liferay.calendar.model.Calendar;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

public class CalendarPermission {

	public static boolean contains(
		PermissionChecker permissionChecker, Calendar calendar,
		String actionId) {

		return permissionChecker.hasPermission(
			calendar.getGroupId(), Calendar.class.getName(),
			calendar.getCalendarId(), actionId);
	}

}
