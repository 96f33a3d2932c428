/**
 * The example that starts the module on the portal stand-in: loads a site data
 * file, deploys the bundle's components and runs the one portal event named
 * on the command line, printing what came back.
 *
 * <pre>
 * site.json resource &lt;portletName&gt; &lt;resourceId&gt; [name=value ...]
 * site.json render &lt;portletName&gt; [name=value ...]
 * site.json action &lt;portletName&gt; [name=value ...]
 * site.json remove-portlet &lt;portletId&gt; &lt;plid&gt;
 * site.json remove-booking &lt;calendarBookingId&gt;
 * site.json toolbar
 * site.json adt &lt;template.ftl&gt; [name=value ...]
 * </pre>
 *
 * name=value sets a request parameter, pref.name=value a preference of the
 * portlet, p_l_id=plid the page.
 */
package as.asac.calendar.suite.web.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Example {

	public static void main(String[] args) throws Exception {
		PortalStub portalStub = PortalStub.start(args[0]);

		List<String> arguments = new ArrayList<>();
		Map<String, String> parameters = new LinkedHashMap<>();
		Map<String, String> preferences = new LinkedHashMap<>();

		for (int i = 2; i < args.length; i++) {
			String[] parts = args[i].split("=", 2);

			if (parts.length == 1) {
				arguments.add(args[i]);
			}
			else if (parts[0].startsWith("pref.")) {
				preferences.put(parts[0].substring(5), parts[1]);
			}
			else {
				parameters.put(parts[0], parts[1]);
			}
		}

		String event = args[1];

		if (event.equals("action")) {
			System.out.println(
				portalStub.action(arguments.get(0), parameters, preferences));
		}
		else if (event.equals("adt")) {
			System.out.println(portalStub.adt(arguments.get(0), parameters));
		}
		else if (event.equals("remove-booking")) {
			System.out.println(
				portalStub.removeBooking(Long.parseLong(arguments.get(0))));
		}
		else if (event.equals("remove-portlet")) {
			System.out.println(
				portalStub.removePortlet(
					arguments.get(0), Long.parseLong(arguments.get(1))));
		}
		else if (event.equals("render")) {
			System.out.println(
				portalStub.render(arguments.get(0), parameters, preferences));
		}
		else if (event.equals("resource")) {
			System.out.println(
				portalStub.resource(
					arguments.get(0), arguments.get(1), parameters,
					preferences));
		}
		else if (event.equals("toolbar")) {
			System.out.println(portalStub.toolbar());
		}
		else {
			throw new IllegalArgumentException("Unknown event " + event);
		}
	}

}
