/*
 * Tells whether the user may perform an action on a calendar resource by asking the permission
 * checker with the resource's group, the CalendarResource class name and the resource id.
 */
package as.asac.calendar.suite.web.security.permission;

import com.liferay.calendar.model.CalendarResource;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

public class CalendarResourcePermission {

	public static boolean contains(
		PermissionChecker permissionChecker, CalendarResource calendarResource,
		String actionId) {

		return permissionChecker.hasPermission(
			calendarResource.getGroupId(), CalendarResource.class.getName(),
			calendarResource.getCalendarResourceId(), actionId);
	}

}
