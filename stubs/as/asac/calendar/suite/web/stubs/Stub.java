/**
 * Stand-in for the Liferay portal, which cannot run here: one
 * java.lang.reflect.Proxy handler that answers the portal's large interfaces,
 * models as property maps and services as the few methods that the module
 * calls, written on a plain object.
 */
package as.asac.calendar.suite.web.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Stub implements InvocationHandler {

	/**
	 * A service or host object: each call goes to the method of the same
	 * signature on the implementation, the others fail, or answer the return
	 * type's empty value when the stub is lenient.
	 */
	public static <T> T of(
		Class<T> clazz, Object implementation, boolean lenient) {

		return clazz.cast(
			Proxy.newProxyInstance(
				Stub.class.getClassLoader(), new Class<?>[] {clazz},
				new Stub(implementation, null, lenient)));
	}

	/**
	 * A model: getX(), isX() and getX(locale) read the property x, setX(value)
	 * writes it; a property that holds a Function is computed from the call's
	 * arguments.
	 */
	public static <T> T model(Class<T> clazz, Map<String, Object> properties) {
		return clazz.cast(
			Proxy.newProxyInstance(
				Stub.class.getClassLoader(), new Class<?>[] {clazz},
				new Stub(null, properties, false)));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable {

		String name = method.getName();

		// Here two proxies are equal only when they are the same object, so a copy made by clone
		// never equals its source, unlike Liferay's generated models, which compare primary keys.
		if (name.equals("equals")) {
			return proxy == args[0];
		}
		else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		}

		if (_properties != null) {
			return _property(proxy, method, name, args);
		}

		try {
			Method implementationMethod = _implementation.getClass().getMethod(
				name, method.getParameterTypes());

			return implementationMethod.invoke(_implementation, args);
		}
		catch (InvocationTargetException ite) {
			throw ite.getCause();
		}
		catch (NoSuchMethodException nsme) {
			if (name.equals("toString")) {
				return _implementation.toString();
			}

			if (!_lenient) {
				throw new UnsupportedOperationException(method.toString());
			}

			return _empty(method.getReturnType());
		}
	}

	private Stub(
		Object implementation, Map<String, Object> properties,
		boolean lenient) {

		_implementation = implementation;
		_properties = properties;
		_lenient = lenient;
	}

	private Object _convert(Object value, Class<?> type) {
		if (value == null) {
			return _empty(type);
		}

		if ((type == long.class) || (type == Long.class)) {
			return ((Number)value).longValue();
		}
		else if ((type == int.class) || (type == Integer.class)) {
			return ((Number)value).intValue();
		}
		else if (type == double.class) {
			return ((Number)value).doubleValue();
		}
		else if (type == String.class) {
			return String.valueOf(value);
		}
		else if ((type == Date.class) && (value instanceof Number)) {
			return new Date(((Number)value).longValue());
		}

		return value;
	}

	private Object _empty(Class<?> type) {
		if (type == boolean.class) {
			return false;
		}
		else if (type == String.class) {
			return "";
		}
		else if (type.isArray()) {
			return java.lang.reflect.Array.newInstance(
				type.getComponentType(), 0);
		}
		else if (type == java.util.List.class) {
			return java.util.Collections.emptyList();
		}
		else if (type.isPrimitive() && (type != void.class)) {
			return _convert(0, type);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private Object _property(
		Object proxy, Method method, String name, Object[] args) {

		if (name.equals("toString")) {
			return _properties.toString();
		}
		else if (name.equals("clone")) {
			return Proxy.newProxyInstance(
				Stub.class.getClassLoader(), proxy.getClass().getInterfaces(),
				new Stub(null, new HashMap<>(_properties), false));
		}

		String key = name.replaceFirst("^(get|is|set)", "");

		key = Character.toLowerCase(key.charAt(0)) + key.substring(1);

		if (name.startsWith("set") && (args != null) && (args.length == 1)) {
			_properties.put(key, args[0]);

			return null;
		}

		Object value = _properties.get(key);

		if (value instanceof Function) {
			value = ((Function<Object[], Object>)value).apply(args);
		}

		return _convert(value, method.getReturnType());
	}

	private final Object _implementation;
	private final boolean _lenient;
	private final Map<String, Object> _properties;

}
