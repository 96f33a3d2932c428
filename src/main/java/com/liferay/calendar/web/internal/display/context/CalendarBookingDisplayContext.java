/*
 * Builds the view data for a calendar-bookings tab: a filter dropdown of the calendars the current
 * user may manage bookings in, a trash quick action, search and clear-results URLs, and a creation
 * menu that opens the booking edit page. The keywords and calendarId request parameters are
 * re-read on every call, and getPortletURL copies them into each render URL it builds, so filter
 * links and search forms keep the current selection. Calendars come from a search over the scope
 * group and the user's personal group, then are narrowed by the class of their calendar resource.
 */
package com.liferay.calendar.web.internal.display.context;

import as.asac.calendar.suite.web.util.ActionKeys;

import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.service.CalendarServiceUtil;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownGroupItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.SafeConsumer;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

public class CalendarBookingDisplayContext {

	/**
	 * The theme display is read from the request attribute once here; later methods dereference
	 * it, so it must be present when the context is created.
	 */
	public CalendarBookingDisplayContext(
		RenderRequest renderRequest, RenderResponse renderResponse) {

		_renderRequest = renderRequest;
		_renderResponse = renderResponse;

		_httpServletRequest = PortalUtil.getHttpServletRequest(renderRequest);
		_themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
	}

	public List<DropdownItem> getFilterDropdownItems() throws PortletException {
		return new DropdownItemList() {{
			// SafeConsumer.ignore lets this lambda call _getCalendars, which throws checked
			// exceptions that a plain Consumer could not.
			addGroup(SafeConsumer.ignore((DropdownGroupItem dropdownGroupItem) -> {
				dropdownGroupItem.setDropdownItems(_getCalendars());
				dropdownGroupItem.setLabel(
					LanguageUtil.get(_httpServletRequest, "calendar"));
			}));
		}};
	}

	private List<Calendar> _getManageableCalendarsUsers() throws PortalException {
		// Searching both ids covers calendars of the current site and of the user's own personal
		// group.
		long[] groupIds = {_themeDisplay.getScopeGroupId(), _themeDisplay.getUser().getGroupId()};
		List<Calendar> calendars = new ArrayList<>();
		long userClassNameId = ClassNameLocalServiceUtil.getClassNameId(User.class.getName());
		long groupClassNameId = ClassNameLocalServiceUtil.getClassNameId(Group.class.getName());
		// ALL_POS for start and end returns the full result unpaged, and MANAGE_BOOKINGS is passed
		// as the action key the search checks.
		List<Calendar> manageableCalendarsUsers = CalendarServiceUtil.search(_themeDisplay.getCompanyId(), groupIds, null,
				null,true, QueryUtil.ALL_POS, QueryUtil.ALL_POS,  null,ActionKeys.MANAGE_BOOKINGS);

		// Only calendars whose resource belongs to a user or a group are kept

		long[] calendarResourceClassNameIds = {userClassNameId, groupClassNameId};
		for (Calendar calendar: manageableCalendarsUsers) {
			final long groupId = calendar.getGroupId();
			Group group = null;
			// A failure to load the group or the calendar resource prints the trace and skips only
			// that calendar; the loop carries on with the rest.
			try {
				group = GroupLocalServiceUtil.getGroup(groupId);
				final long calendarResourceClassNameId = calendar.getCalendarResource().getClassNameId();
				_log.debug("calendar: " + calendar.getName(_themeDisplay.getLocale()) + ", classNameId: " +
						group.getClassNameId() + ", calendarResourceClassNameId: " + calendarResourceClassNameId);
				// For example, a calendar whose resource class name id equals the User class name
				// id is kept, while a resource of any other class is dropped.
				if (ArrayUtil.contains(calendarResourceClassNameIds, calendarResourceClassNameId)) {
					calendars.add(calendar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		_log.debug("calendars: " + calendars.size());
		return calendars;
	}

	/**
	 * Produces one link per manageable calendar, each pointing at the current view URL with
	 * calendarId set to that calendar.
	 */
	private List<DropdownItem> _getCalendars() throws PortletException, PortalException {
		return new DropdownItemList() {{
			// The URL is built once, before the loop, and every item in the list uses it.
			PortletURL portletURL = getPortletURL();
			List<Calendar> manageableCalendarsUsers = _getManageableCalendarsUsers();

			for (Calendar calendar: manageableCalendarsUsers) {
				String label = calendar.getName(_themeDisplay.getLocale());
				add(dropdownItem -> {
					dropdownItem.setHref(
						portletURL, "calendarId", calendar.getCalendarId());
					dropdownItem.setLabel(label);
					// With no calendarId parameter, getCalendarId returns 0, so no item is marked
					// active.
					dropdownItem.setActive(
						Validator.equals(
							calendar.getCalendarId(), getCalendarId()));
				});
			}
		}};
	}

	public List<DropdownItem> getActionDropdownItems() {
		return new DropdownItemList() {{
			// The item has no href, only the action data, icon and label, and is shown as a quick
			// action.
			add(SafeConsumer.ignore((DropdownItem dropdownItem) -> {
				dropdownItem.putData(
						"action", "moveCalendarBookingToTrashURL");
				dropdownItem.setIcon("trash");
				dropdownItem.setLabel(
						LanguageUtil.get(_httpServletRequest, "delete"));
				dropdownItem.setQuickAction(true);
			}));
		}};
	}

	public String getClearResultsURL() throws PortletException {
		// The clone keeps mvcPath, tabs1 and any calendarId, and only the keywords are reset to
		// empty.
		PortletURL clearResultsURL = PortletURLUtil.clone(
			getPortletURL(), _renderResponse);

		clearResultsURL.setParameter("keywords", "");

		return clearResultsURL.toString();
	}

	public String getSearchActionURL() {
		PortletURL portletURL = getPortletURL();

		return portletURL.toString();
	}

	public PortletURL getPortletURL() {
		PortletURL portletURL = _renderResponse.createRenderURL();

		portletURL.setParameter("mvcPath", "/view.jsp");
		portletURL.setParameter("tabs1", "calendar-bookings");

		String keywords = getKeywords();

		long calendarId = getCalendarId();

		// Parameters are added only when set: empty keywords are left out, and a calendarId of 0
		// counts as null, so it is omitted too.
		if (Validator.isNotNull(keywords)) {
			portletURL.setParameter("keywords", keywords);
		}

		if (Validator.isNotNull(calendarId)) {
			portletURL.setParameter("calendarId", String.valueOf(calendarId));
		}

		return portletURL;
	}

	public String getKeywords() {
		return ParamUtil.getString(_renderRequest, "keywords");
	}

	public long getCalendarId() {
		// Returns 0 when the parameter is missing or not a number.
		return ParamUtil.getLong(_renderRequest, "calendarId");
	}

	public CreationMenu getCalendarBookingCreationMenu() throws PortalException {
		PortletURL redirect = _renderResponse.createRenderURL();

		redirect.setParameter("mvcPath", "/view.jsp");
		redirect.setParameter("tabs1", "calendar-bookings");

		PortletURL addCalendarBookingURL = _renderResponse.createRenderURL();

		addCalendarBookingURL.setParameter(
			"mvcPath", "/edit_calendar_booking.jsp");
		addCalendarBookingURL.setParameter("tabs1", "calendar-bookings");
		// The edit page receives this URL as its redirect, which leads back to the bookings tab
		// without keywords or calendarId.
		addCalendarBookingURL.setParameter("redirect", redirect.toString());

		return new CreationMenu() {
			{
				addPrimaryDropdownItem(
					getCreationMenuDropdownItem(
						addCalendarBookingURL, "add"));
			}
		};
	}

	/**
	 * Returns a consumer that the creation menu applies later; the label is a language key
	 * translated for the request's locale.
	 */
	protected Consumer<DropdownItem> getCreationMenuDropdownItem(
		PortletURL portletURL, String label) {

		return dropdownItem -> {
			dropdownItem.setHref(portletURL);
			dropdownItem.setLabel(LanguageUtil.get(_httpServletRequest, label));
		};
	}

	private final HttpServletRequest _httpServletRequest;
	private final RenderRequest _renderRequest;
	private final RenderResponse _renderResponse;
	private final ThemeDisplay _themeDisplay;
	private final Log _log = LogFactoryUtil.getLog(CalendarBookingDisplayContext.class);
}
