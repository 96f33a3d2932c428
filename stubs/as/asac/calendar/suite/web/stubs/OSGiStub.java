/**
 * Stand-in for the Liferay portal's OSGi framework: the bundle that
 * FrameworkUtil hands to the calendar API's and CalendarData's *ServiceUtil
 * classes, whose context serves the services registered here.
 */
package as.asac.calendar.suite.web.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class OSGiStub implements FrameworkUtilHelper {

	public static void register(Class<?> clazz, Object service) {
		_services.put(clazz.getName(), service);
	}

	/**
	 * Listeners are dropped here, unlike a framework, which reports later registrations, so a
	 * tracker sees only services registered before it opens.
	 */
	public void addServiceListener(
		ServiceListener serviceListener, String filter) {
	}

	public Filter createFilter(String filter) throws InvalidSyntaxException {
		return FrameworkUtil.createFilter(filter);
	}

	public BundleContext getBundleContext() {
		return Stub.of(BundleContext.class, this, false);
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> clazz) {
		return Optional.of(Stub.of(Bundle.class, this, false));
	}

	public Object getService(ServiceReference<?> serviceReference) {
		return _services.get(serviceReference.getProperty("objectClass"));
	}

	public ServiceReference<?>[] getServiceReferences(
		String clazz, String filter) {

		if (!_services.containsKey(clazz)) {
			return null;
		}

		Map<String, Object> properties = new HashMap<>();

		properties.put("property", (java.util.function.Function<Object[], Object>)
			args -> args[0].equals("objectClass") ? clazz : null);

		return new ServiceReference<?>[] {
			Stub.model(ServiceReference.class, properties)
		};
	}

	private static final Map<String, Object> _services = new HashMap<>();

}
