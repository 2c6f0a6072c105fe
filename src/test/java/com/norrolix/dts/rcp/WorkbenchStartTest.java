/*
 * Starts the workbench's bundle activator outside a running OSGi framework and checks what it
 * registers. Two dynamic proxies made by proxy play the Bundle and the BundleContext. The bundle's
 * location is the build's classes folder, and it loads classes through the test's class loader.
 * After start, the test waits for the bundle registry to finish. It expects the transformer
 * registry to hold the transformer of the mysql.dm7 plugin package and at least one comparator,
 * estimater and converter. Then it reads plugin.xml from the classes folder and loads every class
 * it names.
 */
package com.norrolix.dts.rcp;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.registry.RegistryActivator;
import com.norrolix.dts.core.transformer.TransformerRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class WorkbenchStartTest {

	/**
	 * The bundle com.norrolix.dts as the framework hands it to its activator: its classes are
	 * the build's classes folder.
	 */
	private static Bundle bundle(File classes) {
		// Only the Bundle calls listed here get an answer, and any other method returns null. For
		// a method with a primitive return type, that null makes the proxy throw
		// NullPointerException.
		return proxy(Bundle.class, (method, args) -> {
			switch (method.getName()) {
			case "getSymbolicName":
				return DTSActivator.PLUGIN_ID;
			case "getBundleId":
				return 1L;
			case "getState":
				return Bundle.STARTING;
			case "adapt":
				// adapt(File.class) gives the classes folder as the bundle's location on disk; any
				// other adaptation returns null.
				return args[0] == File.class ? classes : null;
			case "loadClass":
				// The false flag loads the class without initializing it, so static initializers
				// do not run here. A missing class surfaces as ClassNotFoundException.
				return Class.forName((String) args[0], false, WorkbenchStartTest.class.getClassLoader());
			default:
				return null;
			}
		});
	}

	/**
	 * Answers every call the proxy does not handle itself. A checked exception it throws that the
	 * interface does not declare reaches the caller wrapped in UndeclaredThrowableException.
	 */
	interface Answer {
		Object answer(Method method, Object[] args) throws Throwable;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			// Object's methods are answered here by identity, so each proxy equals only itself and
			// can serve as a map key.
			switch (method.getName()) {
			case "hashCode":
				return System.identityHashCode(self);
			case "equals":
				return self == args[0];
			case "toString":
				return type.getSimpleName();
			default:
				return answer.answer(method, args);
			}
		});
	}

	@Test
	void theBundleRegistersThePluginsAndEveryClassOfPluginXmlLoads() throws Exception {
		// The folder that holds DTSActivator's compiled class, that is, the build's classes
		// folder; going through toURI keeps escaped characters such as spaces valid.
		File classes = new File(DTSActivator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Bundle bundle = bundle(classes);
		// The context answers getBundle with the one bundle and getBundles with an array holding
		// only that bundle; every other call returns null.
		BundleContext context = proxy(BundleContext.class, (method, args) -> {
			switch (method.getName()) {
			case "getBundle":
				return bundle;
			case "getBundles":
				return new Bundle[] { bundle };
			default:
				return null;
			}
		});
		// Destroys the shared registry first, so the checks below see only what this start
		// registers.
		TransformerRegistry.getInstance().destroy();

		new DTSActivator().start(context);
		// waitFinish blocks until the bundle registry's pending work is done, so the registry
		// checks below do not race it.
		RegistryActivator.getInstance().getBundleRegistry().waitFinish();

		TransformerRegistry registry = TransformerRegistry.getInstance();
		assertNotNull(registry.getTransformer(com.norrolix.dts.plugin.mysql.dm7.transformer.Transformer.class.getName()));
		assertTrue(registry.getComparators().length > 0);
		assertTrue(registry.getEstimaters().length > 0);
		assertTrue(registry.getConverters().length > 0);

		// plugin.xml is read from the classes folder, so the build has to place it there.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(classes, "plugin.xml")).getDocumentElement();
		List<String> names = new ArrayList<String>();
		// getElementsByTagName("*") returns every element at any depth, in document order.
		NodeList elements = root.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			// These attributes name Java classes in the extension declarations; each one present
			// on an element is collected.
			for (String attribute : new String[] { "class", "defaultHandler", "contentProvider", "labelProvider" }) {
				if (element.hasAttribute(attribute)) {
					names.add(element.getAttribute(attribute));
				}
			}
			// An instanceof expression names its type in value, so that class is checked too.
			if (element.getTagName().equals("instanceof")) {
				names.add(element.getAttribute("value"));
			}
		}
		// Keeps the loop below from passing vacuously when no class names were found.
		assertFalse(names.isEmpty());
		for (String name : names) {
			// The class name is the failure message, so a class that fails to load names itself in
			// the report.
			assertDoesNotThrow(() -> bundle.loadClass(name), name);
		}
	}
}
