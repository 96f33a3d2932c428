/*
 * Gathers calendars from sites other than the current scope group, compares dates by calendar day,
 * builds a display URL for a calendar from layout set settings, and finds the page's calendarsuite
 * portlet flagged as the default viewer. getGroupsCalendars fills one insertion-ordered set in two
 * passes. The first pass takes search-index hits from CalendarSearcher through search. The second
 * pass takes calendars of the user's groups through addCalendar. The request helpers read the
 * ThemeDisplay from the request attribute, so they need a portal request in which it is set.
 */
package as.asac.calendar.suite.web.util;

import as.asac.calendar.suite.web.search.CalendarSearcher;
import as.asac.calendar.suite.web.security.permission.CalendarPermission;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.service.CalendarLocalServiceUtil;
import com.liferay.calendar.service.CalendarResourceLocalServiceUtil;
import com.liferay.calendar.service.CalendarServiceUtil;
import com.liferay.calendar.util.CalendarResourceUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.dao.search.SearchContainer;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.model.PortletPreferences;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringPool;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.util.dao.orm.CustomSQLUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.portlet.PortletRequest;

public class SuiteUtil {
    private static Log _log = LogFactoryUtil.getLog(SuiteUtil.class);
	
	/**
	 * The keywords request parameter drives both passes. Index hits are kept only when the
	 * calendar is outside the scope group and its resource is not owned by a User. The group pass
	 * adds only calendars the user may VIEW. The set removes calendars found by both passes.
	 */
	public static Set<Calendar> getGroupsCalendars(PortletRequest portletRequest) throws Exception{
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Set<Calendar> calendarsSet = new LinkedHashSet<Calendar>();
		
		// 1. calendarios del indice de busqueda
		
		String keywords = ParamUtil.getString(portletRequest, "keywords");
		
		Hits hits = search(themeDisplay.getCompanyId(), themeDisplay.getUserId(), keywords);
		
		// The User class name id lets the index pass tell user-owned calendar resources apart from
		// site ones.
		long userClassNameId = ClassNameLocalServiceUtil.getClassNameId(User.class.getName());
		_log.debug("userClassNameId: "+userClassNameId);
		
		for (Document document : hits.getDocs()) {
			
			// A missing ENTRY_CLASS_PK field gives 0 through GetterUtil.
			long calendarId = GetterUtil.getLong(document.get(
					Field.ENTRY_CLASS_PK));

				Calendar calendar = CalendarServiceUtil.fetchCalendar(
					calendarId);
			
				
				// Skips null calendars and those of the current scope group, which are excluded
				// from both passes.
				if (Validator.isNotNull(calendar) && calendar.getGroupId()!=themeDisplay.getScopeGroupId()) {
					
					CalendarResource calendarResource = CalendarResourceLocalServiceUtil.fetchCalendarResource(calendar.getCalendarResourceId());
					
					_log.debug("calendarResource: "+calendarResource.getName(themeDisplay.getLocale()));
					_log.debug(calendarResource);
					
					if(calendarResource.getClassNameId()!=userClassNameId) {
						calendarsSet.add(calendar);
					}
					
				}
				
		}
		
		// 2. calendarios de los sitios del usuario
		
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		
		 // The usersGroups parameter limits the group search to groups the user belongs to.
		 params.put("usersGroups", themeDisplay.getUserId());
		 
		 
		 long groupClassNameId = PortalUtil.getClassNameId(Group.class);
		 
		 // The keyword tokens from CustomSQLUtil are merged with no separator into a single name
		 // pattern.
		 String name = StringUtil.merge(CustomSQLUtil.keywords(keywords), StringPool.BLANK);
		 
		 _log.debug("name: "+name);
		 // Returns at most SearchContainer.DEFAULT_DELTA groups (positions 0 to DEFAULT_DELTA),
		 // with the and-operator flag set.
		 List<Group> groups = GroupLocalServiceUtil.search(themeDisplay.getCompanyId(), name, null, params, true, 0, SearchContainer.DEFAULT_DELTA);
		
		 for (Group group : groups) {
			 if(group.getGroupId() != themeDisplay.getScopeGroupId()) {
				 _log.debug("group: "+group.getName(themeDisplay.getLocale())+" ("+ group.getGroupId() +")");
				 addCalendar(portletRequest, calendarsSet, groupClassNameId, group.getGroupId());
			 }
		 }
		
		return calendarsSet;
	}
	
	/**
	 * Runs a fresh CalendarSearcher over the company with no group restriction, matching the
	 * keywords against both the name and resourceName attributes.
	 */
	protected static Hits search(long companyId, long userId, String keywords)
			throws Exception {

			SearchContext searchContext = new SearchContext();
			searchContext.setAttribute("name", keywords);
			searchContext.setAttribute("resourceName", keywords);
			searchContext.setCompanyId(companyId);
			searchContext.setEnd(SearchContainer.DEFAULT_DELTA);
			searchContext.setGroupIds(new long[0]);
			searchContext.setStart(QueryUtil.ALL_POS);
			// This later setEnd replaces the DEFAULT_DELTA value set above, so the hit range is
			// unbounded.
			searchContext.setEnd(QueryUtil.ALL_POS);
			searchContext.setUserId(userId);

			Indexer indexer = new CalendarSearcher();
		    
			return indexer.search(searchContext);
	}
	
	/**
	 * Resolves the group's calendar resource with CalendarResourceUtil. If there is none, the set
	 * is left unchanged. Otherwise each calendar of that resource that passes the VIEW permission
	 * check is added to the caller's set, which this method mutates.
	 */
	public static void addCalendar(PortletRequest portletRequest, Set<Calendar> calendarsSet, long classNameId, long classPK) throws PortalException, SystemException {
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
		ServiceContext serviceContext = ServiceContextFactory.getInstance(portletRequest);
		
		CalendarResource calendarResource = CalendarResourceUtil.getGroupCalendarResource(classPK, serviceContext);
		
		if(calendarResource == null){
			return;
		}
		
		PermissionChecker permissionChecker = themeDisplay.getPermissionChecker();
		
		List<Calendar> calendars = CalendarLocalServiceUtil.getCalendarResourceCalendars(calendarResource.getGroupId(), calendarResource.getCalendarResourceId());
		
		for(Calendar calendar : calendars) {
			if(!CalendarPermission.contains(permissionChecker, calendar, com.liferay.portal.kernel.security.permission.ActionKeys.VIEW)) {
				continue;
			}
		
			calendarsSet.add(calendar);
		}
	}
	
	/**
	 * Compares day of month, month and year in the calendars built by CalendarFactoryUtil.
	 * Example: 09:00 and 23:00 on the same date give true, while the 5th of March and the 5th of
	 * April give false.
	 */
	public static boolean isSameDay(long time1, long time2) {
		java.util.Calendar cal1 = CalendarFactoryUtil.getCalendar(time1);
		java.util.Calendar cal2 = CalendarFactoryUtil.getCalendar(time2);
		return
				cal1.get(java.util.Calendar.DAY_OF_MONTH) ==
				cal2.get(java.util.Calendar.DAY_OF_MONTH) &&
				cal1.get(java.util.Calendar.MONTH) ==
				cal2.get(java.util.Calendar.MONTH) &&
				cal1.get(java.util.Calendar.YEAR) ==
				cal2.get(java.util.Calendar.YEAR);
	}
	/**
	 * Reads the layout set setting calendar-<calendarId>, whose value must split on a pipe into
	 * exactly two parts: a layout uuid and a portlet id. Null is returned when the key is absent,
	 * the calendar no longer exists, the split does not give two parts, the layout is missing, or
	 * a PortalException occurs.
	 */
	public static LiferayPortletURL getCalendarDisplayURL(long calendarId,LayoutSet layoutSet, PortletRequest portletRequest) {
		UnicodeProperties layoutSetTypeSettings = layoutSet.getSettingsProperties();
		
		if(_log.isDebugEnabled()) {
			_log.debug("getCalendarDisplayURL: ");
			_log.debug("calendarId: "+calendarId);
			_log.debug("layoutSetTypeSettings: "+layoutSetTypeSettings.toSortedString());
			
		}
		
		if(layoutSetTypeSettings.containsKey("calendar-" + calendarId)) {
			String value = layoutSetTypeSettings.get("calendar-" + calendarId);
			try {
				Calendar calendar = CalendarLocalServiceUtil.fetchCalendar(calendarId);
				if (!Validator.isNotNull(calendar)){
					return null;
				}
				String[] valueArray = StringUtil.split(value, "|");
				String portletId = StringPool.BLANK;
				if(valueArray.length != 2) {
					return null;
				}
				String uuid = valueArray[0];
				// The layout is looked up in the layout set's own group and public or private
				// space.
				Layout displayLayout = LayoutLocalServiceUtil.getLayoutByUuidAndGroupId(uuid, layoutSet.getGroupId(), layoutSet.isPrivateLayout());
				if(!Validator.isNotNull(displayLayout)) {
					return null;
				}
				
					portletId = valueArray[1];
					
				return PortletURLFactoryUtil.create(portletRequest, portletId, displayLayout, "1");
			} catch (PrincipalException pe) {
			  // PrincipalException is a PortalException, so it must be caught before the general
			  // case. Both cases are only logged, and the method falls through to return null.
			  _log.error(pe);	
			}
			
			catch (PortalException e) {
				_log.error(e);
			}
			
			
		}
		
		return null;
	}
	

	/**
	 * Scans the preference rows stored for the page's plid in the order the service returns them.
	 * It parses the preferences XML of each portlet whose id starts with calendarsuite and returns
	 * the first one whose defaultPortletLayoutViewer is true. Otherwise it returns a blank string.
	 */
	public static String getDefaultCalendarSuitePortletIdByLayout(Layout layout) {
		List<PortletPreferences> liferayPortletPreferencesList = PortletPreferencesLocalServiceUtil.getPortletPreferencesByPlid(layout.getPlid());
		for (PortletPreferences liferayPortletPreferences : liferayPortletPreferencesList) {
			if(liferayPortletPreferences.getPortletId().startsWith("calendarsuite")){
				_log.debug(liferayPortletPreferences.getPortletId());
			
				javax.portlet.PortletPreferences preferences = PortletPreferencesFactoryUtil.fromDefaultXML(liferayPortletPreferences.getPreferences());
				boolean defaultPortletLayoutViewer = GetterUtil.getBoolean(preferences.getValue("defaultPortletLayoutViewer", "false"));
				
				if (defaultPortletLayoutViewer) {
					return liferayPortletPreferences.getPortletId();
				}
			}
		}		
		
		return StringPool.BLANK;
	}
	
}
