package com.norrolix.common.persistence.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the implementation of a DAO interface. The implementation of a.b.IXxxDao is the class
 * a.b.impl.XxxDao, which needs a public no-argument constructor. DAOs keep no state of their own
 * (they work on SessionContext's current session), so one instance per interface is shared.
 */
public final class DaoFactory {

	private static final Map<Class<?>, Object> daos = new ConcurrentHashMap<Class<?>, Object>();

	private DaoFactory() {
	}

	/**
	 * @throws DataAccessException when the interface has no implementation by that rule
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getDao(Class<T> daoInterface) {
		return (T) daos.computeIfAbsent(daoInterface, DaoFactory::createDao);
	}

	private static Object createDao(Class<?> daoInterface) {
		String simpleName = daoInterface.getSimpleName();
		if (simpleName.length() > 1 && simpleName.charAt(0) == 'I' && Character.isUpperCase(simpleName.charAt(1))) {
			simpleName = simpleName.substring(1);
		}
		String packageName = daoInterface.getPackage() == null ? "" : daoInterface.getPackage().getName() + ".";
		String className = packageName + "impl." + simpleName;
		try {
			Class<?> daoClass = Class.forName(className, true, daoInterface.getClassLoader());
			if (!daoInterface.isAssignableFrom(daoClass)) {
				throw new DataAccessException(className + " does not implement " + daoInterface.getName() + ".");
			}
			return daoClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new DataAccessException("No implementation " + className + " of " + daoInterface.getName() + ".", e);
		}
	}
}
