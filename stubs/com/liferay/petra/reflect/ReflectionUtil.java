/**
 * Stand-in for Liferay's petra reflection utility, whose published versions
 * make Field.modifiers writable when they load, which this Java refuses: the
 * members that the portal kernel calls, on plain reflection.
 */
package com.liferay.petra.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtil {

	public static Object arrayClone(Object array) {
		int length = Array.getLength(array);

		Object clone = Array.newInstance(
			array.getClass().getComponentType(), length);

		System.arraycopy(array, 0, clone, 0, length);

		return clone;
	}

	public static Field getDeclaredField(Class<?> clazz, String name)
		throws Exception {

		Field field = clazz.getDeclaredField(name);

		field.setAccessible(true);

		return field;
	}

	public static Method getDeclaredMethod(
			Class<?> clazz, String name, Class<?>... parameterTypes)
		throws Exception {

		Method method = clazz.getDeclaredMethod(name, parameterTypes);

		method.setAccessible(true);

		return method;
	}

	public static <T> T throwException(Throwable throwable) {
		return ReflectionUtil.<T, RuntimeException>_throwException(throwable);
	}

	@SuppressWarnings("unchecked")
	private static <T, E extends Throwable> T _throwException(
			Throwable throwable)
		throws E {

		throw (E)throwable;
	}

}
