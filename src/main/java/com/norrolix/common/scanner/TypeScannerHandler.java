package com.norrolix.common.scanner;

/**
 * Scanner handler that gets every concrete class assignable to a type: classes extending or
 * implementing it directly or through other classes and interfaces. Interfaces and abstract
 * classes are left out, so every class found can be instantiated.
 */
public abstract class TypeScannerHandler implements IScannerHandler {

	/**
	 * The class or interface the found classes are assignable to.
	 */
	public abstract Class<?> getTypeClass();

	@Override
	public boolean accept(ClassScanner.ClassInfo classInfo) {
		return !classInfo.isInterface() && !classInfo.isAbstract() && classInfo.isAssignableTo(getTypeClass());
	}

}
