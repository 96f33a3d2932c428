/*
 * Deletes the CalendarData record tied to a calendar booking once that booking has been removed.
 * Registered as an OSGi model listener for CalendarBooking, it gets CalendarDataLocalService
 * through its setter and uses it to find the record by booking ID and group ID and then to delete
 * it.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalService;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.exception.ModelListenerException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.BaseModelListener;
import com.liferay.portal.kernel.model.ModelListener;
import com.liferay.portal.kernel.util.Validator;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true, service = ModelListener.class)
public class CalendarBookingListener extends BaseModelListener<CalendarBooking> {

	public void onAfterRemove(CalendarBooking model) throws ModelListenerException {
		_log.debug("onAfterRemove");
		// The lookup matches on both booking ID and group ID, so only a record stored under the
		// booking's own group is found.
		CalendarData calendarData = _calendarDataLocalService.getByCalendarBookingIdAndGroupId(
				model.getCalendarBookingId(), model.getGroupId());
		// A booking with no matching record is skipped, and removal goes on normally.
		if (Validator.isNotNull(calendarData)) {
			_calendarDataLocalService.deleteCalendarData(calendarData);
		}

		super.onAfterRemove(model);
	}

	@Reference(unbind = "-")
	public void setCalendarDataLocalService(CalendarDataLocalService calendarDataLocalService) {
		_calendarDataLocalService = calendarDataLocalService;
	}

	private static Log _log = LogFactoryUtil.getLog(CalendarBookingListener.class);

	private CalendarDataLocalService _calendarDataLocalService;
}
