/*
 * Cleans up layout-set settings when a calendar suite portlet instance is removed from a page. The
 * portlet's calendarIds preference lists calendars as comma-separated IDs. For each one, the
 * layout set keeps a property "calendar-<id>" that holds comma-separated "layoutUuid|portletId"
 * entries. The entry for this page and instance is dropped, and the settings are then saved back.
 * Only the removal callback does any work; the other layout callbacks are empty.
 */
package as.asac.calendar.suite.web.listener;

import as.asac.calendar.suite.web.constants.CalendarSuitePortletKeys;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.PortletLayoutListener;
import com.liferay.portal.kernel.portlet.PortletLayoutListenerException;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutSetServiceUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;

import javax.portlet.PortletPreferences;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, property = { "javax.portlet.name=" + CalendarSuitePortletKeys.CalendarSuite }, service = PortletLayoutListener.class)
public class CalendarSuitePortletLayoutListener implements PortletLayoutListener {

	public void onAddToLayout(String portletId, long plid) throws PortletLayoutListenerException {
	}

	public void onMoveInLayout(String portletId, long plid) throws PortletLayoutListenerException {
	}

	public void onRemoveFromLayout(String portletId, long plid) throws PortletLayoutListenerException {
		try {
			_log.debug("portletId: " + portletId);

			Layout layout = LayoutLocalServiceUtil.getLayout(plid);

			UnicodeProperties layoutSetTypeSettings = layout.getLayoutSet().getSettingsProperties();
			PortletPreferences portletPreferences = PortletPreferencesFactoryUtil.getPortletSetup(layout, portletId,
					"");

			String calendarIds = portletPreferences.getValue("calendarIds", "");
			String[] calendarIdsArray = StringUtil.split(calendarIds);

			// This is the entry form searched for in each property; for example, layout UUID U and
			// portlet P give "U|P".
			String value = layout.getUuid() + "|" + portletId;

			// iteramos los calendars y eliminamos la referencia de las propiedades del LayoutSet
			for (int i = 0; i < calendarIdsArray.length; i++) {
				String key = "calendar-" + calendarIdsArray[i];
				String values = layoutSetTypeSettings.getProperty(key);
				// A missing or empty property is skipped. The contains test is only a quick
				// substring check, and the split plus the exact-match remove decide what actually
				// changes.
				if (Validator.isNotNull(values) && values.contains(value)) {
					_log.debug("Eliminando para calendar: " + key + " " + value);
					String[] valuesArray = StringUtil.split(values);

					// For example, "U|P,V|Q" becomes "V|Q" after removing "U|P", and it is merged
					// back with commas.
					valuesArray = ArrayUtil.remove(valuesArray, value);
					values = StringUtil.merge(valuesArray);

					layoutSetTypeSettings.setProperty(key, values);
				}
			}

			// The settings are saved on every call, even when the calendarIds preference is empty
			// or no entry matched. The whole property set is written as its string form.
			LayoutSetServiceUtil.updateSettings(layout.getGroupId(), layout.getLayoutSet().isPrivateLayout(),
					layoutSetTypeSettings.toString());

			_log.debug("onRemoveFromLayout: " + calendarIds);
		} catch (PortalException e) {
			_log.error(e);
		} catch (SystemException e) {
			_log.error(e);
		}

		_log.debug("onRemoveFromLayout");
	}

	public void onSetup(String portletId, long plid) throws PortletLayoutListenerException {
	}

	public void updatePropertiesOnRemoveFromLayout(String portletId, UnicodeProperties typeSettingsProperties)
			throws PortletLayoutListenerException {
	}

	private static Log _log = LogFactoryUtil.getLog(CalendarSuitePortletLayoutListener.class);
}
