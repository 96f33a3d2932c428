/*
 * Registers an OSGi component, activated immediately, that serves as a CustomAttributesDisplay for
 * the calendarportlet portlet; only getClassName is overridden, and everything else comes from
 * BaseCustomAttributesDisplay.
 */
package com.liferay.calendar.web.internal.custom.attributes;

import com.liferay.calendar.model.CalendarBooking;
import com.liferay.expando.kernel.model.BaseCustomAttributesDisplay;
import com.liferay.expando.kernel.model.CustomAttributesDisplay;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = "javax.portlet.name=calendarportlet",
	service = CustomAttributesDisplay.class
)
public class CalendarCustomAttributesDisplay extends BaseCustomAttributesDisplay {

	@Override
	public String getClassName() {
		// Returns the fully qualified CalendarBooking class name, which ties this display to that
		// model.
		return CalendarBooking.class.getName();
	}

}
