/*
 * Calls a method by name through reflection. It looks first among public methods, inherited ones
 * included, and then at the methods declared by each class up the superclass chain. Whatever the
 * called method throws is rethrown as it is.
 */
package com.dalvono.cma.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods that the public API hides.
 */
public final class ReflectUtil {

	/**
	 * Calls target's method of that name and parameter types (declared by its class or any
	 * superclass or interface, public or not) and returns its result. An exception thrown by the
	 * method is thrown on unwrapped.
	 */
	public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
			throws Exception {
		Method method = findMethod(target.getClass(), methodName, parameterTypes);
		// Without this, calling a method that is not public would throw IllegalAccessException.
		method.setAccessible(true);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			// A cause that is an Error and not an Exception leaves the wrapper to be thrown.
			throw e;
		}
	}

	private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes)
			throws NoSuchMethodException {
		try {
			return clazz.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			// This walks from the class up to Object, so a private or protected method declared in
			// a superclass is found.
			for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
				try {
					return c.getDeclaredMethod(name, parameterTypes);
				} catch (NoSuchMethodException ignored) {
				}
			}
			// When nothing matches, the exception from getMethod is the one thrown.
			throw e;
		}
	}

	private ReflectUtil() {
	}
}
