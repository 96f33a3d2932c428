/*
 * Drives the suite portlet through PortalStub: configuration saves and deletes and their effect on
 * the site's layout set settings, view dispatch by request parameter, removal of a portlet from a
 * page, the title toolbar and the custom attributes descriptor. The settings map each configured
 * calendar, as calendar-<id>, to a comma separated list of entries, each a key and a portlet id
 * joined by |; _AGENDA is the agenda page's entry. _action fills in what a configuration save
 * needs, and _settings cuts the settings part out of its result.
 */
package as.asac.calendar.suite.web;

import as.asac.calendar.suite.web.stubs.PortalStub;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * J5 to J7, J9 and J14: the suite portlet's views, its configuration, the
 * layout listener, the toolbar and the custom attributes display.
 */
public class CalendarSuiteTest {

	@Before
	public void setUp() throws Exception {
		_portalStub = PortalStub.start("site.json");
	}

	@Test
	public void testConfiguration() throws Exception {
		// Saving calendar 41002 from the agenda page keeps its cursos entry first and appends the
		// agenda entry; 42001 gets an entry of its own.
		String result = _action("preferences--calendarIds--=41002,42001");

		Assert.assertTrue(result, result.contains("calendarIds=41002,42001"));
		Assert.assertTrue(
			result,
			result.contains(
				"calendar-41002=c71d0f3a-cursos|calendarsuite_INSTANCE_cursos," +
					_AGENDA + ", calendar-42001=" + _AGENDA + "}"));
		Assert.assertTrue(result, result.endsWith("redirect: /agenda"));
	}

	@Test
	public void testConfigurationRecords() throws Exception {
		// Seeds 41001 with home and then agenda, so the save below finds its entry already listed
		// and must not add it twice.
		_portalStub.layoutSets.get(
			20143L
		).setSettings(
			"calendar-41001=a52f9b10-home|calendarsuite_INSTANCE_home," +
				_AGENDA
		);

		Assert.assertTrue(
			_action(
				"preferences--calendarIds--=41001"
			).contains(
				"settings: {calendar-41001=a52f9b10-home|" +
					"calendarsuite_INSTANCE_home," + _AGENDA + "}"
			));

		String settings = _settings();

		// Saving calendar 42001 from page 1001 must leave the settings exactly as they were.
		Assert.assertEquals(
			settings,
			_settings("p_l_id=1001", "preferences--calendarIds--=42001"));

		// cmd=delete removes the calendar's whole entry and still redirects.
		String result = _action(
			"cmd=delete", "calendarId=41001", "redirect=/agenda");

		Assert.assertFalse(result, result.contains("calendar-41001"));
		Assert.assertTrue(result, result.endsWith("redirect: /agenda"));
	}

	@Test
	public void testCustomAttributesDisplay() throws Exception {
		try (Scanner scanner = new Scanner(
				PortalStub.class.getResourceAsStream(
					"/OSGI-INF/com.liferay.calendar.web.internal.custom." +
						"attributes.CalendarCustomAttributesDisplay.xml"),
				"UTF-8")) {

			String descriptor = scanner.useDelimiter("\\A").next();

			Assert.assertTrue(
				descriptor.contains(
					"name=\"javax.portlet.name\" type=\"String\" " +
						"value=\"calendarportlet\""));
			Assert.assertTrue(
				descriptor.contains(
					"com.liferay.expando.kernel.model.CustomAttributesDisplay"));
		}

		Assert.assertEquals(
			"com.liferay.calendar.model.CalendarBooking",
			new com.liferay.calendar.web.internal.custom.attributes.
				CalendarCustomAttributesDisplay().getClassName());
	}

	@Test
	public void testLayoutListener() throws Exception {
		// Saves 41002 on the agenda page first, so removing cursos from page 1003 must drop only
		// the cursos entry and keep agenda.
		_action("preferences--calendarIds--=41002");

		Assert.assertEquals(
			"settings: {calendar-41001=" + _AGENDA + ", calendar-41002=" +
				_AGENDA + "}",
			_portalStub.removePortlet("calendarsuite_INSTANCE_cursos", 1003));
	}

	@Test
	public void testPaths() throws Exception {
		Assert.assertEquals(
			"view: /html/suite/displays/detail.jsp",
			_render("mvcPath=/html/suite/displays/detail.jsp"));
		Assert.assertEquals(
			"view: /html/suite/displays/list.jsp",
			_render("jspPage=/html/suite/displays/list.jsp"));
		Assert.assertEquals(
			"view: /html/suite/displays/day.jsp",
			_render("calendarPath=/html/suite/displays/day.jsp"));

		// With defaultPortletLayoutViewer false, the calendarPath parameter no longer picks the
		// view and the main view is used.
		Map<String, String> preferences = new HashMap<>();

		preferences.put("defaultPortletLayoutViewer", "false");

		Assert.assertEquals(
			"view: /html/suite/view.jsp",
			_portalStub.render(
				"calendarsuite",
				PortalStub.map("calendarPath=/html/suite/displays/day.jsp"),
				preferences));
	}

	@Test
	public void testToolbar() throws Exception {
		String toolbar = _portalStub.toolbar();

		Assert.assertTrue(toolbar, toolbar.startsWith("menu: List of Links"));
		Assert.assertTrue(
			toolbar,
			toolbar.contains(
				"manage-calendars: javascript:Liferay.Util.openWindow("));
		Assert.assertTrue(
			toolbar,
			toolbar.contains(
				"p_p_id=calendarportlet&p_p_lifecycle=1&p_p_state=pop_up"));

		// Without ADD_CALENDAR on calendar resource 40001, the contributor returns no menus.
		_portalStub.permissions.remove(
			"com.liferay.calendar.model.CalendarResource 40001 ADD_CALENDAR");

		Assert.assertEquals("", _portalStub.toolbar());
	}

	@Test
	public void testView() throws Exception {
		Assert.assertEquals("view: /html/suite/view.jsp", _render());
	}

	private String _action(String... parameters) throws Exception {
		Map<String, String> map = PortalStub.map(parameters);

		// putIfAbsent lets a caller's own cmd, redirect or viewer flag win over these defaults.
		map.putIfAbsent("cmd", "update");
		map.putIfAbsent("preferences--defaultCalendarsViewer--", "true");
		map.putIfAbsent("redirect", "/agenda");

		return _portalStub.action("calendarsuite", map, new HashMap<>());
	}

	private String _render(String... parameters) throws Exception {
		return _portalStub.render(
			"calendarsuite", PortalStub.map(parameters), new HashMap<>());
	}

	private String _settings(String... parameters) throws Exception {
		String result = _action(parameters);

		// The slice runs from "settings" up to the redirect line, trailing newline included, so
		// two results compare in full.
		return result.substring(
			result.indexOf("settings"), result.indexOf("redirect"));
	}

	private static final String _AGENDA =
		"b6a0e7c4-agenda|calendarsuite_INSTANCE_agenda";

	private PortalStub _portalStub;

}
