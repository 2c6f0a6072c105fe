package com.norrolix.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats sizes with the largest fitting binary unit.
 */
public class UnitUtil {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	private UnitUtil() {
	}

	/**
	 * The size given in unit (B, KB, MB...) written with the largest unit that keeps the value
	 * at least 1, two decimals, e.g. formatSize(1572864, "B") gives "1.50MB".
	 */
	public static String formatSize(long size, String unit) {
		int index = 0;
		for (int i = 0; i < UNITS.length; i++) {
			if (UNITS[i].equalsIgnoreCase(unit)) {
				index = i;
				break;
			}
		}
		BigDecimal value = BigDecimal.valueOf(size);
		BigDecimal k = BigDecimal.valueOf(1024);
		while (value.abs().compareTo(k) >= 0 && index < UNITS.length - 1) {
			value = value.divide(k);
			index++;
		}
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString() + UNITS[index];
	}
}
