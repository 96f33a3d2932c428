/*
 * Adds a title menu to the calendarsuite portlet whose single "manage-calendars" item opens the
 * calendar portlet's page in a pop-up through a JavaScript call. The menu is built only when the
 * current user holds ADD_CALENDAR on the scope group's calendar resource; otherwise, or when that
 * resource can't be loaded, an empty list is returned.
 */
package as.asac.calendar.suite.web.portlet.toolbar.contributor;

import as.asac.calendar.suite.web.security.permission.CalendarResourcePermission;
import as.asac.calendar.suite.web.util.ActionKeys;

import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.util.CalendarResourceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.toolbar.contributor.PortletToolbarContributor;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.taglib.ui.Menu;
import com.liferay.portal.kernel.servlet.taglib.ui.MenuItem;
import com.liferay.portal.kernel.servlet.taglib.ui.URLMenuItem;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ResourceBundleUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.WindowStateException;

import org.osgi.service.component.annotations.Component;

/**
 * Applies the contributor to the calendarsuite portlet's "-" and "/view.jsp" view paths.
 */
@Component(
		immediate = true, 
		property = {
				"javax.portlet.name=calendarsuite",
				"mvc.path=-",
				"mvc.path=/view.jsp"
		}, 
		service = {
				CalendarSuitePortletToolbarContributor.class,
				PortletToolbarContributor.class
		}
	)
public class CalendarSuitePortletToolbarContributor 
	implements PortletToolbarContributor {

	
	@Override
	public List<Menu> getPortletTitleMenus(
		PortletRequest portletRequest, PortletResponse portletResponse) {

		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(
				WebKeys.THEME_DISPLAY);
		
		// The URL points at the portlet with id "calendarportlet" on the current page.
		PortletURL urlManageCalendar = PortletURLFactoryUtil.create(
				portletRequest, "calendarportlet", themeDisplay.getLayout(), 
				"1");
		
		try 
		{
			 // In the pop-up window state only the portlet is rendered; if setting it fails, the
			 // trace is printed and the URL is used without it.
			 urlManageCalendar.setWindowState(LiferayWindowState.POP_UP);
		} 
		catch (WindowStateException e) 
		{
			e.printStackTrace();
		}
		
		// Builds a Liferay.Util.openWindow call; the response namespace keeps the dialog id unique
		// per portlet instance, and the URL is embedded between single quotes.
		StringBuilder jsManageCalendarURL = new StringBuilder();
		jsManageCalendarURL.append("Liferay.Util.openWindow(");
		jsManageCalendarURL.append("{");
		jsManageCalendarURL.append("dialog: {");
		jsManageCalendarURL.append("destroyOnHide: true");
		jsManageCalendarURL.append("}, ");
		jsManageCalendarURL.append("id:'"+portletResponse.getNamespace()+"manageCalendar', ");
		jsManageCalendarURL.append("title: 'Calendar', ");
		jsManageCalendarURL.append("uri:'");
		jsManageCalendarURL.append(urlManageCalendar.toString());
		jsManageCalendarURL.append("'");
		jsManageCalendarURL.append("});");
		
		
		List<MenuItem> menuItems = new ArrayList<>();
		List<Menu> menus = new ArrayList<>();
		
		// URL Menu Item Manage Calendars
		URLMenuItem urlMenuItem = new URLMenuItem();
		
		Map<String, Object> data = new HashMap<>();
		data.put("wololo", "pop");
		
		urlMenuItem.setData(data);
		urlMenuItem.setLabel("manage-calendars");
		// The dialog is opened by the JavaScript URL itself, not by the menu item.
		urlMenuItem.setUseDialog(false);
		urlMenuItem.setURL("javascript:"+jsManageCalendarURL.toString());

		try {
			ServiceContext serviceContext = ServiceContextFactory.getInstance(
					CalendarResource.class.getName(), portletRequest);
			
			// Gets the calendar resource of the current scope group, against which the add
			// permission is checked.
			CalendarResource groupCalendarResource = CalendarResourceUtil.getGroupCalendarResource(
					themeDisplay.getScopeGroupId(), serviceContext);
			
			PermissionChecker permissionChecker = themeDisplay.getPermissionChecker();
			
			// The item and its menu are added only inside this check, so users without the
			// permission get no menu.
			if(CalendarResourcePermission.contains(
					permissionChecker, groupCalendarResource, ActionKeys.ADD_CALENDAR)) {
				menuItems.add(urlMenuItem);
				
				// Menu
				Menu menu = new Menu();
				menu.setDirection("right");
				menu.setExtended(false);
				menu.setIcon("calendar");
				menu.setMarkupView("lexicon");
				menu.setMenuItems(menuItems);
				
				// Loads this module's language bundle for the user's locale to label the menu.
				ResourceBundle resourceBundle = ResourceBundleUtil.getBundle(
						"content.Language", themeDisplay.getLocale(), this.getClass());
				
				String message = LanguageUtil.get(resourceBundle, "list-of-links");
				
				menu.setMessage(message);
				menu.setScroll(false);
				menu.setShowArrow(false);
				menu.setShowWhenSingleIcon(true);
				
				menus.add(menu);
			}
		}
		catch (PortalException e) {
			// On failure the error is logged and the still-empty list is returned.
			_log.error(e);
		}

		
		
		// Holds either zero or one menu.
		return menus;
	}

	private static final Log _log = LogFactoryUtil.getLog(
			CalendarSuitePortletToolbarContributor.class);

}
