/*
 * Registers, as an OSGi component started immediately, a display template handler for the
 * calendarsuite portlet whose templates render calendar bookings. Templates are named from the
 * portlet's localized title plus the localized word "template". The variables offered to template
 * authors are reshaped so that the "fields" group holds only a collection of bookings.
 */
package as.asac.calendar.suite.web.template;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.portletdisplaytemplate.BasePortletDisplayTemplateHandler;
import com.liferay.portal.kernel.template.TemplateHandler;
import com.liferay.portal.kernel.template.TemplateVariableGroup;
import com.liferay.portal.kernel.util.PortalUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true,
		property = "javax.portlet.name=calendarsuite", 
		service = TemplateHandler.class
	)
public class CalendarBookingDisplayTemplateHandler extends BasePortletDisplayTemplateHandler {

	@Override
	public String getClassName() {
		return CalendarBooking.class.getName();
	}

	@Override
	public String getName(Locale locale) {
		String portletTitle = PortalUtil.getPortletTitle("calendarsuite", locale);

		// Joins the localized portlet title and the localized "template" text with a single space
		// between them.
		return portletTitle.concat(" ").concat(
			LanguageUtil.get(locale, "template"));
	}

	public String getResourceName() {
		// Same identifier as the portlet name in the component property and the title lookup.
		return "calendarsuite";
	}

	@Override
	public Map<String, TemplateVariableGroup> getTemplateVariableGroups(
			long classPK, String language, Locale locale) throws Exception {

		Map<String, TemplateVariableGroup> templateVariableGroups =
			super.getTemplateVariableGroups(classPK, language, locale);

		// Relies on the base handler's map containing a "fields" group.
		TemplateVariableGroup templateVariableGroup = templateVariableGroups.get(
			"fields");

		// Replace the default field variables with the booking collection
		templateVariableGroup.empty();

		// Adds one List-typed collection variable whose items are CalendarBooking, so templates
		// iterate bookings instead of the cleared defaults.
		templateVariableGroup.addCollectionVariable(
				"calendarBookings",
				List.class,
				"entries",
				"calendarBooking",
				CalendarBooking.class,
				"calendarBooking",
				"name");

		return templateVariableGroups;
	}

}
