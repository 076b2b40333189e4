/*
 * Chooses one GuiHelper and forwards each static getter to it, so callers need no platform check.
 */
package org.bellenix.diff.util;

import javax.swing.KeyStroke;

public class OsGuiHelper {
	private static GuiHelper helper;
	
	public static GuiHelper getHelper() {
		// Built on the first call and kept afterwards; any platform where OS.isMacOSX() is false
		// gets the Windows helper.
		if (helper == null) {
			if (OS.isMacOSX()) {
				helper = new MacOsXGuiHelper();
			} else {
				helper = new WindowsGuiHelper();
			}
		}
		return helper;
	}
	
	public static KeyStroke getFindAccelerator() {
		return getHelper().getFindAccelerator();
	}
	
	public static KeyStroke getFindNextAccelerator() {
		return getHelper().getFindNextAccelerator();
	}

	public static String getSelectButtonText() {
		return getHelper().getSelectButtonText();
	}
}
