/*
 * Supplies Command-modified F and G strokes for find and find next, and a "Select..." button
 * label.
 */
package org.bellenix.diff.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public class MacOsXGuiHelper implements GuiHelper {

	public KeyStroke getFindAccelerator() {
		// The false argument binds the stroke to key press, not release.
		return KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_MASK, false);
	}

	public KeyStroke getFindNextAccelerator() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.META_MASK, false);
	}
	
	public String getSelectButtonText() {
		return "Select...";
	}
}
