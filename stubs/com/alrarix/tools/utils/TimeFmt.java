/* Stand-in for the product's time formatter: a duration in its largest whole unit. */
package com.alrarix.tools.utils;

import java.text.DecimalFormat;

public class TimeFmt {
	static final String[] UNITS = { "ns", "us", "ms", "s" };

	public static String toString(long ns) {
		double value = ns;
		int unit = 0;
		while (Math.abs(value) >= 1000 && unit < UNITS.length - 1) {
			value /= 1000;
			unit++;
		}
		return new DecimalFormat(unit == 0 ? "0" : "0.000").format(value) + " " + UNITS[unit];
	}
}
