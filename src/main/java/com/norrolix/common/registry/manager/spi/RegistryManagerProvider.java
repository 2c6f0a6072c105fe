package com.norrolix.common.registry.manager.spi;

import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Creates registry managers. The provider is the first one named in
 * META-INF/services/com.norrolix.common.registry.manager.spi.RegistryManagerProvider on the class
 * path, or else the default one, which creates {@link DefaultRegistryManager}s.
 */
public abstract class RegistryManagerProvider {

	private static volatile RegistryManagerProvider provider;

	public static RegistryManagerProvider provider() {
		RegistryManagerProvider result = provider;
		if (result == null) {
			synchronized (RegistryManagerProvider.class) {
				result = provider;
				if (result == null) {
					Iterator<RegistryManagerProvider> providers = ServiceLoader.load(RegistryManagerProvider.class)
							.iterator();
					result = providers.hasNext() ? providers.next() : new DefaultProvider();
					provider = result;
				}
			}
		}
		return result;
	}

	public abstract IRegistryManager createRegistryManager();

	private static class DefaultProvider extends RegistryManagerProvider {

		@Override
		public IRegistryManager createRegistryManager() {
			return new DefaultRegistryManager();
		}
	}

}
