package com.norrolix.common.script;

import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.scanner.ClassScanner;
import com.norrolix.common.scanner.IScannerHandler;
import com.norrolix.common.script.api.ClassAnnotation;

/**
 * Registry hook that makes the functions of every {@link ClassAnnotation} class found in a
 * bundle system functions (see {@link SystemFunction}). Registrations outlive their bundle.
 */
public class ScriptRegistryHandler implements IRegistryHandler {

	@Override
	public IScannerHandler[] addBundle(Object bundle) {
		return new IScannerHandler[] { new IScannerHandler() {

			public boolean accept(ClassScanner.ClassInfo classInfo) {
				return !classInfo.isInterface() && classInfo.hasAnnotation(ClassAnnotation.class);
			}

			public void classFound(Class<?> clazz) {
				SystemFunction.addSystemClass(clazz);
			}
		} };
	}

	@Override
	public void removeBundle(Object bundle) {
	}

}
