package com.norrolix.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls methods, constructors and fields by name, e.g. the vendor methods of JDBC driver
 * objects that the build must not link to. Failures are thrown as IllegalStateException; an
 * exception thrown by the called method itself is passed on as its cause.
 */
public class ReflectUtil {

	private ReflectUtil() {
	}

	/**
	 * Calls the public no-argument method of the object.
	 */
	public static Object executeMethod(Object object, String methodName) {
		return executeMethod(object, methodName, new Class<?>[0], new Object[0]);
	}

	/**
	 * Calls the method with these parameter types. A public method is preferred; a method
	 * declared in the class or a superclass is made accessible.
	 */
	public static Object executeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object[] args) {
		Method method = findMethod(object.getClass(), methodName, parameterTypes);
		try {
			return method.invoke(object, args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause() == null ? e.getMessage() : e.getCause().getMessage(),
					e.getCause() == null ? e : e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * A new instance of the class through its no-argument constructor.
	 */
	public static <T> T newInstance(Class<T> cls) {
		try {
			Constructor<T> constructor = cls.getDeclaredConstructor();
			if (!Modifier.isPublic(constructor.getModifiers()) || !Modifier.isPublic(cls.getModifiers())) {
				constructor.setAccessible(true);
			}
			return constructor.newInstance();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause() == null ? e.getMessage() : e.getCause().getMessage(),
					e.getCause() == null ? e : e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + cls.getName() + ": " + e, e);
		}
	}

	/**
	 * A new instance of the class through its no-argument constructor, loaded with the
	 * class loader.
	 */
	public static Object newInstance(String className, ClassLoader classLoader) {
		return newInstance(className, new Class<?>[0], new Object[0], classLoader);
	}

	/**
	 * A new instance of the class through the constructor with these parameter types.
	 */
	public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args, ClassLoader classLoader) {
		try {
			Class<?> cls = Class.forName(className, true, classLoader);
			if (parameterTypes.length == 0) {
				return newInstance(cls);
			}
			Constructor<?> constructor = cls.getDeclaredConstructor(parameterTypes);
			if (!Modifier.isPublic(constructor.getModifiers()) || !Modifier.isPublic(cls.getModifiers())) {
				constructor.setAccessible(true);
			}
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause() == null ? e.getMessage() : e.getCause().getMessage(),
					e.getCause() == null ? e : e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + className + ": " + e, e);
		}
	}

	/**
	 * The value of the field, private ones included, declared in the class of the object or a
	 * superclass.
	 */
	public static Object getFieldValue(Object object, String fieldName) {
		for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		throw new IllegalStateException("No field " + fieldName + " in " + object.getClass().getName());
	}

	private static Method findMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes) {
		try {
			Method method = cls.getMethod(methodName, parameterTypes);
			if (isAccessible(method.getDeclaringClass())) {
				return method;
			}
			// a public method of a non-public class (or of a package its module does not export)
			// is called through a public declaration
			Method declared = findPublicDeclaration(cls, methodName, parameterTypes);
			if (declared != null) {
				return declared;
			}
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
				try {
					Method method = current.getDeclaredMethod(methodName, parameterTypes);
					method.setAccessible(true);
					return method;
				} catch (NoSuchMethodException e1) {
					// look in the superclass
				}
			}
			throw new IllegalStateException("No method " + methodName + " in " + cls.getName(), e);
		}
	}

	private static Method findPublicDeclaration(Class<?> cls, String methodName, Class<?>[] parameterTypes) {
		if (cls == null) {
			return null;
		}
		if (isAccessible(cls)) {
			try {
				return cls.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				return null;
			}
		}
		for (Class<?> type : cls.getInterfaces()) {
			Method method = findPublicDeclaration(type, methodName, parameterTypes);
			if (method != null) {
				return method;
			}
		}
		return findPublicDeclaration(cls.getSuperclass(), methodName, parameterTypes);
	}

	private static boolean isAccessible(Class<?> cls) {
		return Modifier.isPublic(cls.getModifiers()) && cls.getModule().isExported(cls.getPackageName());
	}
}
