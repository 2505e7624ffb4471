/*
 * Static reflection helpers load a class through the current thread's context class loader, look
 * up a field by walking up the class hierarchy, and write a field whatever its access modifier.
 * Failures are wrapped in WorkflowException.
 */
package com.fenrivan.workflow.pvm.internal.util;

import java.lang.reflect.Field;

import com.fenrivan.workflow.api.WorkflowException;

/**
 * 反射工具
 */
public abstract class ReflectUtil {

	public static Class<?> classForName(String className) throws ClassNotFoundException {
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
	}

	public static Field findField(Class<?> clazz, String fieldName) {
		// Starts at the given class and continues through its superclasses up to Object, so
		// private fields declared in a superclass are found. The declaration nearest the starting
		// class wins.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// 继续在父类中找
			}
		}
		throw new WorkflowException("field " + fieldName + " not found in " + clazz.getName());
	}

	public static void set(Field field, Object object, Object value) {
		try {
			// Needed so that private and protected fields can be written.
			field.setAccessible(true);
			field.set(object, value);
		} catch (Exception e) {
			throw new WorkflowException("couldn't set " + field.getName() + " to " + value, e);
		}
	}
}
