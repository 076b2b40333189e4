/*
 * Supplies Ctrl+F for find, bare F3 for find next, and a short "..." button label.
 */
package org.bellenix.diff.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public class WindowsGuiHelper implements GuiHelper {
	
	public KeyStroke getFindAccelerator() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, false);
	}

	public KeyStroke getFindNextAccelerator() {
		// A modifier mask of 0 means F3 pressed alone, with no Ctrl or other modifier held.
		return KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
	}

	public String getSelectButtonText() {
		return "...";
	}
}
