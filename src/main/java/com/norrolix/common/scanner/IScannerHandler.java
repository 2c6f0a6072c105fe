package com.norrolix.common.scanner;

/**
 * Receives classes found by a {@link ClassScanner}. The scanner first asks {@link #accept} with
 * what the class file says, without loading it; only accepted classes are loaded and passed to
 * {@link #classFound}.
 */
public interface IScannerHandler {

	/**
	 * Whether the class is wanted. Called for every class of the bundle.
	 */
	boolean accept(ClassScanner.ClassInfo classInfo);

	/**
	 * An accepted class, loaded but not yet initialized.
	 */
	void classFound(Class<?> clazz);

}
