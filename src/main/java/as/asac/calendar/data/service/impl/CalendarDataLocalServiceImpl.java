/*
 * Carries out the CalendarData operations as plain JDBC against the CalendarData table, taking a
 * fresh connection from DataAccess on each call. Each method binds its arguments into a prepared
 * statement and turns any SQLException into the unchecked SystemException. It releases its
 * connection, statement and result set in finally, on success and on failure alike. The component
 * is registered under CalendarDataLocalService and started immediately, and that registration is
 * what CalendarDataLocalServiceUtil's tracker finds.
 */
package as.asac.calendar.data.service.impl;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalService;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, service = CalendarDataLocalService.class)
public class CalendarDataLocalServiceImpl implements CalendarDataLocalService {

	@Override
	public CalendarData deleteCalendarData(CalendarData calendarData) {
		_log.debug("deleteCalendarData: " + calendarData);

		Connection con = null;
		PreparedStatement ps = null;

		try {
			con = DataAccess.getConnection();

			ps = con.prepareStatement(
				"delete from CalendarData where calendarDataId = ?");

			ps.setLong(1, calendarData.getCalendarDataId());

			ps.executeUpdate();

			// The argument comes back whether or not a row was deleted, since the update count is
			// not read.
			return calendarData;
		}
		catch (SQLException sqle) {
			throw new SystemException(sqle);
		}
		finally {
			DataAccess.cleanUp(con, ps);
		}
	}

	@Override
	public CalendarData getByCalendarBookingIdAndGroupId(
		long calendarBookingId, long groupId) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			con = DataAccess.getConnection();

			ps = con.prepareStatement(
				"select calendarDataId, typeSettings from CalendarData where " +
					"calendarBookingId = ? and groupId = ?");

			ps.setLong(1, calendarBookingId);
			ps.setLong(2, groupId);

			rs = ps.executeQuery();

			// When no row matches, the result is null; when several rows share the booking and
			// group, only the first row the database returns is used.
			if (!rs.next()) {
				return null;
			}

			// The query selects only the id and typeSettings, so the group and booking ids are
			// taken from the arguments.
			return new CalendarData(
				rs.getLong("calendarDataId"), groupId, calendarBookingId,
				rs.getString("typeSettings"));
		}
		catch (SQLException sqle) {
			throw new SystemException(sqle);
		}
		finally {
			DataAccess.cleanUp(con, ps, rs);
		}
	}

	private static final Log _log = LogFactoryUtil.getLog(
		CalendarDataLocalServiceImpl.class);

}
