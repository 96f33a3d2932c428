/*
 * Holds one CalendarData record: its own id, the group it belongs to, the calendar booking it is
 * attached to, and a typeSettings string. All four values are set once by the constructor and are
 * only read afterwards, and the class is Serializable so the record can be passed around whole.
 */
package as.asac.calendar.data.model;

import java.io.Serializable;

public class CalendarData implements Serializable {

	public CalendarData(
		long calendarDataId, long groupId, long calendarBookingId,
		String typeSettings) {

		_calendarDataId = calendarDataId;
		_groupId = groupId;
		_calendarBookingId = calendarBookingId;
		_typeSettings = typeSettings;
	}

	public long getCalendarBookingId() {
		return _calendarBookingId;
	}

	public long getCalendarDataId() {
		return _calendarDataId;
	}

	public long getGroupId() {
		return _groupId;
	}

	public String getTypeSettings() {
		return _typeSettings;
	}

	@Override
	public String toString() {
		// CalendarDataLocalServiceImpl logs a record with this text before deleting it, so the
		// debug line shows all four values.
		return "{calendarDataId=" + _calendarDataId + ", groupId=" + _groupId +
			", calendarBookingId=" + _calendarBookingId + ", typeSettings=" +
				_typeSettings + "}";
	}

	private final long _calendarBookingId;
	private final long _calendarDataId;
	private final long _groupId;
	private final String _typeSettings;

}
