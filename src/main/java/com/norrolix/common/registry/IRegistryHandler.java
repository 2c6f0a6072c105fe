package com.norrolix.common.registry;

import com.norrolix.common.scanner.IScannerHandler;

/**
 * Registers what a bundle (a jar or class directory) contributes. The registry manager asks
 * every handler for its scanner handlers when a bundle is added, and runs the class scan of the
 * bundle through them.
 */
public interface IRegistryHandler {

	/**
	 * The scanner handlers that pick this handler's classes out of the bundle; null or empty when
	 * the bundle holds nothing for it.
	 */
	IScannerHandler[] addBundle(Object bundle);

	/**
	 * The bundle is going away.
	 */
	void removeBundle(Object bundle);

}
