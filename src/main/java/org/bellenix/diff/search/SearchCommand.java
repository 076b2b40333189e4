package org.bellenix.diff.search;

import javax.swing.text.JTextComponent;

/**
 * A command for performing a search for a {@link
 * javax.swing.text.Document} which the target {@link javax.swing.text.JTextComponent}
 * models.  Conventionally, if the search is successful the selection of
 * the text component is updated to highlight the matched text.
 *
 */
public interface SearchCommand {
  /**
   * Finds an occurrence of the search pattern in the text component's
   * <code>Document</code>.
   *
   * @param target The target text component.
   * @return a boolean indicating if a match was found. Conventionally, 
   * at this point the selection has already been set to reflect the area
   * of the match.
   */
  public boolean execute(JTextComponent target);
  
  /**
   * @return the search pattern for the command.
   */
  public String getPattern();
}
