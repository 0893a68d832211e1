/*
 * Converts typed quantity text to an exact long, ignoring commas, spaces and case; a K, M or B
 * suffix moves the decimal point three, six or nine places, so "2.5m" gives 2500000.
 */
package com.velvitro.hybrid;

import java.math.BigDecimal;
import java.util.Locale;

/** Parses whole quantities with an optional K, M or B suffix. */
public final class AmountParser {
	public static long parse(String text) {
		String value = text.trim().replace(",", "")
				.toUpperCase(Locale.ROOT);
		if (!value.matches("[+-]?[0-9]+(?:\\.[0-9]+)?[KMB]?")) {
			throw new IllegalArgumentException("Use a number, or a K/M/B suffix");
		}
		int exponent = 0;
		char suffix = value.charAt(value.length() - 1);
		if (suffix == 'K' || suffix == 'M' || suffix == 'B') {
			exponent = suffix == 'K' ? 3 : suffix == 'M' ? 6 : 9;
			value = value.substring(0, value.length() - 1);
		}
		try {
			// longValueExact rejects a leftover fraction such as "1.0001K" (1000.1) or a result
			// outside the long range.
			return new BigDecimal(value).movePointRight(exponent)
					.longValueExact();
		} catch (ArithmeticException invalid) {
			throw new IllegalArgumentException(
					"Use a whole quantity within the 64-bit range");
		}
	}
}
