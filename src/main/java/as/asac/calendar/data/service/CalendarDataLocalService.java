/*
 * Defines the two CalendarData operations: look up the record of a booking within a group, and
 * delete a given record.
 */
package as.asac.calendar.data.service;

import as.asac.calendar.data.model.CalendarData;

public interface CalendarDataLocalService {

	public CalendarData deleteCalendarData(CalendarData calendarData);

	public CalendarData getByCalendarBookingIdAndGroupId(
		long calendarBookingId, long groupId);

}
