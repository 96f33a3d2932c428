/*
 * Runs each check on a fresh PortalStub started from site.json, whose start recreates the
 * in-memory CalendarData table, so a row deleted in one test is back in the next. Most checks look
 * up booking 60001's data through _calendarData and pass it, with the shared ThemeDisplay, to an
 * ADTUtil helper. They then assert on fragments of the returned markup or path. The render request
 * made in setUp is there only to fill that ThemeDisplay with the page's request and portlet id.
 */
package as.asac.calendar.suite.web;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalServiceUtil;
import as.asac.calendar.suite.web.stubs.PortalStub;
import as.asac.calendar.suite.web.template.CalendarBookingDisplayTemplateHandler;
import as.asac.calendar.suite.web.util.ADTUtil;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.template.TemplateVariableDefinition;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * J8 and J10: the display templates and ADTUtil's helpers over a booking's
 * CalendarData, and the booking listener that deletes it.
 */
public class ADTUtilTest {

	@Before
	public void setUp() throws Exception {
		_portalStub = PortalStub.start("site.json");

		_portalStub.renderRequest("calendarsuite", new HashMap<>());

		_themeDisplay = _portalStub.themeDisplay;
	}

	@Test
	public void testBookingListener() throws Exception {
		// Booking 60001 starts with a CalendarData row, so only the part after removal is checked:
		// the listener must have deleted the row.
		Assert.assertTrue(
			_portalStub.removeBooking(
				60001
			).endsWith(
				"calendarData after: null"
			));
		// Booking 60002 never had a row, and removing it must still run the listeners and report
		// null twice.
		Assert.assertEquals(
			"calendarData before: null\ncalendarData after: null",
			_portalStub.removeBooking(60002));
	}

	@Test
	public void testCalendarData() throws Exception {
		CalendarData calendarData = _calendarData(60001);

		Assert.assertEquals(20143, calendarData.getGroupId());
		// The row is found only under its own group, 20143; the same booking with group 30001
		// gives null.
		Assert.assertNull(
			CalendarDataLocalServiceUtil.getByCalendarBookingIdAndGroupId(
				60001, 30001));
		Assert.assertNull(_calendarData(60002));

		CalendarDataLocalServiceUtil.deleteCalendarData(calendarData);

		Assert.assertNull(_calendarData(60001));
	}

	@Test
	public void testDisplayTemplates() throws Exception {
		CalendarBookingDisplayTemplateHandler
			calendarBookingDisplayTemplateHandler =
				new CalendarBookingDisplayTemplateHandler();

		Assert.assertEquals(
			CalendarBooking.class.getName(),
			calendarBookingDisplayTemplateHandler.getClassName());
		Assert.assertEquals(
			"Calendar Suite Template",
			calendarBookingDisplayTemplateHandler.getName(LocaleUtil.US));
		Assert.assertEquals(
			"calendarsuite",
			calendarBookingDisplayTemplateHandler.getResourceName());

		TemplateVariableDefinition templateVariableDefinition =
			calendarBookingDisplayTemplateHandler.getTemplateVariableGroups(
				0, "ftl", LocaleUtil.US
			).get(
				"fields"
			).getTemplateVariableDefinitions(
			).iterator(
			).next();

		Assert.assertEquals("entries", templateVariableDefinition.getName());

		// Renders bookings.ftl over the configured calendars' bookings for one month from the day
		// of the time parameter.
		String adt = _portalStub.adt(
			"bookings.ftl",
			Collections.singletonMap("time", "1796083200000"));

		Assert.assertTrue(
			adt, adt.startsWith("Concierto de Navidad: 18/12/2026 20:00"));
		Assert.assertTrue(
			adt, adt.contains("category Música: /c/portal/layout?p_l_id=1002"));
		Assert.assertTrue(
			adt,
			adt.contains(
				"day: /c/portal/layout?p_l_id=1002&p_p_id=calendarsuite_" +
					"INSTANCE_agenda&p_p_lifecycle=1&_calendarsuite_INSTANCE_" +
						"agenda_calendarPath=/html/suite/displays/day.jsp"));
		Assert.assertTrue(adt, adt.contains("gallery: <div"));
		Assert.assertTrue(adt, adt.contains("Feria del libro"));
	}

	@Test
	public void testGalleryAndDocuments() throws Exception {
		CalendarData calendarData = _calendarData(60001);

		String gallery = ADTUtil.INSTANCE.getGallery(
			calendarData, _themeDisplay);

		Assert.assertTrue(
			gallery,
			gallery.contains(
				"<a href=\"/documents/20143/0/cartel.jpg/e3f1-cartel?" +
					"version=1.0&amp;imageThumbnail=3\""));
		// Splitting on the class marker and subtracting one counts its occurrences, so exactly one
		// image entry is expected.
		Assert.assertEquals(
			1, gallery.split("class=\"image-entry").length - 1);

		String documents = ADTUtil.INSTANCE.getDocuments(
			calendarData, _themeDisplay);

		Assert.assertTrue(
			documents,
			documents.contains(
				"<span class=\"card-title text-truncate\">programa.pdf"));
		Assert.assertTrue(
			documents, documents.contains("&nbsp;100<abbr class=\"tam\""));
		Assert.assertTrue(
			documents, documents.contains("onclick=\"this.target='_blank'\">"));

		String documentsTool = ADTUtil.INSTANCE.getDocumentsTool(
			calendarData, _themeDisplay);

		Assert.assertTrue(
			documentsTool,
			documentsTool.contains("onclick=\"this.target='_blank'\">"));

		Assert.assertEquals(
			"/documents/20143/0/cartel.jpg/e3f1-cartel",
			ADTUtil.INSTANCE.getFileEntryPath("e3f1-cartel", 20143));
		Assert.assertEquals(
			"/o/adaptive-media/image/70001/3/e3f1-cartel?t=1796032800000",
			ADTUtil.INSTANCE.getImagePath("e3f1-cartel", 3, _themeDisplay));
		// An id with no file entry yields an empty path rather than an exception.
		Assert.assertEquals(
			"", ADTUtil.INSTANCE.getImagePath("e3f9-borrado", 3, _themeDisplay));

		List<LogRecord> logRecords = new ArrayList<>();

		// ADTUtil's log output is caught through java.util.logging under the class's name, so the
		// test can check that a missing file is logged with its id and its cause.
		Logger logger = Logger.getLogger(ADTUtil.class.getName());

		Handler handler = new Handler() {

			@Override
			public void close() {
			}

			@Override
			public void flush() {
			}

			@Override
			public void publish(LogRecord logRecord) {
				logRecords.add(logRecord);
			}

		};

		logger.addHandler(handler);

		try {
			Assert.assertEquals(
				"", ADTUtil.INSTANCE.getFileEntryPath("e3f9-borrado", 20143));
		}
		finally {
			// Removing the handler in finally stops it from collecting records for later tests,
			// even when the assertion fails.
			logger.removeHandler(handler);
		}

		// get(0) fails the test with an index error if nothing was logged.
		LogRecord logRecord = logRecords.get(0);

		Assert.assertTrue(
			logRecord.getMessage(),
			logRecord.getMessage().contains("e3f9-borrado"));
		Assert.assertNotNull(logRecord.getThrown());

		// With the scope group switched to 30001, the tool gallery still renders the image, with 1
		// in the path where getImagePath above was given 3.
		_themeDisplay.setScopeGroupId(30001);

		String galleryTool = ADTUtil.INSTANCE.getGalleryTool(
			calendarData, _themeDisplay);

		Assert.assertTrue(
			galleryTool,
			galleryTool.contains(
				"src=\"/o/adaptive-media/image/70001/1/e3f1-cartel?" +
					"t=1796032800000\""));
	}

	/**
	 * Looks the booking up in the stub's map; an unknown id passes null to getCalendarData.
	 */
	private CalendarData _calendarData(long calendarBookingId) {
		return ADTUtil.INSTANCE.getCalendarData(
			_portalStub.bookings.get(calendarBookingId));
	}

	private PortalStub _portalStub;
	private ThemeDisplay _themeDisplay;

}
