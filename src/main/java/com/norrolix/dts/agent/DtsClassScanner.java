/*
 * Scanner that DtsRegistryManager uses so that registry scanning picks up only DTS plugin classes.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.scanner.ClassScanner;

class DtsClassScanner extends ClassScanner {

	@Override
	protected boolean isMatch(String text) {
		// Only .class entries under com/norrolix/dts/plugin match.
		if (text.endsWith(".class") && text.contains("com/norrolix/dts/plugin")) {
			return true;
		}
		return false;
	}

}
