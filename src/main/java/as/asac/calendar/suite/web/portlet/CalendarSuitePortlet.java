/*
 * MVC portlet for the calendar suite that chooses which JSP to show from request parameters.
 * getPath tries mvcPath, then jspPage. If the defaultPortletLayoutViewer preference is true, it
 * then falls back to the calendarPath public render parameter, which other portlets supporting
 * that parameter can set. render only defers to MVCPortlet.
 */
package as.asac.calendar.suite.web.portlet;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.util.GetterUtil;

import java.io.IOException;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true, property = { "com.liferay.portlet.display-category=root//Asac//calendar",
		"com.liferay.portlet.instanceable=true", "com.liferay.portlet.friendly-url-mapping=calendarsuite",
		"com.liferay.portlet.css-class-wrapper=calendar-suite-portlet",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/suite/view.jsp",
		"javax.portlet.name=" + CalendarSuitePortletKeys.CalendarSuite, "javax.portlet.resource-bundle=content.Language",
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
public class CalendarSuitePortlet extends MVCPortlet {

	// Returns null when no parameter supplies a path, or when only calendarPath is set and the
	// preference disables it. For example, with only calendarPath set to /html/x.jsp and the
	// preference true, the result is /html/x.jsp.
	protected String getPath(PortletRequest portletRequest, PortletResponse portletResponse) {
		String mvcPath = portletRequest.getParameter("mvcPath");

		PortletPreferences preferences = portletRequest.getPreferences();
		// A missing preference is read as "true", so the calendarPath fallback is on unless it is
		// stored as false.
		boolean defaultPortletLayoutViewer = GetterUtil
				.getBoolean(preferences.getValue("defaultPortletLayoutViewer", "true"));

		if (mvcPath == null) {
			mvcPath = portletRequest.getParameter("jspPage");
		}

		// The preference is checked only here, so mvcPath and jspPage always take priority
		// regardless of its value.
		if ((mvcPath == null) && defaultPortletLayoutViewer) {
			mvcPath = portletRequest.getParameter("calendarPath");
		}
		
		_log.debug("mvcpath: " + mvcPath);
		return mvcPath;
	}

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {

		super.render(renderRequest, renderResponse);
	}

	// OSGi injects the ItemSelector at activation; unbind "-" means no unbind method is called.
	@Reference(unbind = "-")
	public void setItemSelector(ItemSelector itemSelector) {
		this._itemSelector = itemSelector;
	}

	private static Log _log = LogFactoryUtil.getLog(CalendarSuitePortlet.class);

	private ItemSelector _itemSelector;
}
