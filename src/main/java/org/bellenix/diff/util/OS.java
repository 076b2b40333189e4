/*
 * Records at init whether os.name names macOS; isMacOSX stays false until init runs.
 */
package org.bellenix.diff.util;

public class OS {
	private static boolean macOSX;

	public static void init() {
		macOSX = System.getProperty("os.name", "").toLowerCase().startsWith("mac os x");
	}

	public static boolean isMacOSX() {
		return macOSX;
	}
}
