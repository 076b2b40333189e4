/*
 * Callback contract that hands over a text string together with its DiffBlock.
 */
package org.bellenix.diff;

public interface TextInsertListener
{
	public void insertText( String text, DiffBlock block );
}
