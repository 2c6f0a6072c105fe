package com.norrolix.common.registry.manager;

import com.norrolix.common.registry.IRegistryHandler;

/**
 * Runs the registration of bundles: every added bundle is scanned once for the classes the
 * added handlers want. Registration runs in the background after {@link #start()};
 * {@link #waitFinish()} waits for it.
 */
public interface IRegistryManager {

	void addHandler(IRegistryHandler handler);

	/**
	 * Bundles to register: jar files or class directories as File, path String or file URL.
	 */
	void addBundles(Object[] bundles);

	/**
	 * Starts registering the bundles added so far.
	 */
	void start();

	/**
	 * Blocks until the registration started last has finished; returns at once when none was
	 * started.
	 */
	void waitFinish();

}
