package com.norrolix.common.script;

import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Creates the JavaScript engines user scripts run in. Java 17 has no JavaScript engine of its
 * own; the standalone Nashorn engine (org.openjdk.nashorn:nashorn-core) must be on the class
 * path, or another engine registered as "javascript".
 */
public class ScriptEngineFactory {

	private static final String[] ENGINE_NAMES = new String[] { "nashorn", "javascript", "js" };

	private static final Pattern CLASS_NAME = Pattern
			.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");

	/**
	 * A new JavaScript engine with bindings of its own.
	 *
	 * @throws IllegalStateException
	 *             when no JavaScript engine is available
	 */
	public static ScriptEngine createScriptEngine() {
		ScriptEngine engine = findEngine(new ScriptEngineManager());
		if (engine == null) {
			engine = findEngine(new ScriptEngineManager(ScriptEngineFactory.class.getClassLoader()));
		}
		if (engine == null) {
			throw new IllegalStateException("No JavaScript engine available");
		}
		return engine;
	}

	private static ScriptEngine findEngine(ScriptEngineManager manager) {
		for (String name : ENGINE_NAMES) {
			ScriptEngine engine = manager.getEngineByName(name);
			if (engine != null) {
				return engine;
			}
		}
		return null;
	}

	/**
	 * Makes Java classes usable in the engine's scripts by their simple names, e.g.
	 * "java.util.regex.Pattern" as Pattern.
	 *
	 * @throws ScriptException
	 *             when a name is no class name or the engine cannot reach the class
	 */
	public static void setImportClasses(ScriptEngine engine, String[] classNames) throws ScriptException {
		if (classNames == null) {
			return;
		}
		for (String className : classNames) {
			if (className == null || !CLASS_NAME.matcher(className).matches()) {
				throw new ScriptException("Not a class name: " + className);
			}
			String simpleName = className.substring(className.lastIndexOf('.') + 1);
			engine.eval(new StringBuilder("var ").append(simpleName).append(" = Java.type('").append(className)
					.append("');").toString());
		}
	}

}
