package com.norrolix.common.script;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.script.api.FunctionAnnotation;
import com.norrolix.common.script.function.MaskFunctions;
import com.norrolix.common.script.function.StringFunctions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The data conversion functions an expression can call. A function is a public method with
 * {@link FunctionAnnotation} of a class with {@link com.norrolix.common.script.api.ClassAnnotation}.
 * <p>
 * An expression calls a function by its key: its name followed by "_" and the simple name of
 * each parameter type, e.g. trim_String or cover_chars_in_range_String_Integer_Integer_Character.
 * The name of a system function (built in, or found by {@link ScriptRegistryHandler}) is its
 * method name; the name of a user function (loaded from a user's jar through
 * {@link #addClass}) is its class name, "_" and its method name, e.g. a.b.MyFunctions_clean.
 */
public class SystemFunction {

	/**
	 * Orders methods by name, then parameter count, then parameter type names. Methods with the
	 * same signature compare equal.
	 */
	public static class MethodComparator implements Comparator<Method> {

		public int compare(Method m1, Method m2) {
			int result = m1.getName().compareTo(m2.getName());
			if (result != 0) {
				return result;
			}
			Class<?>[] types1 = m1.getParameterTypes();
			Class<?>[] types2 = m2.getParameterTypes();
			if (types1.length != types2.length) {
				return types1.length - types2.length;
			}
			for (int i = 0; i < types1.length; i++) {
				result = types1[i].getName().compareTo(types2[i].getName());
				if (result != 0) {
					return result;
				}
			}
			return 0;
		}
	}

	private static final String CATEGORY_MESSAGE_PREFIX = "commons_script.systemfunction.category.";

	/** function key -> method */
	private static final Map<String, Method> methods = new HashMap<String, Method>();

	/** user classes by the name they were added under */
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	/** function key -> class the function was added from */
	private static final Map<String, Class<?>> owners = new HashMap<String, Class<?>>();

	/** the system functions, in the order they were registered */
	private static final List<Method> systemMethods = new ArrayList<Method>();

	static {
		addSystemClass(StringFunctions.class);
		addSystemClass(MaskFunctions.class);
	}

	/**
	 * Adds the functions of a user class. A class added earlier under the same name is replaced,
	 * its functions removed.
	 */
	public static synchronized void addClass(String name, Class<?> clazz) {
		Class<?> old = classes.put(name, clazz);
		if (old != null && old != clazz) {
			Iterator<String> iterator = methods.keySet().iterator();
			while (iterator.hasNext()) {
				if (owners.get(iterator.next()) == old) {
					iterator.remove();
				}
			}
			instances.remove(old);
		}
		for (Method method : getFunctionMethods(clazz)) {
			String key = buildKey(clazz.getName() + "_" + method.getName(), method);
			methods.put(key, method);
			owners.put(key, clazz);
		}
	}

	/**
	 * Adds the functions of a system class. A key already taken keeps its function.
	 */
	static synchronized void addSystemClass(Class<?> clazz) {
		for (Method method : getFunctionMethods(clazz)) {
			String key = buildKey(method.getName(), method);
			if (!methods.containsKey(key)) {
				methods.put(key, method);
				owners.put(key, clazz);
				systemMethods.add(method);
			}
		}
	}

	/**
	 * The function with the key; null when there is none.
	 */
	public static synchronized Method getMethod(String key) {
		return methods.get(key);
	}

	/**
	 * The object to call the function with the key on: one shared instance of its class. For a
	 * static function of a class that cannot be instantiated, the class itself. null when there
	 * is no such function or its class cannot be instantiated.
	 */
	public static synchronized Object getInst(String key) {
		Method method = methods.get(key);
		if (method == null) {
			return null;
		}
		Class<?> clazz = owners.get(key);
		Object instance = instances.get(clazz);
		if (instance == null) {
			try {
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (Exception e) {
				if (!Modifier.isStatic(method.getModifiers())) {
					return null;
				}
				instance = clazz;
			}
			instances.put(clazz, instance);
		}
		return instance;
	}

	/**
	 * The shown categories of the system functions, in the order their first function was
	 * registered.
	 */
	public static synchronized String[] getSystemFunctionCategories() {
		Set<String> categories = new LinkedHashSet<String>();
		for (Method method : systemMethods) {
			categories.add(getShownCategory(method));
		}
		return categories.toArray(new String[0]);
	}

	/**
	 * The system functions of a shown category.
	 */
	public static synchronized List<FunctionBean> getSystemFunctions(String category) {
		List<FunctionBean> functions = new ArrayList<FunctionBean>();
		for (Method method : systemMethods) {
			String shownCategory = getShownCategory(method);
			if (!shownCategory.equals(category)) {
				continue;
			}
			FunctionBean function = new FunctionBean();
			function.setName(method.getName());
			function.setCategory(shownCategory);
			Class<?>[] types = method.getParameterTypes();
			StringBuilder description = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				if (i > 0) {
					description.append(", ");
				}
				description.append(types[i].getSimpleName());
			}
			function.setParamDescription(description.toString());
			function.setParamCount(types.length);
			function.setDescription(getAnnotationValue(getFunctionAnnotation(method), "desc"));
			functions.add(function);
		}
		return functions;
	}

	private static String getShownCategory(Method method) {
		return Messages.getMessage(CATEGORY_MESSAGE_PREFIX + getAnnotationValue(getFunctionAnnotation(method), "category"));
	}

	/**
	 * Key of a function: name, then "_" and the simple name of each parameter type.
	 */
	private static String buildKey(String name, Method method) {
		StringBuilder key = new StringBuilder(name);
		for (Class<?> type : method.getParameterTypes()) {
			key.append('_').append(type.getSimpleName());
		}
		return key.toString();
	}

	/**
	 * The public function methods of a class, one per signature, in MethodComparator order.
	 */
	private static Collection<Method> getFunctionMethods(Class<?> clazz) {
		Collection<Method> functions = new TreeSet<Method>(new MethodComparator());
		for (Method method : clazz.getMethods()) {
			if (getFunctionAnnotation(method) != null) {
				functions.add(method);
			}
		}
		return functions;
	}

	/**
	 * The FunctionAnnotation of a method, matched by name so that a copy of the annotation type
	 * from another class loader (a user's jar) counts too.
	 */
	private static Annotation getFunctionAnnotation(Method method) {
		for (Annotation annotation : method.getAnnotations()) {
			if (annotation.annotationType().getName().equals(FunctionAnnotation.class.getName())) {
				return annotation;
			}
		}
		return null;
	}

	private static String getAnnotationValue(Annotation annotation, String attribute) {
		if (annotation == null) {
			return "";
		}
		try {
			return String.valueOf(annotation.annotationType().getMethod(attribute).invoke(annotation));
		} catch (Exception e) {
			return "";
		}
	}

}
