/*
 * Turns calendar bookings into JSON for the calendar views. getCalendarRenderingRules searches the
 * current site's bookings, walks each one day by day inside the requested window and nests every
 * day it touches under its year and month, then writes one rule name per month.
 * toCalendarBookingsJSONArray flattens bookings that were already found into plain objects. The
 * two methods share no state.
 */
package com.liferay.calendar.web.internal.util;

import as.asac.calendar.suite.web.util.CalendarBookingCustomSearcher;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class CalendarUtil {

	/**
	 * The result has the shape {year: {month: {"d1,d2,...": ruleName}}}, with months numbered from
	 * 0 as java.util.Calendar does, so December is key 11. No bookings gives an empty object.
	 */
	public static JSONObject getCalendarRenderingRules(
		ThemeDisplay themeDisplay, long[] calendarIds, int[] statuses,
		long startTime, long endTime, String ruleName, TimeZone timeZone,
		String[] categoryIds, long categoryId) {

		List<CalendarBooking> calendarBookings =
			CalendarBookingCustomSearcher.search(
				themeDisplay.getCompanyId(),
				new long[] {themeDisplay.getScopeGroupId()}, calendarIds,
				new long[0], -1L, null, startTime, endTime, true, statuses,
				categoryIds, categoryId, false, null);

		_log.debug("calendarBookings: " + calendarBookings);

		// Tree maps and sets keep years, months and days in ascending order, and a day touched by
		// several bookings is listed once.
		Map<Integer, Map<Integer, Set<Integer>>> days = new TreeMap<>();

		for (CalendarBooking calendarBooking : calendarBookings) {
			TimeZone bookingTimeZone = timeZone;

			// All-day bookings are read in UTC so that their dates do not shift into a
			// neighbouring day in the viewer's time zone.
			if (calendarBooking.isAllDay()) {
				bookingTimeZone = TimeZoneUtil.getTimeZone("UTC");
			}

			// Both ends are clamped to the window, so a booking that ends before the window starts
			// never enters the loop.
			long lastTime = Math.min(calendarBooking.getEndTime(), endTime);

			Calendar day = CalendarFactoryUtil.getCalendar(bookingTimeZone);

			day.setTimeInMillis(
				Math.max(calendarBooking.getStartTime(), startTime));

			// The first pass uses the clamped start itself and later passes use local midnight, so
			// a booking from 20:00 on the 18th to 00:00 on the 19th marks both days.
			while (day.getTimeInMillis() <= lastTime) {
				Map<Integer, Set<Integer>> months = days.computeIfAbsent(
					day.get(Calendar.YEAR), year -> new TreeMap<>());

				Set<Integer> monthDays = months.computeIfAbsent(
					day.get(Calendar.MONTH), month -> new TreeSet<>());

				monthDays.add(day.get(Calendar.DAY_OF_MONTH));

				day.set(Calendar.HOUR_OF_DAY, 0);
				day.set(Calendar.MINUTE, 0);
				day.set(Calendar.SECOND, 0);
				day.set(Calendar.MILLISECOND, 0);
				day.add(Calendar.DATE, 1);
			}
		}

		JSONObject rulesJSONObject = JSONFactoryUtil.createJSONObject();

		for (Map.Entry<Integer, Map<Integer, Set<Integer>>> yearEntry :
				days.entrySet()) {

			JSONObject yearJSONObject = JSONFactoryUtil.createJSONObject();

			for (Map.Entry<Integer, Set<Integer>> monthEntry :
					yearEntry.getValue().entrySet()) {

				JSONObject monthJSONObject = JSONFactoryUtil.createJSONObject();

				monthJSONObject.put(
					StringUtil.merge(monthEntry.getValue()), ruleName);

				yearJSONObject.put(
					String.valueOf(monthEntry.getKey()), monthJSONObject);
			}

			rulesJSONObject.put(
				String.valueOf(yearEntry.getKey()), yearJSONObject);
		}

		return rulesJSONObject;
	}

	/**
	 * Gives one object per booking, in list order, with the title in the theme display's locale.
	 */
	public static JSONArray toCalendarBookingsJSONArray(
		ThemeDisplay themeDisplay, List<CalendarBooking> calendarBookings) {

		JSONArray jsonArray = JSONFactoryUtil.createJSONArray();

		for (CalendarBooking calendarBooking : calendarBookings) {
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();

			jsonObject.put("allDay", calendarBooking.isAllDay());
			jsonObject.put(
				"calendarBookingId", calendarBooking.getCalendarBookingId());
			jsonObject.put("calendarId", calendarBooking.getCalendarId());
			jsonObject.put("endTime", calendarBooking.getEndTime());
			jsonObject.put("startTime", calendarBooking.getStartTime());
			jsonObject.put("status", calendarBooking.getStatus());
			jsonObject.put(
				"title", calendarBooking.getTitle(themeDisplay.getLocale()));

			jsonArray.put(jsonObject);
		}

		return jsonArray;
	}

	private static final Log _log = LogFactoryUtil.getLog(CalendarUtil.class);

}
