package com.norrolix.common.service.registry.handler;

import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.scanner.ClassScanner;
import com.norrolix.common.scanner.IScannerHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Registers the service implementations of every bundle: a concrete class implementing an
 * interface named like IXxxService or IXxxDao is registered as the implementation of that
 * interface. The first implementation found for an interface is kept.
 */
public class DefaultServiceRegistryHandler implements IRegistryHandler {

	private static final Pattern SERVICE_INTERFACE = Pattern.compile("I[A-Z]\\w*(Service|Dao)");

	private static final Map<Class<?>, Class<?>> implementations = new ConcurrentHashMap<Class<?>, Class<?>>();

	private static boolean isServiceInterfaceName(String name) {
		if (name == null) {
			return false;
		}
		String simpleName = name.substring(name.lastIndexOf('.') + 1);
		simpleName = simpleName.substring(simpleName.lastIndexOf('$') + 1);
		return SERVICE_INTERFACE.matcher(simpleName).matches();
	}

	@Override
	public IScannerHandler[] addBundle(Object bundle) {
		return new IScannerHandler[] { new IScannerHandler() {

			public boolean accept(ClassScanner.ClassInfo classInfo) {
				if (classInfo.isInterface() || classInfo.isAbstract()) {
					return false;
				}
				for (String name : classInfo.getInterfaceNames()) {
					if (isServiceInterfaceName(name)) {
						return true;
					}
				}
				return false;
			}

			public void classFound(Class<?> clazz) {
				for (Class<?> serviceInterface : clazz.getInterfaces()) {
					if (isServiceInterfaceName(serviceInterface.getName())) {
						implementations.putIfAbsent(serviceInterface, clazz);
					}
				}
			}
		} };
	}

	@Override
	public void removeBundle(Object bundle) {
	}

}
