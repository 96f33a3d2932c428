/*
 * Drives the navigation portlet through PortalStub's resource, action and render events and checks
 * the day marks it returns. _rules asks for the calendarRenderingRules resource over calendars
 * 41001 and 41002 with rule name r. _days reduces the answer to the day list of one fixed month.
 * Preferences passed to a resource call are written into the portlet's stored preferences, so
 * they, and any update an action makes, hold for later calls in the same test.
 */
package as.asac.calendar.suite.web;

import as.asac.calendar.suite.web.stubs.PortalStub;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * J1 to J4: the navigation portlet's day marks, a day's bookings, its view and
 * its configuration, with the category filters and rendering rules.
 */
public class CalendarNavigationTest {

	@Before
	public void setUp() throws Exception {
		_portalStub = PortalStub.start("site.json");
	}

	@Test
	public void testCategoryFilters() throws Exception {
		Map<String, String> preferences = new HashMap<>();

		preferences.put("filterCategoriesBy", "importInlineVocabulary");
		preferences.put("vocabulariesIds", "50002");

		// With vocabulary 50002 as the filter, day 25 drops out of the unfiltered marks; adding
		// categoryId 50012 narrows them to 29, 30 and 31.
		Assert.assertEquals(
			"7,14,18,21,28,29,30,31", _days(_rules("", preferences)));
		Assert.assertEquals(
			"29,30,31", _days(_rules("categoryId=50012", preferences)));

		_portalStub.action(
			"calendarnavigation",
			PortalStub.map(
				"cmd=update", "filterCategoriesBy=importInlineCategory",
				"importInlineCategories=50013,50022"),
			new HashMap<>());

		// After the update stores inline categories 50013 and 50022, a request with no extra
		// preferences marks only 7, 14, 18, 21 and 28.
		Assert.assertEquals(
			"7,14,18,21,28", _days(_rules("", new HashMap<>())));
		// An empty calendarIds parameter gives an empty body, not an empty JSON object.
		Assert.assertEquals(
			"", _portalStub.resource(
				"calendarnavigation", "calendarRenderingRules",
				PortalStub.map("calendarIds="), new HashMap<>()));
	}

	@Test
	public void testConfiguration() throws Exception {
		String result = _portalStub.action(
			"calendarnavigation",
			PortalStub.map(
				"cmd=update", "filterCategoriesBy=importInlineVocabulary",
				"vocabulariesIds=50001,50002", "viewMoreLabel_es_ES=Más"),
			new HashMap<>());

		Assert.assertTrue(
			result, result.contains("filterCategoriesBy=importInlineVocabulary"));
		Assert.assertTrue(result, result.contains("vocabulariesIds=50001,50002"));
		Assert.assertTrue(result, result.contains("viewMoreLabel_es_ES=Más"));
	}

	@Test
	public void testDayBookings() throws Exception {
		JSONArray jsonArray = JSONFactoryUtil.createJSONArray(
			_portalStub.resource(
				"calendarnavigation", "dayCalendarBookings",
				PortalStub.map("calendarIds=41001,41002", "time=1797552000000"),
				new HashMap<>()));

		Assert.assertEquals(2, jsonArray.length());

		JSONObject jsonObject = jsonArray.getJSONObject(0);

		Assert.assertEquals("Concierto de Navidad", jsonObject.getString("title"));
		Assert.assertTrue(
			jsonObject.getString("detailURL").startsWith(
				"/c/portal/layout?p_l_id=1002&p_p_id=" +
					"calendarsuite_INSTANCE_agenda"));
		Assert.assertTrue(
			jsonArray.getJSONObject(1).getString("detailURL").contains(
				"p_l_id=1003"));
	}

	@Test
	public void testDayMarks() throws Exception {
		JSONObject jsonObject = _rules("", new HashMap<>());

		Assert.assertEquals(
			"7,14,18,21,25,28,29,30,31", _days(jsonObject));
		// The full set of rules also carries a 2027 year, which the all-day case in
		// testRenderingRules does not.
		Assert.assertTrue(jsonObject.has("2027"));
	}

	@Test
	public void testRenderingRules() throws Exception {
		// Restricting the search to all-day bookings removes the 2027 year that the full set
		// produces.
		Assert.assertFalse(_rules("allDay=true", new HashMap<>()).has("2027"));

		JSONObject jsonObject = JSONFactoryUtil.createJSONObject(
			_portalStub.resource(
				"calendarnavigation", "calendarRenderingRules",
				PortalStub.map(
					"calendarIds=41001", "startTime=1797638400000",
					"endTime=1798757999999", "ruleName=r"),
				new HashMap<>()));

		// A narrower window over calendar 41001 alone still marks 25 and 29 to 31 in the same
		// month, but nothing in 2027.
		Assert.assertEquals("25,29,30,31", _days(jsonObject));
		Assert.assertFalse(jsonObject.has("2027"));
	}

	@Test
	public void testView() throws Exception {
		Assert.assertEquals(
			"view: /html/navigation/view.jsp",
			_portalStub.render(
				"calendarnavigation", new HashMap<>(), new HashMap<>()));

		// The view is checked as text: it must hold elements with the two resource ids and read
		// each booking's detailURL.
		try (Scanner scanner = new Scanner(
				PortalStub.class.getResourceAsStream(
					"/META-INF/resources/html/navigation/view.jsp"),
				"UTF-8")) {

			String jsp = scanner.useDelimiter("\\A").next();

			Assert.assertTrue(jsp.contains("id=\"calendarRenderingRules\""));
			Assert.assertTrue(jsp.contains("id=\"dayCalendarBookings\""));
			Assert.assertTrue(jsp.contains("calendarBooking.detailURL"));
		}
	}

	/**
	 * Reads year 2026 and month key 11, which is December when months count from 0 as in
	 * java.util.Calendar. It expects the first day-list key to map to the rule name r.
	 */
	private String _days(JSONObject jsonObject) {
		JSONObject month = jsonObject.getJSONObject(
			"2026"
		).getJSONObject(
			"11"
		);

		String days = month.keys().next();

		Assert.assertEquals("r", month.getString(days));

		return days;
	}

	private JSONObject _rules(
			String parameter, Map<String, String> preferences)
		throws Exception {

		// An extra parameter is applied after the defaults, so it can override one of them.
		Map<String, String> parameters = PortalStub.map(
			"calendarIds=41001,41002", "startTime=1796083200000",
			"endTime=1798761599999", "ruleName=r");

		if (!parameter.isEmpty()) {
			parameters.putAll(PortalStub.map(parameter));
		}

		return JSONFactoryUtil.createJSONObject(
			_portalStub.resource(
				"calendarnavigation", "calendarRenderingRules", parameters,
				preferences));
	}

	private PortalStub _portalStub;

}
