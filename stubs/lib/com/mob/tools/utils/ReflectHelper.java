// Stand-in for the Mob tools ReflectHelper: plain Java reflection. importClass loads a class and
// returns the short name it is then known by; methods are found by name and by the given
// parameter types, or else by arguments that fit (primitives matching their boxes).
package com.mob.tools.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * importClass caches classes by simple name for invokeStaticMethod, which otherwise falls back to
 * Class.forName. invoke walks the class and then its superclasses, and calls the first found
 * method whose name matches and whose parameters either equal the given types or accept the
 * arguments. Static calls consider only static methods.
 */
public class ReflectHelper {
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	public static synchronized String importClass(String className) throws ClassNotFoundException {
		Class<?> c = Class.forName(className);
		classes.put(c.getSimpleName(), c);
		return c.getSimpleName();
	}

	private static synchronized Class<?> getClass(String name) throws ClassNotFoundException {
		Class<?> c = classes.get(name);
		return c != null ? c : Class.forName(name);
	}

	@SuppressWarnings("unchecked")
	public static <T> T invokeStaticMethod(String className, String methodName, Object... args) throws Throwable {
		return (T) invoke(getClass(className), null, methodName, args, null);
	}

	@SuppressWarnings("unchecked")
	public static <T> T invokeInstanceMethod(Object receiver, String methodName, Object... args) throws Throwable {
		return (T) invoke(receiver.getClass(), receiver, methodName, args, null);
	}

	@SuppressWarnings("unchecked")
	public static <T> T invokeInstanceMethod(Object receiver, String methodName, Object[] args, Class<?>[] parameterTypes) throws Throwable {
		return (T) invoke(receiver.getClass(), receiver, methodName, args, parameterTypes);
	}

	private static Object invoke(Class<?> c, Object receiver, String name, Object[] args, Class<?>[] types)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (args == null) args = new Object[0];
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && (receiver != null || Modifier.isStatic(m.getModifiers()))
						&& (types != null ? java.util.Arrays.equals(m.getParameterTypes(), types) : fits(m.getParameterTypes(), args))) {
					m.setAccessible(true);
					return m.invoke(receiver, args);
				}
			}
		}
		throw new NoSuchMethodException(c.getName() + "." + name);
	}

	private static boolean fits(Class<?>[] params, Object[] args) {
		if (params.length != args.length) return false;
		for (int i = 0; i < params.length; i++) {
			Class<?> p = params[i];
			if (args[i] == null) {
				if (p.isPrimitive()) return false;
			} else if (!box(p).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == boolean.class) return Boolean.class;
		if (c == float.class) return Float.class;
		if (c == double.class) return Double.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return Character.class;
	}
}
