/*
 * Tests SuiteUtil and CalendarBookingCustomSearcher against PortalStub's site data, along with the
 * bookings display context's toolbar. _search runs the searcher over calendars 41001 and 41002
 * with statuses 0 and 1 in company 20099, sorted by ascending start time. It returns the matching
 * ids joined by commas, so each assertion reads as the ordered result of one category filter. Both
 * search overloads are covered, including the one that takes a single category id after the
 * calendar ids.
 */
package as.asac.calendar.suite.web;

import as.asac.calendar.suite.web.stubs.PortalStub;
import as.asac.calendar.suite.web.util.CalendarBookingCustomSearcher;
import as.asac.calendar.suite.web.util.SuiteUtil;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.util.comparator.CalendarBookingStartTimeComparator;
import com.liferay.calendar.web.internal.display.context.CalendarBookingDisplayContext;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletRequest;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * J11 to J13: the calendar search and display URLs, the booking search and the
 * bookings toolbar.
 */
public class SuiteUtilTest {

	@Before
	public void setUp() throws Exception {
		_portalStub = PortalStub.start("site.json");

		_portletRequest = _portalStub.renderRequest(
			"calendarsuite", Collections.emptyMap());
	}

	@Test
	public void testBookingSearch() throws Exception {
		// Either category matches; 60005 starts earlier than 60001, so it comes first.
		Assert.assertEquals(
			"60005,60001", _search(new String[] {"50011", "50022"}, 0, false));
		// With the AND operator, only 60001 matches both categories.
		Assert.assertEquals(
			"60001", _search(new String[] {"50011", "50022"}, 0, true));
		// Adding categoryId 50022 leaves only 60001.
		Assert.assertEquals(
			"60001", _search(new String[] {"50011", "50022"}, 50022, false));
		// Category 50013 alone returns the same booking four times within the window.
		Assert.assertEquals(
			"60003,60003,60003,60003", _search(new String[0], 50013, false));

		List<CalendarBooking> calendarBookings =
			CalendarBookingCustomSearcher.search(
				20099, null, new long[] {41002}, new long[0], -1, null,
				_START_TIME, _END_TIME, true, new int[] {0}, -1, -1, null);

		Assert.assertEquals(4, calendarBookings.size());
		Assert.assertEquals(
			1797868800000L, calendarBookings.get(2).getStartTime());

		// In the overload with a category id after the calendar ids, category 50021 in calendar
		// 41001 matches only booking 60002.
		calendarBookings = CalendarBookingCustomSearcher.search(
			20099, null, new long[] {41001}, 50021, new long[0], -1, null,
			_START_TIME, _END_TIME, true, new int[] {0}, -1, -1, null);

		Assert.assertEquals(1, calendarBookings.size());
		Assert.assertEquals(60002, calendarBookings.get(0).getCalendarBookingId());

		// An unknown category id, 99999, must make both overloads throw SystemException rather
		// than return an empty list.
		try {
			_search(new String[0], 99999, false);

			Assert.fail();
		}
		catch (SystemException systemException) {
		}

		try {
			CalendarBookingCustomSearcher.search(
				20099, null, new long[] {41001}, 99999, new long[0], -1, null,
				_START_TIME, _END_TIME, true, new int[] {0}, -1, -1, null);

			Assert.fail();
		}
		catch (SystemException systemException) {
		}
	}

	@Test
	public void testBookingsToolbar() throws Exception {
		CalendarBookingDisplayContext calendarBookingDisplayContext =
			new CalendarBookingDisplayContext(
				_portalStub.renderRequest(
					"calendarsuite", Collections.singletonMap("keywords", "x")),
				_portalStub.renderResponse());

		List<Object> labels = new ArrayList<>();

		// The filter menu's first group holds the calendar choices; its items are read through an
		// unchecked cast to a List of DropdownItem.
		for (DropdownItem dropdownItem :
				(List<DropdownItem>)
					calendarBookingDisplayContext.getFilterDropdownItems(
					).get(
						0
					).get(
						"items"
					)) {

			labels.add(dropdownItem.get("label"));
		}

		Assert.assertEquals("[Agenda, Ana]", labels.toString());
		Assert.assertEquals(
			"trash",
			calendarBookingDisplayContext.getActionDropdownItems(
			).get(
				0
			).get(
				"icon"
			));
		// The clear URL resets keywords to empty, while the search action URL keeps the current x.
		Assert.assertTrue(
			calendarBookingDisplayContext.getClearResultsURL().contains(
				"_keywords=&"));
		Assert.assertTrue(
			calendarBookingDisplayContext.getSearchActionURL().contains(
				"_keywords=x&"));
		Assert.assertTrue(
			String.valueOf(
				calendarBookingDisplayContext.getCalendarBookingCreationMenu()
			).contains(
				"mvcPath=/edit_calendar_booking.jsp"
			));
	}

	@Test
	public void testCalendarDisplayURL() throws Exception {
		// 41002 starts mapped to the cursos portlet on page 1003, so its URL targets that page and
		// portlet in the action phase, lifecycle 1.
		LiferayPortletURL liferayPortletURL = SuiteUtil.getCalendarDisplayURL(
			41002, _portalStub.themeDisplay.getLayoutSet(), _portletRequest);

		Assert.assertEquals(
			"/c/portal/layout?p_l_id=1003&p_p_id=calendarsuite_INSTANCE_" +
				"cursos&p_p_lifecycle=1",
			liferayPortletURL.toString());
		// 42001 has no settings entry, so no URL is built.
		Assert.assertNull(
			SuiteUtil.getCalendarDisplayURL(
				42001, _portalStub.themeDisplay.getLayoutSet(),
				_portletRequest));

		// An entry without its |portletId part also yields null.
		_portalStub.themeDisplay.getLayoutSet().setSettings(
			"calendar-41002=c71d0f3a-cursos");

		Assert.assertNull(
			SuiteUtil.getCalendarDisplayURL(
				41002, _portalStub.themeDisplay.getLayoutSet(),
				_portletRequest));

		Assert.assertEquals(
			"calendarsuite_INSTANCE_agenda",
			SuiteUtil.getDefaultCalendarSuitePortletIdByLayout(
				_portalStub.layouts.get(1002L)));
		// Page 1001 gives an empty id, not null.
		Assert.assertEquals(
			"",
			SuiteUtil.getDefaultCalendarSuitePortletIdByLayout(
				_portalStub.layouts.get(1001L)));
		// The first pair is 7,200,000 ms apart, two hours, and falls on one day; the second is
		// 86,600,000 ms apart, a day plus 3 min 20 s, and falls on different days.
		Assert.assertTrue(SuiteUtil.isSameDay(1797620400000L, 1797627600000L));
		Assert.assertFalse(SuiteUtil.isSameDay(1797620400000L, 1797707000000L));
	}

	@Test
	public void testCalendarSearch() throws Exception {
		// Empty keywords return both calendars, and each keyword narrows the list to one.
		Assert.assertEquals("[42001, 42002]", _calendarIds(""));
		Assert.assertEquals("[42002]", _calendarIds("expo"));
		Assert.assertEquals("[42002]", _calendarIds("cultura"));
		Assert.assertEquals("[42001]", _calendarIds("deportes"));

		// Without the wildcard VIEW permission on Calendar, every match is filtered out.
		_portalStub.permissions.remove(
			"com.liferay.calendar.model.Calendar * VIEW");

		Assert.assertEquals("[]", _calendarIds("deportes"));
	}

	/**
	 * Collects the ids of SuiteUtil.getGroupsCalendars for a render request carrying the keywords
	 * parameter, as a list string such as "[42001, 42002]".
	 */
	private String _calendarIds(String keywords) throws Exception {
		List<Long> calendarIds = new ArrayList<>();

		for (Calendar calendar :
				SuiteUtil.getGroupsCalendars(
					_portalStub.renderRequest(
						"calendarsuite",
						Collections.singletonMap("keywords", keywords)))) {

			calendarIds.add(calendar.getCalendarId());
		}

		return calendarIds.toString();
	}

	private String _search(
		String[] categoryIds, long categoryId, boolean categoryAndOperator) {

		List<Long> calendarBookingIds = new ArrayList<>();

		for (CalendarBooking calendarBooking :
				CalendarBookingCustomSearcher.search(
					20099, null, new long[] {41001, 41002}, new long[0], -1,
					null, _START_TIME, _END_TIME, true, new int[] {0, 1},
					categoryIds, categoryId, categoryAndOperator,
					new CalendarBookingStartTimeComparator(true))) {

			calendarBookingIds.add(calendarBooking.getCalendarBookingId());
		}

		return StringUtil.merge(calendarBookingIds);
	}

	private static final long _END_TIME = 1798761599999L;

	private static final long _START_TIME = 1796083200000L;

	private PortletRequest _portletRequest;
	private PortalStub _portalStub;

}
