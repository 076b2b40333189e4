package org.bellenix.diff.search;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

/**
 * A factory for creating {@link SearchCommand}s to search in a
 * forward or backward direction.  Sample usage:
 *
 * <code>
 *   Search s = ...;
 *   SearchCommandFactory.createCommand(s, SearchCommandFactory.FORWARD).execute(textComponent);
 * </code>
 */
public class SearchCommandFactory {
  /**
   * The forward direction indicator. 
   */
  public static final Direction FORWARD = new Direction("Forward");
  
  /**
   * The backward direction indicator. 
   */
  public static final Direction BACKWARD = new Direction("Backward");
  
  private SearchCommandFactory() { }
  
  /**
   * Creates a command to find an occurrence of the provided
   * {@link Search} object within a {@link javax.swing.text.JTextComponent}.
   * 
   * @param s The search object.
   * @param dir The direction to search in.
   * @return a <code>SearchCommand</code> object.
   */
  public static SearchCommand createCommand(final Search s, final Direction dir) {
    if (dir == FORWARD) {
      return new SearchCommand() {
        public boolean execute(JTextComponent target) {
          Document doc = target.getDocument();
          Segment seg = new Segment();
          int startPos = Math.max(0, target.getSelectionEnd());
          int len = doc.getLength() - startPos;

          try {
            doc.getText(startPos, len, seg);
          }
          catch (BadLocationException e) { return false; }

          SearchResult result = s.search(seg.array, seg.offset, seg.count);
          if (result != SearchResult.NOT_FOUND) {
            int matchPos = startPos +
              (result.getOffset() - seg.offset);

            target.setSelectionStart(matchPos);
            target.setSelectionEnd(matchPos + result.getLength());
            return true;
          }
          return false;
        }

        public String getPattern() {
          return s.getPattern();
        }
      };
    }
    else { // right to left
      return new SearchCommand() {
        public boolean execute(JTextComponent target) {
          Document doc = target.getDocument();
          Segment seg = new Segment();
          int endPos = Math.max(0, target.getSelectionStart());

          try {
            doc.getText(0, endPos, seg);
          }
          catch (BadLocationException e) { return false; }

          SearchResult result = s.search(seg.array, seg.offset, seg.count);
          SearchResult savedResult = SearchResult.NOT_FOUND;

          // keep the last match found before the end of the segment
          while (result != SearchResult.NOT_FOUND) {
            savedResult = result;
            int newOffset = result.getOffset() + result.getLength();
            if (newOffset >= seg.offset + seg.count) {
              break;
            }
            result = s.search(seg.array, newOffset,
              seg.offset + seg.count - newOffset);
          }

          if (savedResult != SearchResult.NOT_FOUND) {
            int matchPos = savedResult.getOffset() - seg.offset;
            target.setSelectionStart(matchPos);

            target.setSelectionEnd(matchPos +
              savedResult.getLength());
            return true;
          }
          return false;
        }

        public String getPattern() {
          return s.getPattern();
        }
      };
    }
  }
  
  private static class Direction {
    private final String _name;
    
    private Direction(String name) {
      _name = name;
    }
    
    public String toString() {
      return _name;
    }
  }
}
