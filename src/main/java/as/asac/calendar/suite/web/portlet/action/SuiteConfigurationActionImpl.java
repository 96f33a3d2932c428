/*
 * Saves the calendar suite portlet's configuration and keeps a record of which pages show which
 * calendars. A "delete" command removes one calendar's entry from the current layout set's type
 * settings and redirects. Any other command stores the label, category filter, vocabulary and
 * import preferences. On a page other than layout id 1 in calendars-viewer mode, it also adds
 * "layoutUuid|portletId" for each selected calendar under that calendar's "calendar-<id>" key in
 * the layout set settings, then hands off to the default action.
 */
package as.asac.calendar.suite.web.portlet.action;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.service.LayoutSetServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Registers this class as the configuration action for the portlet named calendarsuite.
 */
@Component(immediate = true, property = "javax.portlet.name=calendarsuite", service = ConfigurationAction.class)
public class SuiteConfigurationActionImpl extends DefaultConfigurationAction {

	private static Log _log = LogFactoryUtil.getLog(SuiteConfigurationActionImpl.class);
	
    @Override
    public String getJspPath(HttpServletRequest request) {
        return "/html/suite/configuration.jsp";
    }

    @Override
    public void processAction(
            PortletConfig portletConfig, ActionRequest actionRequest,
            ActionResponse actionResponse)
        throws Exception {
    	
    	_log.debug("En SuiteConfigurationActionImpl");
    	
    	PortletPreferences preferences = actionRequest.getPreferences();
    	
    	ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
    	
		// Only the exact value "delete" takes the removal branch; a missing or empty cmd falls
		// through to saving preferences.
		String cmd = ParamUtil.getString(actionRequest, "cmd");
    	
		if(Validator.equals(cmd, "delete")) {
			long calendarId = ParamUtil.getLong(actionRequest, "calendarId");
			
			// These are the type settings of the layout set the current page belongs to, public or
			// private.
			UnicodeProperties layoutSetTypeSettings = themeDisplay.getLayoutSet().getSettingsProperties();
			
			// Same key format the save branch writes: calendarId 42 gives "calendar-42".
			String key = "calendar-"+calendarId;
			String values = layoutSetTypeSettings.getProperty(key);
			
			_log.debug("Values para " + key + ": " + values);
			
			// Removing a key that is absent leaves the settings unchanged, but they are still
			// written back below.
			layoutSetTypeSettings.remove(key);
			
			
			// Writes the whole serialized property set back; isPrivateLayout picks which of the
			// group's two layout sets is updated.
			LayoutSetServiceUtil.updateSettings(themeDisplay.getScopeGroupId(), themeDisplay.getLayoutSet().isPrivateLayout(), layoutSetTypeSettings.toString());
			
			// If the escaped redirect comes back empty or null, no redirect is sent. This branch
			// never calls the parent action, so no "preferences--" parameters are saved on delete.
			String redirectUrl = PortalUtil.escapeRedirect(
				ParamUtil.getString(actionRequest, "redirect"));
			
			if(Validator.isNotNull(redirectUrl)) {
				actionResponse.sendRedirect(redirectUrl);
			}
			

		}
		else {
	    	LocalizationUtil.setLocalizedPreferencesValues(
	    	    actionRequest, preferences, "viewMoreLabel");
	    	
			preferences.setValue("filterCategoriesBy",  ParamUtil.getString(actionRequest, "filterCategoriesBy"));
			
			preferences.setValues("vocabulariesIds", ParamUtil.getParameterValues(actionRequest, "vocabulariesIds")); 
			
			preferences.setValues("importInlineCategories", ParamUtil.getParameterValues(actionRequest, "importInlineCategories"));
			
	    	// Stores these values now; the parent action called at the end stores the preferences
	    	// it handles again.
	    	preferences.store();
			
	    	
	    	// The "preferences--name--" form lets the parent action also save this flag as a
	    	// preference.
	    	boolean defaultCalendarsViewer = ParamUtil.getBoolean(actionRequest, "preferences--defaultCalendarsViewer--");
	    	
	    	// Si se establece que es para mostrar los calendarios y no estamos en la página con layoutId 1
	    	if(defaultCalendarsViewer && themeDisplay.getLayout().getLayoutId() != 1) {
	    		_log.debug("Guardamos la relacion de calendarios y en qué páginas se encuentran configurados");
	    		// Defaults to an empty array, so with no calendars selected the loop is skipped.
	    		String[] calendarIdsArray = ParamUtil.getParameterValues(actionRequest, "preferences--calendarIds--", new String[0]);
	    		
	    		_log.debug("calendarIds: " + StringUtil.merge(calendarIdsArray));
	    		
	    		String portletId = ParamUtil.getString(actionRequest, "portletResource");
	    		
	    		// The entry recorded for each calendar: layout uuid "abc" and portlet id "p1" give
	    		// "abc|p1".
	    		String value = themeDisplay.getLayout().getUuid() + "|" + portletId;

	    		UnicodeProperties layoutSetTypeSettings = themeDisplay.getLayoutSet().getSettingsProperties();
	    		for(int i=0; i<calendarIdsArray.length; i++) {
	    			
	    			String key = "calendar-"+calendarIdsArray[i];
	    			String values = layoutSetTypeSettings.getProperty(key);
	    			
	    			_log.debug("Values para " + key + ": " + values);
	    			
	    			String[] valuesArray = null;
	    			// Null or empty stored values go to the else branch, which starts the list
	    			// with just this page's entry.
	    			if(Validator.isNotNull(values)) {
	    				// This is a substring test on the merged string, not a match against whole
	    				// elements.
	    				if(!values.contains(value)) {
		    				// Split and merge use commas, so "abc|p1" plus "def|p2" is stored as
		    				// "abc|p1,def|p2".
		    				valuesArray = StringUtil.split(values);
		    				valuesArray = ArrayUtil.append(valuesArray, value);
		    				values = StringUtil.merge(valuesArray);
		    				_log.debug("Se establece values para "+ key + ": " + values);
		    				layoutSetTypeSettings.setProperty(key, values);
	    					
	    				}
	    				else {
	    					_log.debug("Ya hay valores para: " + value + ", se mantienen");
	    				}
	    			}
	    			else {
	    				values = value;
	    				_log.debug("Se establece values para "+ key + ": " + values);
	    				layoutSetTypeSettings.setProperty(key, values);
	    			}
	    			
	    		}
	    		
				// One write after all keys are processed; it runs even when every entry was
				// already present.
				LayoutSetServiceUtil.updateSettings(themeDisplay.getScopeGroupId(), themeDisplay.getLayoutSet().isPrivateLayout(), layoutSetTypeSettings.toString());

	    	}

	    	
	    	// The parent action stores the remaining "preferences--name--" request parameters as
	    	// portlet preferences.
	    	super.processAction(portletConfig, actionRequest, actionResponse);
		}
    }

}
