/*
 * Combo box model that takes its size and elements from a supplied list, not from the inherited
 * storage.
 */
package org.bellenix.diff;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class UnmodifiableModel extends DefaultComboBoxModel
{
	protected final List /* String */ m_UnmodifiableList;

	public UnmodifiableModel( List /* String */ unmodifiableList )
	{
		// The reference is stored, not copied, so later changes to the list show through.
		m_UnmodifiableList = unmodifiableList;
	}

	public int getSize()
	{
		return m_UnmodifiableList.size();
	}

	public Object getElementAt( int aIndex )
	{
		return m_UnmodifiableList.get( aIndex );
	}
}
