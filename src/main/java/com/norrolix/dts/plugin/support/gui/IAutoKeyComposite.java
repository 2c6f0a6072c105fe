/*
 * Generates mnemonic characters for labels, moving up from '!' with a counter the caller keeps,
 * and skipping characters that are reserved.
 */
package com.norrolix.dts.plugin.support.gui;

import java.util.concurrent.atomic.AtomicInteger;

public interface IAutoKeyComposite {
	default boolean existSameKey(char[] escapeKeys, char nameKey) {
		if (nameKey == '&')
			return true;
		if (nameKey >= 'a' && nameKey <= 'z')
			return true;
		if (nameKey >= '0' && nameKey <= '9')
			return true;
		for (char escepeKey : escapeKeys) {
			if (nameKey == escepeKey)
				return true;
		}
		return false;
	}

	default char generateKey(char[] escapeKeys, AtomicInteger keyCount) {
		char nameKey;
		// The candidate is 33 plus the counter, so counter 0 gives '!'; lowercase letters, digits,
		// '&' and escapeKeys are skipped, and the counter ends one past the returned character.
		for (nameKey = (char) (33 + keyCount.get()); existSameKey(escapeKeys, nameKey); nameKey = (char) (33 + keyCount.get())) {
			keyCount.addAndGet(1);
		}
		keyCount.addAndGet(1);
		return nameKey;
	}
	
	default String generateKeyStr(char[] escapeKeys, AtomicInteger keyCount) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("(&");
		buffer.append(generateKey(escapeKeys, keyCount));
		buffer.append(")");
		return buffer.toString();
	}
}
