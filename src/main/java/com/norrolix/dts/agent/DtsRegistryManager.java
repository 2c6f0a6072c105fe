/*
 * Registry manager whose class scanning goes through DtsClassScanner; DtsAgent.startRegistry
 * creates one.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.registry.manager.impl.DefaultRegistryManager;
import com.norrolix.common.scanner.ClassScanner;

class DtsRegistryManager extends DefaultRegistryManager {

	@Override
	protected ClassScanner createClassScanner() {
		return new DtsClassScanner();
	}

}
