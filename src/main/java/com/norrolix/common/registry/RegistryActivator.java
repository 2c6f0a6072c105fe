package com.norrolix.common.registry;

import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;
import com.norrolix.common.scanner.ClassScanner;
import com.norrolix.common.service.registry.handler.DefaultServiceRegistryHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the registry when the program runs in the OSGi framework (the RCP
 * workbench). On start it registers the installed bundles of this product (symbolic names
 * starting with "com.norrolix") in the background, with the default service handler and the
 * registry handlers named in META-INF/services/com.norrolix.common.registry.IRegistryHandler.
 * Classes are loaded through their bundle.
 */
public class RegistryActivator implements BundleActivator {

	private static final String PRODUCT_BUNDLE_PREFIX = "com.norrolix";

	private static RegistryActivator instance;

	private final IRegistryManager bundleRegistry;

	public RegistryActivator() {
		bundleRegistry = new DefaultRegistryManager() {

			@Override
			protected ClassScanner createClassScanner() {
				return new BundleClassScanner();
			}
		};
		synchronized (RegistryActivator.class) {
			instance = this;
		}
	}

	/**
	 * The activator the framework created, or, outside the framework, one whose registry has
	 * nothing to register.
	 */
	public static synchronized RegistryActivator getInstance() {
		if (instance == null) {
			new RegistryActivator();
		}
		return instance;
	}

	/**
	 * The registry of the installed bundles.
	 */
	public IRegistryManager getBundleRegistry() {
		return bundleRegistry;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		bundleRegistry.addHandler(new DefaultServiceRegistryHandler());
		for (IRegistryHandler handler : ServiceLoader.load(IRegistryHandler.class,
				RegistryActivator.class.getClassLoader())) {
			bundleRegistry.addHandler(handler);
		}
		List<Object> bundles = new ArrayList<Object>();
		for (Bundle bundle : context.getBundles()) {
			String name = bundle.getSymbolicName();
			if (bundle.getBundleId() != 0 && name != null && name.startsWith(PRODUCT_BUNDLE_PREFIX)
					&& (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0) {
				bundles.add(bundle);
			}
		}
		bundleRegistry.addBundles(bundles.toArray());
		bundleRegistry.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

	/**
	 * Reads an OSGi bundle from its jar or directory and loads its classes through the bundle.
	 */
	private static class BundleClassScanner extends ClassScanner {

		@Override
		protected File getBundleFile(Object bundle) throws IOException {
			if (bundle instanceof Bundle) {
				return FileLocator.getBundleFileLocation((Bundle) bundle).orElse(null);
			}
			return super.getBundleFile(bundle);
		}

		@Override
		protected Class<?> loadClass(Object bundle, String className) throws ClassNotFoundException {
			if (bundle instanceof Bundle) {
				return ((Bundle) bundle).loadClass(className);
			}
			return super.loadClass(bundle, className);
		}
	}

}
