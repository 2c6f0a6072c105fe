/*
 * Checks that a class scan reports only the concrete classes assignable to a given type. The
 * nested types offer an interface, an abstract class, two concrete implementations and one
 * unrelated class. Both tests narrow the scanner with an isMatch override to the entries of this
 * test class, so only these nested types are candidates. The first test goes through a
 * DefaultRegistryManager whose handler supplies a TypeScannerHandler for each bundle; the second
 * drives a ClassScanner directly.
 */
package com.norrolix.common.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ClassScannerTest {

	interface Shape {
	}

	static abstract class BaseShape implements Shape {
	}

	static class Square extends BaseShape {
	}

	static class Circle implements Shape {
	}

	static class Line {
	}

	@Test
	void findsConcreteClassesOfATypeInAClassDirectory() throws Exception {
		// The location holding this test's compiled classes, used as the bundle to scan.
		File classes = new File(ClassScannerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		final Set<Class<?>> found = new HashSet<Class<?>>();
		IRegistryManager manager = new DefaultRegistryManager() {

			@Override
			protected ClassScanner createClassScanner() {
				return new ClassScanner() {

					@Override
					protected boolean isMatch(String text) {
						// Entry paths use slashes; the prefix also covers the nested classes,
						// whose names begin with the outer class name.
						return text.startsWith("com/norrolix/common/scanner/ClassScannerTest") && super.isMatch(text);
					}
				};
			}
		};
		manager.addHandler(new IRegistryHandler() {

			public IScannerHandler[] addBundle(Object bundle) {
				return new IScannerHandler[] { new TypeScannerHandler() {

					@Override
					public Class<?> getTypeClass() {
						return Shape.class;
					}

					public void classFound(Class<?> clazz) {
						found.add(clazz);
					}
				} };
			}

			public void removeBundle(Object bundle) {
			}
		});
		// The handler and the bundle are added before start, and waitFinish is called before found
		// is read, since the assertion depends on the scan having reported.
		manager.addBundles(new Object[] { classes });
		manager.start();
		manager.waitFinish();

		// Shape itself, the abstract BaseShape and the unrelated Line are absent, so only Square
		// and Circle are expected.
		assertEquals(new HashSet<Class<?>>(Arrays.asList(Square.class, Circle.class)), found);
	}

	@Test
	void aBundleReadAgainIsStillScanned() throws Exception {
		File classes = new File(ClassScannerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		ClassScanner scanner = new ClassScanner() {

			@Override
			protected boolean isMatch(String text) {
				return text.startsWith("com/norrolix/common/scanner/ClassScannerTest") && super.isMatch(text);
			}
		};
		final Set<Class<?>> found = new HashSet<Class<?>>();
		scanner.addBundle(classes);
		// The same bundle is added twice; the scan afterwards must still report both classes.
		scanner.addBundle(classes);
		scanner.scan(classes, new IScannerHandler[] { new TypeScannerHandler() {

			@Override
			public Class<?> getTypeClass() {
				return Shape.class;
			}

			public void classFound(Class<?> clazz) {
				found.add(clazz);
			}
		} });

		assertEquals(new HashSet<Class<?>>(Arrays.asList(Square.class, Circle.class)), found);
	}

}
