/*
 * Saves the configuration form of the calendarnavigation portlet into that portlet's preferences.
 * Liferay registers this component as the configuration action for that portlet name; getJspPath
 * supplies the form, and processAction copies the submitted label, filter mode, vocabulary ids and
 * inline-category choices into preferences, stores them, then defers to the default action.
 */
package as.asac.calendar.suite.web.portlet.action;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, property = "javax.portlet.name=calendarnavigation", service = ConfigurationAction.class)
public class NavigationConfigurationActionImpl extends DefaultConfigurationAction {

	private static Log _log = LogFactoryUtil.getLog(NavigationConfigurationActionImpl.class);
	
    @Override
    public String getJspPath(HttpServletRequest request) {
        return "/html/navigation/configuration.jsp";
    }

    @Override
    public void processAction(
            PortletConfig portletConfig, ActionRequest actionRequest,
            ActionResponse actionResponse)
        throws Exception {
    	
    	_log.debug("En NavigationConfigurationActionImpl");
    	
    	PortletPreferences preferences = actionRequest.getPreferences();
    	
    	// Collects one viewMoreLabel value per locale from the request, so the label can differ by
    	// language.
    	LocalizationUtil.setLocalizedPreferencesValues(
    	    actionRequest, preferences, "viewMoreLabel");
    	
		preferences.setValue("filterCategoriesBy",  ParamUtil.getString(actionRequest, "filterCategoriesBy"));
		
		// Multi-valued: each submitted id is kept as a separate preference value rather than one
		// joined string.
		preferences.setValues("vocabulariesIds", ParamUtil.getParameterValues(actionRequest, "vocabulariesIds")); 
		
		preferences.setValues("importInlineCategories", ParamUtil.getParameterValues(actionRequest, "importInlineCategories"));
		
    	// Stored explicitly because these fields are read by plain parameter names, which the
    	// default action does not map to preferences.
    	preferences.store();
    	
    	// Runs after the store so the default handling sees the updated preferences.
    	super.processAction(portletConfig, actionRequest, actionResponse);
    }

}
