/*
 * Answers the navigation portlet's AJAX resource requests with JSON, either the calendar rendering
 * rules for a time range or the bookings of one UTC day. serveResource picks a handler by resource
 * ID. Both handlers build the same category filter from the portlet preferences
 * ("filterCategoriesBy" selects vocabularies or an inline category list). They then query bookings
 * in the approved, maybe and pending statuses and write the result with writeJSON. getTimeZone
 * supplies the zone for the rules request from the allDay flag, the preferences or the user.
 */
package as.asac.calendar.suite.web.portlet;

import as.asac.calendar.suite.web.constants.CalendarNavigationPortletKeys;
import as.asac.calendar.suite.web.util.ADTUtil;
import as.asac.calendar.suite.web.util.CalendarBookingCustomSearcher;
import as.asac.calendar.suite.web.workflow.CalendarBookingWorkflowConstants;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.web.internal.util.CalendarUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.osgi.service.component.annotations.Component;

@Component(immediate = true, property = {
		"com.liferay.portlet.display-category=root//Asac//calendar",
		"com.liferay.portlet.instanceable=true",
		"com.liferay.portlet.css-class-wrapper=calendar-navigation-portlet",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/navigation/view.jsp",
		"javax.portlet.name=" +
				CalendarNavigationPortletKeys.CalendarNavigation,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.supported-public-render-parameter=calendarBookingId",
		"javax.portlet.supported-public-render-parameter=time",
		"javax.portlet.supported-public-render-parameter=calendarPath",
		"javax.portlet.supported-public-render-parameter=searchText",
		"javax.portlet.supported-public-render-parameter=categoryId",
		"javax.portlet.supported-public-render-parameter=categoryIds",
		"javax.portlet.supported-public-render-parameter=startDate",
		"javax.portlet.supported-public-render-parameter=endDate"
}, service = Portlet.class)
public class CalendarNavigationPortlet extends MVCPortlet {
	// The two checks are separate ifs rather than an else-if, and an unknown resource ID writes
	// nothing. Any exception from either handler, including a NumberFormatException from a bad
	// vocabulary ID, is rethrown as a PortletException.
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		try {
			String resourceID = resourceRequest.getResourceID();

			if (resourceID.equals("calendarRenderingRules")) {
				serveCalendarRenderingRules(resourceRequest, resourceResponse);
			}
			if (resourceID.equals("dayCalendarBookings")) {
				serveDayCalendarBookings(resourceRequest, resourceResponse);
			}
		} catch (Exception e) {
			throw new PortletException(e);
		}
	}

	// Returns the bookings of the single UTC day that contains the "time" parameter, each with an
	// added detailURL.
	protected void serveDayCalendarBookings(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws IOException, PortalException {
		_log.debug("serveDayCalendarBookings");
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);

		long time = ParamUtil.getLong(resourceRequest, "time");
		
		// Truncates to midnight UTC of the day holding time. For example, time = 104400000 (day 1
		// plus 5 h) gives a start of 86400000. A missing time parameter reads as 0, which gives
		// the epoch day.
		DateTime startDateTime = new DateTime().withZone(DateTimeZone.UTC).withMillis(time).withMillisOfDay(0);
		// The end is the last millisecond of the same UTC day, so 86400000 becomes 172799999, an
		// inclusive range of 86399999 ms.
		DateTime endDateTime = startDateTime.withTime(23, 59, 59, 999);		
		
		long[] calendarIds = ParamUtil.getLongValues(resourceRequest, "calendarIds");
		long categoryId = ParamUtil.getLong(resourceRequest, "categoryId");

		_log.debug("time: " + time);

		// Only bookings in these three workflow statuses are requested.
		int[] statuses = { WorkflowConstants.STATUS_APPROVED, CalendarBookingWorkflowConstants.STATUS_MAYBE, WorkflowConstants.STATUS_PENDING };

		PortletPreferences preferences = resourceRequest.getPreferences();
		
		// Stays empty unless the preference below names one of the two filter modes. The two modes
		// exclude each other because only one preference value is read.
		String[] categoryIds = new String[0];
		
		String preferencesFilterCategoriesBy = preferences.getValue("filterCategoriesBy", "");
		_log.debug("preferencesFilterCategoriesBy: " + preferencesFilterCategoriesBy);
		if ("importInlineVocabulary".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			String[] vocabulariesIds = preferences.getValues("vocabulariesIds", new String[0]);
			_log.debug("vocabulariesIds: " + ListUtil.toList(vocabulariesIds));
			for (String voc : vocabulariesIds) {
				_log.debug("voc: " + voc);
				
				// Long.parseLong throws on a non-numeric stored vocabulary ID, which aborts the
				// whole request. All categories of each vocabulary are fetched and appended as
				// strings.
				List<AssetCategory> vocabularyCategories = AssetCategoryLocalServiceUtil.getVocabularyCategories(Long.parseLong(voc), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
				
				for (AssetCategory assetCategory : vocabularyCategories) {
					_log.debug("assetCategory: " + assetCategory);
					categoryIds = ArrayUtil.append(categoryIds, String.valueOf(assetCategory.getCategoryId()));
				}
			}
		}
		
		if ("importInlineCategory".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			// Merging all stored values with commas and splitting again handles both a
			// multi-valued preference and comma-joined values. For example, ["12,34", "56"]
			// becomes "12", "34", "56". Blank pieces are skipped.
			String preferencesImportInlineCategories = StringUtil.merge(preferences.getValues("importInlineCategories", new String[0]));
			
			for (String catId : StringUtil.split(preferencesImportInlineCategories)) {
				if (Validator.isNotNull(catId)) {
					categoryIds = ArrayUtil.append(categoryIds, catId);
				}
			}
		}
		
		// The search is scoped to the current company and scope group, with the preference-derived
		// categoryIds and the categoryId request parameter passed alongside.
		List<CalendarBooking> calendarBookings = CalendarBookingCustomSearcher.search(
				themeDisplay.getCompanyId(), new long[] { themeDisplay.getScopeGroupId() }, calendarIds,
				new long[] {}, -1L, null, startDateTime.getMillis(), endDateTime.getMillis(), true, statuses, categoryIds, categoryId, false, null);

		_log.debug("calendarBookings: " + calendarBookings);
		JSONArray jsonArray = CalendarUtil.toCalendarBookingsJSONArray(themeDisplay, calendarBookings);
		
		// Each JSON object must carry a calendarBookingId key, which is used to build its detail
		// URL before the array is written.
		for (int index = 0, total = jsonArray.length(); index < total; index++) {
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			
			jsonObject.put("detailURL", ADTUtil.INSTANCE.getDisplayDetailURLString(jsonObject.getLong("calendarBookingId"), themeDisplay, resourceRequest));
		}

		writeJSON(resourceRequest, resourceResponse, jsonArray);
	}

	// Builds the rendering-rules JSON for the calendarIds over the startTime to endTime range. Its
	// category gathering repeats serveDayCalendarBookings step for step, so a change to one should
	// be made in both.
	protected void serveCalendarRenderingRules(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws Exception {

		_log.debug("serveCalendarRenderingRules");
		PortletPreferences preferences = resourceRequest.getPreferences();
		
		String[] categoryIds = new String[0];
		
		String preferencesFilterCategoriesBy = preferences.getValue("filterCategoriesBy", "");
		_log.debug("preferencesFilterCategoriesBy: " + preferencesFilterCategoriesBy);
		if ("importInlineVocabulary".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			String[] vocabulariesIds = preferences.getValues("vocabulariesIds", new String[0]);
			_log.debug("vocabulariesIds: " + ListUtil.toList(vocabulariesIds));
			for (String voc : vocabulariesIds) {
				_log.debug("voc: " + voc);
				
				List<AssetCategory> vocabularyCategories = AssetCategoryLocalServiceUtil.getVocabularyCategories(Long.parseLong(voc), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null);
				
				for (AssetCategory assetCategory : vocabularyCategories) {
					_log.debug("assetCategory: " + assetCategory);
					categoryIds = ArrayUtil.append(categoryIds, String.valueOf(assetCategory.getCategoryId()));
				}
			}
		}
		
		if ("importInlineCategory".equalsIgnoreCase(preferencesFilterCategoriesBy)) {
			String preferencesImportInlineCategories = StringUtil.merge(preferences.getValues("importInlineCategories", new String[0]));
			
			for (String catId : StringUtil.split(preferencesImportInlineCategories)) {
				if (Validator.isNotNull(catId)) {
					categoryIds = ArrayUtil.append(categoryIds, catId);
				}
			}
		}
		
		_log.debug("categoryIds: " + ListUtil.toList(categoryIds));

		long[] calendarIds = ParamUtil.getLongValues(resourceRequest, "calendarIds");

		// With no calendarIds the method returns before writing, so the response body is empty.
		// This check comes after the preference work, so category lookups and their parse errors
		// still happen first.
		if (ArrayUtil.isEmpty(calendarIds)) {
			return;
		}

		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);

		int[] statuses = { WorkflowConstants.STATUS_APPROVED, CalendarBookingWorkflowConstants.STATUS_MAYBE, WorkflowConstants.STATUS_PENDING };

		long startTime = ParamUtil.getLong(resourceRequest, "startTime");
		long endTime = ParamUtil.getLong(resourceRequest, "endTime");
		String ruleName = ParamUtil.getString(resourceRequest, "ruleName");
		long categoryId = ParamUtil.getLong(resourceRequest, "categoryId");

		// Unlike the day request, this passes a time zone from getTimeZone along with the caller's
		// ruleName and the category filters.
		JSONObject jsonObject = CalendarUtil.getCalendarRenderingRules(themeDisplay, calendarIds, statuses, startTime,
				endTime, ruleName, getTimeZone(resourceRequest), categoryIds, categoryId);

		writeJSON(resourceRequest, resourceResponse, jsonObject);
	}

	// Resolves the zone for the rendering rules. An allDay request always uses UTC. Otherwise the
	// "timeZoneId" preference is used, falling back to the user's own zone.
	protected TimeZone getTimeZone(PortletRequest portletRequest) {
		boolean allDay = ParamUtil.getBoolean(portletRequest, "allDay");

		if (allDay) {
			return TimeZoneUtil.getTimeZone("UTC");
		}

		PortletPreferences preferences = portletRequest.getPreferences();

		ThemeDisplay themeDisplay = (ThemeDisplay) portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		User user = themeDisplay.getUser();

		// The user's zone is the default when the preference is absent.
		String timeZoneId = preferences.getValue("timeZoneId", user.getTimeZoneId());

		// A stored but blank preference value is also replaced by the user's zone.
		if (Validator.isNull(timeZoneId)) {
			timeZoneId = user.getTimeZoneId();
		}

		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad stored ID
		// falls back silently instead of failing.
		return TimeZone.getTimeZone(timeZoneId);
	}

	// The debug calls above also log the full booking list and the category arrays.
	private static final Log _log = LogFactoryUtil.getLog(CalendarNavigationPortlet.class);
}
