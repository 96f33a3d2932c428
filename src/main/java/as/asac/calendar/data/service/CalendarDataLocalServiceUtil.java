/*
 * Gives static access to whichever CalendarDataLocalService is registered in OSGi. When the class
 * loads, it opens a ServiceTracker on the bundle context of the interface's bundle, and each
 * static method forwards its call to the tracked service.
 */
package as.asac.calendar.data.service;

import as.asac.calendar.data.model.CalendarData;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

public class CalendarDataLocalServiceUtil {

	public static CalendarData deleteCalendarData(CalendarData calendarData) {
		return getService().deleteCalendarData(calendarData);
	}

	public static CalendarData getByCalendarBookingIdAndGroupId(
		long calendarBookingId, long groupId) {

		return getService().getByCalendarBookingIdAndGroupId(
			calendarBookingId, groupId);
	}

	public static CalendarDataLocalService getService() {
		// ServiceTracker gives null while no service is tracked, so the forwarding methods then
		// fail with a NullPointerException.
		return _serviceTracker.getService();
	}

	private static final ServiceTracker
		<CalendarDataLocalService, CalendarDataLocalService> _serviceTracker;

	static {
		Bundle bundle = FrameworkUtil.getBundle(CalendarDataLocalService.class);

		ServiceTracker<CalendarDataLocalService, CalendarDataLocalService>
			serviceTracker = new ServiceTracker<>(
				bundle.getBundleContext(), CalendarDataLocalService.class,
				null);

		serviceTracker.open();

		_serviceTracker = serviceTracker;
	}

}
