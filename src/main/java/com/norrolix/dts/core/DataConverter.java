/*
 * Turns a text expression such as name(arg, <?>, arg) into a reflective call to a function looked
 * up through SystemFunction, and loads or lists user functions from jar files. getConverter first
 * tries to register annotated classes from a jar through loadFun, then resolves the method and its
 * instance and converts each literal argument once through convertParam, leaving the placeholder
 * slot empty. convert then fills that slot with each incoming value, checks every argument against
 * the parameter types and invokes the method. getUserFunctions, getAllUserFunctions and
 * getDtsFunctions build FunctionBean lists for display from jar annotations and SystemFunction
 * categories, with an optional text filter.
 */
package com.norrolix.dts.core;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.script.FunctionBean;
import com.norrolix.common.script.SystemFunction;
import com.norrolix.common.script.api.ClassAnnotation;
import com.norrolix.common.script.api.FunctionAnnotation;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

/**
 * 数据转换器
 * 
 */
public class DataConverter {

	/**
	 * First date pattern tried by convertParam; a text that does not match falls back to a pattern
	 * that allows one-digit month and day.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 列占位符
	public static final String COL_TAG = "<?>";
	/**
	 * Subdirectory name that getLoadFunDir appends to the project path.
	 */
	public static final String LOAD_FUN_PATH = "loadFun";

	private Method method;

	private Object inst;

	/**
	 * Arguments in parameter order; literal ones are fixed when getConverter builds them, while
	 * the slot at convertI is overwritten on every convert call, so the same array is reused
	 * across calls.
	 */
	private Object[] params;

	// 转换的参数序号
	private int convertI;

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public Object getInst() {
		return inst;
	}

	public void setInst(Object inst) {
		this.inst = inst;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	public int getConvertI() {
		return convertI;
	}

	public void setConvertI(int convertI) {
		this.convertI = convertI;
	}
	
	/**
	 * 获取加载用户自定义函数的路径
	 * @param projectPath 迁移配置保存路径
	 * @return
	 */
	public static String getLoadFunDir(String projectPath) {
		// String.valueOf turns a null projectPath into the text "null" rather than failing; for
		// example "/proj" gives "/proj", the separator, then "loadFun".
		return new StringBuilder(String.valueOf(projectPath)).append(SystemUtil.FILE_SEPARATOR).append(LOAD_FUN_PATH).toString();
	}

	/**
	 * 转换数据
	 * 
	 * @param data 待转换的数据
	 * @return Object 转换后的数据
	 */
	public Object convert(Object data) throws Exception {
		// -1 means the expression has no column placeholder. A BigDecimal becomes Double unless the
		// parameter is declared BigDecimal.
		if (convertI != -1) {
			if (data instanceof BigDecimal && method.getParameterTypes()[convertI] != BigDecimal.class) {
				data = ((BigDecimal) data).doubleValue();
			}
			// 将数据设置为参数
			params[convertI] = data;
		}
		// Every argument is checked here, including literal ones already converted by
		// convertParam.
		Class<?>[] paramTypes = method.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				// null值，不进行类型检查，直接过
				continue;
			}
			// isInstance is false for primitive parameter types, for example
			// int.class.isInstance(5) is false because the value is a boxed Integer, so the
			// wrapper check below is needed.
			if (paramTypes[i].isInstance(params[i])) {
				continue;
			}
			// 特殊处理：基本类型的包装类与基本类型的判断
			if (paramTypes[i].isPrimitive() && isWrapperOf(paramTypes[i], params[i].getClass())) {
				continue;
			}
			// The message names the simple class name of the value and the full name of the
			// expected type.
			String sourceDataTypeName = params[i].getClass().getSimpleName();
			throw new Exception(Messages.getMessage(
					"dts.core.dataConverter.DataConverter.sourceDataTypeMisMatch",
					new Object[] { sourceDataTypeName, paramTypes[i].getName() }));
		}
		// Failures inside the called function are rethrown with a localized prefix plus the
		// function's own message; any other failure is rethrown with its message only and without
		// the cause.
		try {
			// 执行方法并返回结果
			return method.invoke(inst, params);
		} catch (InvocationTargetException e) {
			throw new Exception(Messages.getMessage("dts.core.dataConverter.DataConverter.expressionEvalError")
					+ e.getTargetException().getMessage());
		} catch (Throwable e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 判断第二个参数是否为第一个参数类型的包装类
	 * @param primitiveClass
	 * @param wrapperClass
	 * @return
	 */
	private static boolean isWrapperOf(Class<?> primitiveClass, Class<?> wrapperClass) {
		// Only exact primitive and wrapper pairs match, with no widening: an int parameter given a
		// Long returns false, so convert throws the type-mismatch error.
		if (primitiveClass == int.class && wrapperClass == Integer.class
				|| primitiveClass == boolean.class && wrapperClass == Boolean.class
				|| primitiveClass == long.class && wrapperClass == Long.class
				|| primitiveClass == double.class && wrapperClass == Double.class
				|| primitiveClass == float.class && wrapperClass == Float.class
				|| primitiveClass == byte.class && wrapperClass == Byte.class
				|| primitiveClass == char.class && wrapperClass == Character.class
				|| primitiveClass == short.class && wrapperClass == Short.class) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 转换表达式的参数为目标类型 注意：不支持数组当作参数，只支持单个基本参数，比如 int double long Date ...
	 *
	 * @param param 参数
	 * @return
	 * @throws Exception
	 */
	public static Object convertParam(String param, Class<?> paramType) throws Exception {
		// 参数指定为NULL，则转换后为null
		if (param.equalsIgnoreCase("NULL")) {
			// Any case of "null" gives a null argument, so that text cannot be passed as a literal
			// string; a null param throws NullPointerException here, outside the try block.
			return null;
		}
		try {
			// Integer.valueOf("1.5") throws NumberFormatException, which the catch below wraps;
			// String and any type not listed fall through and return the text unchanged, so an
			// unlisted type later fails the type check in convert.
			if (paramType == int.class || paramType == Integer.class) {
				return Integer.valueOf(param);
			} else if (paramType == double.class || paramType == Double.class) {
				return Double.valueOf(param);
			} else if (paramType == long.class || paramType == Long.class) {
				return Long.parseLong(param);
			} else if (paramType == Date.class) {
				try {
					// The first pattern is tried, and a ParseException moves on to the second; a
					// failure there is wrapped by the catch below.
					return dateFormat.parse(param);
				} catch (ParseException e) {
					// 尝试使用 yyyy-M-d HH:mm:ss 解析
					return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(param);
				}
			} else if (paramType == char.class || paramType == Character.class) {
				// Escapes are replaced in the listed order and the result must be exactly one
				// character: the two characters backslash and t give a tab, while "ab" throws the
				// empty Exception that the catch wraps.
				param = param.replace("\\n", "\n").replace("\\t", "\t").replace("\\r", "\r")
						.replace("\\f", "\f").replace("\\b", "\b").replace("\\\"", "\"").replace("\\'", "'")
						.replace("\\\\", "\\");
				if (param.toCharArray().length != 1) {
					throw new Exception();
				}
				return param.toCharArray()[0];
			} else if (paramType == boolean.class || paramType == Boolean.class) {
				// parseBoolean never throws; any text other than "true" in any case gives false.
				return Boolean.parseBoolean(param);
			} else if (paramType == BigDecimal.class) {
				// BigDecimal直接解析为BigDecimal
				return new BigDecimal(param);
			} else {
				// 字符串类型或者无法识别的类型，直接返回原参数
				return param;
			}
		} catch (Exception e) {
			// Every failure, including the empty Exception for chars, is wrapped with a localized
			// message naming the text and the simple type name, with the original kept as cause.
			throw new Exception(Messages.getMessage("dts.core.dataConverter.DataConverter.expParamParseError",
					new Object[] {
							param, paramType.getSimpleName() }),
					e);
		}
	}

	/**
	 * 根据表达式创建数据转换器
	 *
	 * @param expression 表达式
	 * @return DataConverter
	 */
	public static DataConverter getConverter(String expression, String jarFilePath) throws Exception {
		// 加载自定义函数
		try {
			// Failures while loading the jar are ignored here, so a broken jar only shows up as
			// the method-not-found error below.
			loadFun(jarFilePath);
		} catch (Exception e) {
		}

		// 获取函数名
		String methodName = expression.substring(0, expression.indexOf("("));
		// 获取参数列表
		String paramsString = expression.substring(expression.indexOf("(") + 1, expression.lastIndexOf(")"));
		// The expression must contain "(" and ")", or substring throws; for example "fmt(<?>, 2)"
		// gives method "fmt", text "<?>, 2" and arguments ["<?>", "2"]; an argument cannot contain
		// a comma.
		String[] params = paramsString.split(",\\s*");

		// 获取转换器
		Method method = SystemFunction.getMethod(methodName);
		if (method == null) {
			throw new Exception(Messages.getMessage("dts.core.dataConverter.DataConverter.methodIsNull",
					new Object[] { methodName }));
		}

		// 获取类的实例，用来调用该函数
		Object classInst = SystemFunction.getInst(methodName);
		if (classInst == null) {
			throw new Exception(Messages.getMessage("dts.core.dataConverter.DataConverter.classInstIsNull",
					new Object[] { methodName }));
		}

		DataConverter converter = new DataConverter();
		converter.setMethod(method);
		converter.setInst(classInst);

		// 获取参数类型列表
		Class<?>[] paramTypes = method.getParameterTypes();

		// 无参函数特殊情况
		if (paramTypes.length == 0) {
			// "f()" splits to [""], one empty argument, so a method with no parameters is reset to
			// zero arguments before the count check.
			params = new String[0];
		}
		// 参数个数不匹配
		if (paramTypes.length != params.length) {
			throw new Exception(Messages.getMessage("dts.core.dataConverter.DataConverter.paramNumsUnMatch"));
		}

		// 数据参数序号
		int convertI = -1;

		// 参数列表
		Object[] convertedParams = new Object[params.length];
		for (int i = 0; i < paramTypes.length; i++) {
			Class<?> paramType = paramTypes[i];
			String param = params[i];
			// Only an exact "<?>" marks the data slot; with several placeholders the last one wins
			// and the earlier slots stay null, which convert lets through.
			if (COL_TAG.equals(param)) {
				convertI = i;
			} else {
				convertedParams[i] = convertParam(param, paramType);
			}
		}
		converter.setParams(convertedParams);
		// convertI stays -1 when the expression has no placeholder, and convert then calls the
		// method with the literal arguments only.
		converter.setConvertI(convertI);
		return converter;
	}

	/**
	 * 加载指定路径的函数
	 *
	 * @param jarFilePath jar包路径
	 */
	protected static void loadFun(String jarFilePath) throws IOException {
		// An empty or absent path returns without registering anything.
		if (StringUtil.isEmpty(jarFilePath)) {
			return;
		}
		if (!new File(jarFilePath).exists()) {
			return;
		}
		File file = new File(jarFilePath);
		JarFile jarFile = new JarFile(jarFilePath);
		URLClassLoader classLoader = new URLClassLoader(new URL[] { file.toURI().toURL() });
		try {
			Enumeration<JarEntry> entries = jarFile.entries();
			Annotation tmpAnnotation = null;
			entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry jarEntry = entries.nextElement();
				String className = jarEntry.getName();
				if (!className.endsWith(".class")) {
					continue;
				}
				int len = className.length();
				className = className.substring(0, len - 6); // 去除.class后缀名
				// For example the entry "com/x/Foo.class" becomes the class name "com.x.Foo".
				className = className.replace('/', '.').replace('\\', '.'); // 替换路径为java包路径
				try {
					Class<?> clazz = classLoader.loadClass(className);
					// The annotation type is loaded through the jar's loader, and its name() is
					// read by reflection instead of a cast.
					Class<?> classAnnotationClass = classLoader.loadClass(ClassAnnotation.class.getName());
					Annotation annotation = clazz.getAnnotation((Class<? extends Annotation>) classAnnotationClass);
					if (annotation != null) {
						tmpAnnotation = annotation;
						String name = String
								.valueOf(annotation.annotationType().getMethod("name").invoke(annotation));
						if (StringUtil.isEmpty(name)) {
							// An empty name() falls back to the simple class name as the key
							// passed to SystemFunction.addClass.
							name = clazz.getSimpleName();
						}
						SystemFunction.addClass(name, clazz);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					// A missing class stops scanning the rest of the jar, while any other failure
					// is only printed and skips that entry.
					break;
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// Both branches end the method; the finally block closes the jar and the class loader
			// either way.
			if (tmpAnnotation == null) {
				return;
			}
		} finally {
			jarFile.close();
			classLoader.close();
		}
	}

	/**
	 * 获取指定目录中的用户自定义函数
	 * 
	 * @param jarFileDir  jar包存放路径
	 * @return 函数列表
	 */
	public static List<FunctionBean> getAllUserFunctions(String jarFileDir) {
		List<FunctionBean> userFunctions = new ArrayList<FunctionBean>();
		if (StringUtil.isEmpty(jarFileDir)) {
			return userFunctions;
		}
		if (!new File(jarFileDir).exists()) {
			return userFunctions;
		}
		// Keeps names ending in ".jar" in any letter case.
		FilenameFilter filter = (dir, name) -> {
			return name.toLowerCase().endsWith(".jar");
		};
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] files = new File(jarFileDir).listFiles(filter);
		if(files==null) {
			return userFunctions;
		}
		for (File file : files) {
			try {
				// An IOException from one jar is printed and the remaining jars are still read.
				userFunctions.addAll(getUserFunctions(jarFileDir, file.getName()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return userFunctions;
	}

	/**
	 * 获取指定目录中指定jar包的用户自定义函数
	 * 
	 * @param jarFileDir  jar包存放路径
	 * @param jarFileName jar包名称
	 * @return 函数列表
	 */
	public static List<FunctionBean> getUserFunctions(String jarFileDir, String jarFileName) throws IOException {
		// 注册语言包，以便getMessage方法可用
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages");
		// The bundles are registered on each call so that the category names below can be
		// localized.
		Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_script/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages");
		List<FunctionBean> userFunctions = new ArrayList<FunctionBean>();
		// 检查
		if (StringUtil.isEmpty(jarFileDir) || StringUtil.isEmpty(jarFileName)) {
			return userFunctions;
		}
		String jarFilePath = new StringBuilder(jarFileDir).append(SystemUtil.FILE_SEPARATOR).append(jarFileName)
				.toString();
		if (!new File(jarFilePath).exists()) {
			return userFunctions;
		}
		File file = new File(jarFilePath);
		JarFile jarFile = new JarFile(jarFilePath);
		URLClassLoader classLoader = new URLClassLoader(new URL[] { file.toURI().toURL() });
		try {
			Enumeration<JarEntry> entries = jarFile.entries();
			Annotation tmpAnnotation = null;
			entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry jarEntry = entries.nextElement();
				String className = jarEntry.getName();
				if (!className.endsWith(".class")) {
					continue;
				}
				int len = className.length();
				className = className.substring(0, len - 6); // 去除.class后缀名
				className = className.replace('/', '.').replace('\\', '.'); // 替换路径为java包路径
				try {
					Class<?> clazz = classLoader.loadClass(className);
					Class<?> classAnnotationClass = classLoader.loadClass(ClassAnnotation.class.getName());
					Annotation annotation = clazz.getAnnotation((Class<? extends Annotation>) classAnnotationClass);
					if (annotation != null) {
						tmpAnnotation = annotation;
						String name = String
								.valueOf(annotation.annotationType().getMethod("name").invoke(annotation));
						if (StringUtil.isEmpty(name)) {
							name = clazz.getSimpleName();
						}
						// 获取所有方法
						Collection<Method> methods = new TreeSet<Method>(new SystemFunction.MethodComparator());
						int i = 0;
						// getMethods includes public inherited methods, but only those carrying
						// FunctionAnnotation are listed below.
						for (Method method : clazz.getMethods()) {
							methods.add(method);
						}
						for (Method method : methods) {
							ClassLoader funLoader = clazz.getClassLoader();
							Class<? extends Annotation> funClazz = null;
							try {
								// FunctionAnnotation is loaded through the class's own loader so
								// that getAnnotation matches the annotation type that loader sees.
								funClazz = (Class<? extends Annotation>) funLoader
										.loadClass(FunctionAnnotation.class.getName());
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							if (funClazz == null) {
								continue;
							}
							Annotation methodAnnotation = method.getAnnotation(funClazz);
							if (methodAnnotation == null) {
								continue;
							}
							Class<? extends Annotation> annotationClass = methodAnnotation.annotationType();
							FunctionBean function = new FunctionBean();
							try {
								// 获取方法所属的函数类型
								String category = String
										.valueOf(annotationClass.getMethod("category").invoke(methodAnnotation));
								// The category is turned into a message key, for example "x"
								// becomes "commons_script.systemfunction.category.x".
								category = Messages
										.getMessage(new StringBuilder("commons_script.systemfunction.category.")
												.append(category).toString());
								function.setCategory(category);
								// For example class com.x.Foo and method trim give the name
								// "com.x.Foo_trim".
								function.setName(new StringBuilder().append(clazz.getName()).append("_")
										.append(method.getName()).toString());

								StringBuilder sb = new StringBuilder();
								Class[] classes = method.getParameterTypes();
								i = 0;
								// Parameter types (String, int) give the description "String,
								// int", with no separator after the last.
								for (Class<?> paramType : classes) {
									sb.append(paramType.getSimpleName());
									if (i < classes.length - 1) {
										sb.append(", ");
									}
									i++;
								}
								function.setParamDescription(sb.toString());
								function.setParamCount(classes == null ? 0 : classes.length);
								function.setDescription(
										String.valueOf(annotationClass.getMethod("desc").invoke(methodAnnotation)));
								function.setJarFileDir(jarFileDir);
								function.setJarFileName(jarFileName);
							} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
									| NoSuchMethodException | SecurityException e) {
								// A reflection failure on one method skips only that method; the
								// rest of the class is still listed.
								e.printStackTrace();
								continue;
							}
							userFunctions.add(function);
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// Both this branch and the end return the same list, after the finally block closes
			// the jar and the loader.
			if (tmpAnnotation == null) {
				return userFunctions;
			}
		} finally {
			jarFile.close();
			classLoader.close();
		}
		return userFunctions;
	}

	/**
	 * 获取指定类型的DTS系统函数或用户自定义函数
	 * 
	 * @param funType   函数类型
	 * @param filter    过滤
	 * @param jarFileDir jar包存放路径
	 * @return 函数列表
	 */
	public static List<FunctionBean> getDtsFunctions(String funType, String filter, String jarFileDir) {
		// 注册语言包，以便getMessage方法可用
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_script/messages");
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages");
		String[] categories = SystemFunction.getSystemFunctionCategories();
		List<String> categoriesList = Arrays.asList(categories);
		// Only categories equal to funType are kept, so an unknown funType adds no system
		// functions.
		categories = categoriesList.stream().filter(category -> {
			return StringUtil.equals(category, funType);
		}).collect(Collectors.toList()).toArray(new String[0]);
		List<FunctionBean> funs = new ArrayList<>();
		for (String category : categories) {
			funs.addAll(SystemFunction.getSystemFunctions(category));
		}
		// User functions from every jar in jarFileDir are added only when funType equals the
		// localized user-function label, in addition to any matching system category.
		if (StringUtil.equals(funType, Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.user_fun"))) {
			funs.addAll(getAllUserFunctions(jarFileDir));
		}
		// An empty filter keeps everything; otherwise an entry is kept when the lowercased filter
		// occurs in its name, category or description.
		funs = funs.stream().filter(fun -> {
			if (StringUtil.isEmpty(filter)) {
				return true;
			}
			String filterText = filter.toLowerCase();
			if (fun.getName().toLowerCase().indexOf(filterText) != -1
					|| fun.getCategory().toLowerCase().indexOf(filterText) != -1
					|| fun.getDescription().toLowerCase().indexOf(filterText) != -1) {
				return true;
			}
			return false;
		}).collect(Collectors.toList());
		return funs;
	}

}
