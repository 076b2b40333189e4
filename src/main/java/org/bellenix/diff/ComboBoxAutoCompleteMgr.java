/*
 * Adds type-ahead completion to an editable combo box whose editor is a JTextField. Each text
 * insertion queues a lookup on the event thread. If the field has focus, the lookup finds the
 * first item whose string form begins with the typed text. It selects that item, fills in the
 * whole item text and highlights the completed part, so the next keystroke replaces it.
 * InnerActionListener hands text with no exact match among the items to an optional ItemCreator,
 * which may add it to the model.
 */
package org.bellenix.diff;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

public class ComboBoxAutoCompleteMgr  
{
  //===========================================================================================
  public interface ItemCreator
  {
    public void createItemFor(String s,ComboBoxModel cbm);
  }

  //=================================================================================================
  protected class InnerActionListener implements ActionListener
  {
    //-------------------------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
      JTextField jtf = (JTextField)m_ComboBox.getEditor().getEditorComponent();
      String key_typed = jtf.getText();
      // Putting the caret at the end of the text clears any highlighted completion before the item
      // check runs.
      jtf.getCaret().setDot(key_typed.length());
      for (int indx = 0; indx < m_ComboBox.getItemCount(); indx++)
      {
        String item = m_ComboBox.getItemAt(indx).toString();
        if (item.equals(key_typed))  // already exists in model!
          return;
      }
      // With no creator set, text that matches no item is left as it is and no item is added.
      if (m_ItemCreator != null)
        m_ItemCreator.createItemFor(key_typed, m_ComboBox.getModel());
    }

  }
  //=============================================================================================
  public void setItemCreator(ItemCreator ic)
  {
    m_ItemCreator = ic;
  }
  //=============================================================================================
  public ComboBoxAutoCompleteMgr(JComboBox comboBox)
  {
    if (comboBox == null)
      throw new IllegalArgumentException("Argument comboBox cannot be null.");
    if (!comboBox.isEditable())
      throw new IllegalArgumentException("Argument comboBox must be editable.");
    m_ComboBox = comboBox;
    Component comp = m_ComboBox.getEditor().getEditorComponent();
    // Completion is wired up only for a JTextField editor; any other editor component gets no
    // listener.
    if (comp instanceof JTextField) 
    {
      final JTextField textField = (JTextField) comp;
      textField.getDocument().addDocumentListener(new DocumentListener() 
        {
          public void changedUpdate(DocumentEvent e) 
          {
          }
          // Deletions do not trigger completion, so backspace can remove completed text without it
          // coming back.
          public void removeUpdate(DocumentEvent e) 
          {
          }
          public void insertUpdate(DocumentEvent e)  
          {
            // Swing does not allow a document to be changed from inside its own listener
            // notification, so the setText in findAutoCompleteText is deferred until the
            // notification has finished.
            SwingUtilities.invokeLater(new Runnable() 
              {
                public void run() 
                {
                  // Inserts made while the field lacks focus, such as those from setText calls in
                  // code, are ignored.
                  if (textField.hasFocus()) 
                  {
                    findAutoCompleteText(
                      ((JTextComponent)m_ComboBox.getEditor().getEditorComponent()).getText());
                  }
                }
            });
          }}
      );
    }
  }
  //-------------------------------------------------------------------------
  protected JComboBox m_ComboBox;
  protected ItemCreator m_ItemCreator;
  //================================================================================
  public void findAutoCompleteText(String key) 
  {
    for (int i = 0; i < m_ComboBox.getItemCount(); i++) 
    {
      String item = m_ComboBox.getItemAt(i).toString();
      // The setText below fires insertUpdate again with the full item as key, and this exact match
      // stops that second pass.
      if (item.equals(key))  // already exists in model!
        return;
      // Items are checked in model order and the first prefix match wins. With items "abc" then
      // "ab" and key "ab", "abc" is chosen.
      if (item.startsWith(key)) 
      {
        m_ComboBox.setSelectedIndex(i);
        JTextComponent comp = (JTextComponent) m_ComboBox.getEditor()
            .getEditorComponent();
        comp.setText(item);
        Caret caret = comp.getCaret();
        // Setting the dot at the end and moving it back to the key length selects only the added
        // suffix. For key "ma" and item "main", "in" is selected.
        caret.setDot(item.length());
        caret.moveDot(key.length());
        return;
      }
    }
  }
}
