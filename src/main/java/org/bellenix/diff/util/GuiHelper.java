/*
 * Declares the per-platform find and find-next key strokes and the select-button label.
 */
package org.bellenix.diff.util;

import javax.swing.KeyStroke;

public interface GuiHelper {
	public KeyStroke getFindAccelerator();
	public KeyStroke getFindNextAccelerator();
	public String getSelectButtonText();
}
