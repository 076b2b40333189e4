/*
 * Finds the first occurrence of a fixed pattern inside a bounded range of a char array, String or
 * StringBuffer, optionally ignoring case and optionally requiring whole-word boundaries. The
 * constructor and both setters call lazy_init, which builds and caches the pattern copy and a
 * 256-entry shift table for the active case mode. Each public search overload then picks one of
 * four private matchers from the two flags. The matchers slide a window left to right, jumping by
 * the table entry of the character just past the window, and write the match start into
 * result_offset, which search wraps in a Result with result_length.
 */
package org.bellenix.diff.search;

public class TextSearch implements Search {

  private final String pattern;
  /**
   * Pattern copies per case mode, built on first need by lazy_init and then kept, so switching
   * modes back and forth does not rebuild them; the ignore-case copy is lowercased.
   */
  private char[] case_pattern = null;
  private char[] ignore_case_pattern = null;

  private boolean match_whole_word;
  private boolean ignore_case;

  /**
   * Match start written by the private matchers and read by search right after. Every search call
   * resets it to -1, and calls on one instance share this field. result_length is the pattern
   * array length of the mode last set up by lazy_init.
   */
  private int result_offset;
  private int result_length;

  /**
   * Shift tables indexed by hash: entry c is how far the window may move when c is the character
   * just past the window. Each stays null until lazy_init builds it for its mode.
   */
  private int[] case_shifts = null;
  private int[] ignore_case_shifts = null;

  /**
   * One entry per possible low byte of a char.
   */
  private static final int SHIFTS_LENGTH = 256;

  public String getPattern() {
    return pattern;
  }

  /**
   * Defaults to substring matching that ignores case.
   */
  public TextSearch(String pattern) {
    this(pattern, false, true);
  }

  public TextSearch(String pattern, boolean match_whole_word, boolean ignore_case) {
    this.pattern = pattern;
    this.match_whole_word = match_whole_word;
    this.ignore_case = ignore_case;
    // Must run before any search, because the matchers read the pattern array and shift table of
    // the active mode directly.
    lazy_init();
  }

  // Builds the pattern arrays and the bad-character shift tables for the current mode.
  private void lazy_init() {
    if (ignore_case) {
      if (ignore_case_pattern == null)
        ignore_case_pattern = pattern.toLowerCase().toCharArray();
      if (ignore_case_shifts == null) {
        ignore_case_shifts = new int[SHIFTS_LENGTH];
        int length = ignore_case_pattern.length;
        for (int i = 0; i < ignore_case_shifts.length; i++) {
          // A character absent from the pattern lets the window jump past itself and the character
          // after it: length + 1, e.g. 4 for "abc".
          ignore_case_shifts[i] = length + 1;
        }
        for (int i = 0; i < length; i++) {
          int hash = hash(ignore_case_pattern[i]);
          // Later pattern positions overwrite with smaller values, so each entry ends as the
          // distance from that character's rightmost position to one past the end; for "abc" that
          // gives a=3, b=2, c=1. Characters whose low bytes collide share an entry, and Math.min
          // keeps the smaller shift, so a collision only shortens jumps.
          ignore_case_shifts[hash] = Math.min(ignore_case_shifts[hash], length - i);
          // The matchers hash the raw text character, not its lowercase form, so the uppercase
          // variant needs its own entry with the same shift.
          hash = hash(Character.toUpperCase(ignore_case_pattern[i]));
          ignore_case_shifts[hash] = Math.min(ignore_case_shifts[hash], length - i);
        }
      }
      // Result uses this as the match length; it is the length of the lowercased copy.
      result_length = ignore_case_pattern.length;
    }
    else {
      if (case_pattern == null)
        case_pattern = pattern.toCharArray();
      if (case_shifts == null) {
        case_shifts = new int[SHIFTS_LENGTH];
        int length = case_pattern.length;
        for (int i = 0; i < case_shifts.length; i++) {
          case_shifts[i] = length + 1;
        }
        for (int i = 0; i < length; i++) {
          int hash = hash(case_pattern[i]);
          case_shifts[hash] = Math.min(case_shifts[hash], length - i);
        }
      }
      result_length = case_pattern.length;
    }
    // No match is recorded after a mode change.
    result_offset = -1;
  }

  public SearchResult search(final char[] text, int start_offset, int length) {
    result_offset = -1;
    final boolean result;
    // Requires start_offset + length to lie within the text; the subtraction is done in long so
    // the comparison cannot overflow when length is very negative. An out-of-range request returns
    // NOT_FOUND rather than throwing.
    if (start_offset >= 0 && start_offset <= (long)text.length - length) {
      if (ignore_case) {
        if (match_whole_word)
          result = whole_word_match(text, start_offset, length);
        else
          result = ignore_case_match(text, start_offset, length);
      }
      else {
        if (match_whole_word)
          result = whole_word_exact_match(text, start_offset, length);
        else
          result = exact_match(text, start_offset, length);
      }
      // Result receives the offset left by the matcher and the length of the active pattern; a
      // zero length, as from an empty pattern, makes its constructor throw
      // IllegalArgumentException.
      if (result) {
        return new Result(text, result_offset, result_length);
      }
    }
    return SearchResult.NOT_FOUND;
  }

  /**
   * Same range check and dispatch as the char[] overload; only the matcher family differs.
   */
  public SearchResult search(final String text, int start_offset, int length) {
    result_offset = -1;
    final boolean result;
    if (start_offset >= 0 && start_offset <= (long)text.length() - length) {
      if (ignore_case) {
        if (match_whole_word)
          result = whole_word_match(text, start_offset, length);
        else
          result = ignore_case_match(text, start_offset, length);
      }
      else {
        if (match_whole_word)
          result = whole_word_exact_match(text, start_offset, length);
        else
          result = exact_match(text, start_offset, length);
      }
      if (result) {
        return new Result(text, result_offset, result_length);
      }
    }
    return SearchResult.NOT_FOUND;
  }

  /**
   * Same flow again for StringBuffer, whose matchers read through charAt.
   */
  public SearchResult search(final StringBuffer text, int start_offset, int length) {
    result_offset = -1;
    final boolean result;
    if (start_offset >= 0 && start_offset <= (long)text.length() - length) {
      if (ignore_case) {
        if (match_whole_word)
          result = whole_word_match(text, start_offset, length);
        else
          result = ignore_case_match(text, start_offset, length);
      }
      else {
        if (match_whole_word)
          result = whole_word_exact_match(text, start_offset, length);
        else
          result = exact_match(text, start_offset, length);
      }
      if (result) {
        return new Result(text, result_offset, result_length);
      }
    }
    return SearchResult.NOT_FOUND;
  }

  /**
   * b is the index of the window's last character, so the window covers b - j_end through b, and
   * b_end is the last index of the searched range; a pattern longer than the range starts with b
   * past b_end and fails at once. Example: pattern "abc" in "xxabc" from 0, length 5: b starts at
   * 2, "xxa" fails at 'a', text[3] is 'b' with shift 2, b becomes 4, which equals b_end, and the
   * final check matches at offset 2.
   */
  private boolean exact_match(final char[] text, int start_offset, int length) {
    final char[] pattern_elems = case_pattern;
    final int[] shifts = case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    while (b < b_end) {
      int j = j_end;
      int k = b;
      // Compares right to left; j reaching -1 means every pattern character matched.
      while (j >= 0 && pattern_elems[j] == text[k]) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
      // The character at b + 1 lies inside the range only while b < b_end, which is why the loop
      // stops there.
      b += shifts[hash(text[b + 1])];
    }
    // The last possible window is checked without shifting, since no character after it belongs to
    // the range; if a shift overshot b_end, no window fits and the search fails.
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == text[k]) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * Same scan as exact_match against the lowercased pattern, lowering each text character before
   * comparing; the shift still hashes the raw character, which the table covers by holding both
   * cases.
   */
  private boolean ignore_case_match(final char[] text, int start_offset, int length) {
    final char[] pattern_elems = ignore_case_pattern;
    final int[] shifts = ignore_case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    while (b < b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text[k])) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
      b += shifts[hash(text[b + 1])];
    }
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text[k])) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * A window is only compared when the character after it is not a word character, and a match
   * also needs a non-word character or the text start before it. The first window is handled apart
   * so the in-loop left-boundary read never goes below index 0.
   */
  private boolean whole_word_exact_match(final char[] text, int start_offset, int length) {
    final char[] pattern_elems = case_pattern;
    final int[] shifts = case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    // The first window sits at start_offset, so k < 0 below covers a match at index 0. A character
    // before start_offset is still inspected, so the range start is not a boundary by itself.
    if (b < b_end) {
      int j = j_end;
      int k = b;
      char ch = text[b + 1];
      if (!isLetterOrDigit(ch)) {
        while (j >= 0 && pattern_elems[j] == text[k]) {
          j--;
          k--;
        }
        if (j < 0 && (k < 0 || !isLetterOrDigit(text[k]))) {
          result_offset = start_offset;
          return true;
        }
      }
      // The shift is taken whether or not the window was compared, because ch is always the
      // character just past the window.
      b += shifts[hash(ch)];

      while (b < b_end) {
        ch = text[b + 1];
        if (!isLetterOrDigit(ch)) {
          j = j_end;
          k = b;
          // c is read one step ahead, so after a full match it holds the character just before the
          // window. That index is at least start_offset, because every shift is at least 1 and the
          // window has moved past start_offset, so no zero test is needed.
          char c = text[k--];
          while (j >= 0 && pattern_elems[j] == c) {
            j--;
            c = text[k--];
          }
          if (j < 0 && !isLetterOrDigit(c)) {
            result_offset = b - j_end;
            return true;
          }
        }
        b += shifts[hash(ch)];
      }
    }
    // At the range end the right edge is not checked: the character after the range, if any, is
    // not read, so the range end counts as a boundary.
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == text[k]) {
        j--;
        k--;
      }
      if (j < 0 && (k < 0 || !isLetterOrDigit(text[k]))) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * Ignore-case twin of whole_word_exact_match: same window steps and boundary rules, with each
   * text character lowered before comparing against the lowercased pattern.
   */
  private boolean whole_word_match(final char[] text, int start_offset, int length) {
    final char[] pattern_elems = ignore_case_pattern;
    final int[] shifts = ignore_case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    if (b < b_end) {
      int j = j_end;
      int k = b;
      char ch = text[b + 1];
      if (!isLetterOrDigit(ch)) {
        while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text[k])) {
          j--;
          k--;
        }
        if (j < 0 && (k < 0 || !isLetterOrDigit(text[k]))) {
          result_offset = start_offset;
          return true;
        }
      }
      b += shifts[hash(ch)];

      while (b < b_end) {
        ch = text[b + 1];
        if (!isLetterOrDigit(ch)) {
          j = j_end;
          k = b;
          char c = text[k--];
          while (j >= 0 && pattern_elems[j] == Character.toLowerCase(c)) {
            j--;
            c = text[k--];
          }
          if (j < 0 && !isLetterOrDigit(c)) {
            result_offset = b - j_end;
            return true;
          }
        }
        b += shifts[hash(ch)];
      }
    }
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text[k])) {
        j--;
        k--;
      }
      if (j < 0 && (k < 0 || !isLetterOrDigit(text[k]))) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * The String matchers compare with regionMatches against the original pattern string instead of
   * a char loop, but still take shifts from the table built for the active mode.
   */
  private boolean exact_match(final String text, int start_offset, int length) {
    final String pattern_elems = pattern;
    final int[] shifts = case_shifts;

    final int j_end = pattern_elems.length() - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    while (b < b_end) {
      int b0 = b - j_end;
      if (text.regionMatches(b0, pattern_elems, 0, j_end + 1)) {
        result_offset = b0;
        return true;
      }
      b += shifts[hash(text.charAt(b + 1))];
    }
    if (b == b_end) {
      int b0 = b - j_end;
      if (text.regionMatches(b0, pattern_elems, 0, j_end + 1)) {
        result_offset = b0;
        return true;
      }
    }
    return false;
  }

  private boolean ignore_case_match(final String text, int start_offset, int length) {
    final String pattern_elems = pattern;
    final int[] shifts = ignore_case_shifts;

    final int j_end = pattern_elems.length() - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    while (b < b_end) {
      int b0 = b - j_end;
      // The ignoreCase flag of regionMatches does the case folding, so the lowercased pattern copy
      // is not used here.
      if (text.regionMatches(true, b0, pattern_elems, 0, j_end + 1)) {
        result_offset = b0;
        return true;
      }
      b += shifts[hash(text.charAt(b + 1))];
    }
    if (b == b_end) {
      int b0 = b - j_end;
      if (text.regionMatches(true, b0, pattern_elems, 0, j_end + 1)) {
        result_offset = b0;
        return true;
      }
    }
    return false;
  }

  /**
   * Same boundary rules as the char[] whole-word matcher: start_offset == 0 and b0 == 0 replace
   * the k < 0 test for a match at the text start.
   */
  private boolean whole_word_exact_match(final String text, int start_offset, int length) {
    final String pattern_elems = pattern;
    final int[] shifts = case_shifts;

    final int j_end = pattern_elems.length() - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    if (b < b_end) {
      char ch = text.charAt(b + 1);
      // The && chain tests the right boundary first, so regionMatches only runs when the window is
      // followed by a non-word character.
      if (!isLetterOrDigit(ch) && text.regionMatches(start_offset, pattern_elems, 0, j_end + 1)
          && (start_offset == 0 || !isLetterOrDigit(text.charAt(start_offset - 1)))) {
        result_offset = start_offset;
        return true;
      }
      b += shifts[hash(ch)];

      while (b < b_end) {
        ch = text.charAt(b + 1);
        if (!isLetterOrDigit(ch)) {
          int b0 = b - j_end;
          // b0 is past start_offset here, so b0 - 1 is a valid index without a zero test.
          if (text.regionMatches(b0, pattern_elems, 0, j_end + 1) && !isLetterOrDigit(text.charAt(b0 - 1))) {
            result_offset = b0;
            return true;
          }
        }
        b += shifts[hash(ch)];
      }
    }
    if (b == b_end) {
      int b0 = b - j_end;
      // As in the char[] version, nothing after the range is read, so the range end counts as a
      // boundary.
      if (text.regionMatches(b0, pattern_elems, 0, j_end + 1) && (b0 == 0 || !isLetterOrDigit(text.charAt(b0 - 1)))) {
        result_offset = b0;
        return true;
      }
    }
    return false;
  }

  /**
   * Ignore-case twin of the String whole_word_exact_match, passing true to every regionMatches.
   */
  private boolean whole_word_match(final String text, int start_offset, int length) {
    final String pattern_elems = pattern;
    final int[] shifts = ignore_case_shifts;

    final int j_end = pattern_elems.length() - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    if (b < b_end) {
      char ch = text.charAt(b + 1);
      if (!isLetterOrDigit(ch) && text.regionMatches(true, start_offset, pattern_elems, 0, j_end + 1)
          && (start_offset == 0 || !isLetterOrDigit(text.charAt(start_offset - 1)))) {
        result_offset = start_offset;
        return true;
      }
      b += shifts[hash(ch)];

      while (b < b_end) {
        ch = text.charAt(b + 1);
        if (!isLetterOrDigit(ch)) {
          int b0 = b - j_end;
          if (text.regionMatches(true, b0, pattern_elems, 0, j_end + 1) && !isLetterOrDigit(text.charAt(b0 - 1))) {
            result_offset = b0;
            return true;
          }
        }
        b += shifts[hash(ch)];
      }
    }
    if (b == b_end) {
      int b0 = b - j_end;
      if (text.regionMatches(true, b0, pattern_elems, 0, j_end + 1) && (b0 == 0 || !isLetterOrDigit(text.charAt(b0 - 1)))) {
        result_offset = b0;
        return true;
      }
    }
    return false;
  }

  /**
   * The StringBuffer matchers repeat the char[] algorithms, reading each character through charAt
   * and comparing with the pattern array of the active mode.
   */
  private boolean exact_match(final StringBuffer text, int start_offset, int length) {
    final char[] pattern_elems = case_pattern;
    final int[] shifts = case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    while (b < b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == text.charAt(k)) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
      b += shifts[hash(text.charAt(b + 1))];
    }
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == text.charAt(k)) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * Lowers each buffer character before comparing, as the char[] version does.
   */
  private boolean ignore_case_match(final StringBuffer text, int start_offset, int length) {
    final char[] pattern_elems = ignore_case_pattern;
    final int[] shifts = ignore_case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    while (b < b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text.charAt(k))) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
      b += shifts[hash(text.charAt(b + 1))];
    }
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text.charAt(k))) {
        j--;
        k--;
      }
      if (j < 0) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * Mirrors the char[] whole-word matcher, including the separately handled first window and the
   * read-ahead of c.
   */
  private boolean whole_word_exact_match(final StringBuffer text, int start_offset, int length) {
    final char[] pattern_elems = case_pattern;
    final int[] shifts = case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    if (b < b_end) {
      int j = j_end;
      int k = b;
      char ch = text.charAt(b + 1);
      if (!isLetterOrDigit(ch)) {
        while (j >= 0 && pattern_elems[j] == text.charAt(k)) {
          j--;
          k--;
        }
        if (j < 0 && (k < 0 || !isLetterOrDigit(text.charAt(k)))) {
          result_offset = start_offset;
          return true;
        }
      }
      b += shifts[hash(ch)];

      while (b < b_end) {
        ch = text.charAt(b + 1);
        if (!isLetterOrDigit(ch)) {
          j = j_end;
          k = b;
          char c = text.charAt(k--);
          while (j >= 0 && pattern_elems[j] == c) {
            j--;
            c = text.charAt(k--);
          }
          if (j < 0 && !isLetterOrDigit(c)) {
            result_offset = b - j_end;
            return true;
          }
        }
        b += shifts[hash(ch)];
      }
    }
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == text.charAt(k)) {
        j--;
        k--;
      }
      if (j < 0 && (k < 0 || !isLetterOrDigit(text.charAt(k)))) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  /**
   * Ignore-case twin of the StringBuffer whole-word matcher, lowering each character before
   * comparing.
   */
  private boolean whole_word_match(final StringBuffer text, int start_offset, int length) {
    final char[] pattern_elems = ignore_case_pattern;
    final int[] shifts = ignore_case_shifts;

    final int j_end = pattern_elems.length - 1;
    final int b_end = start_offset + length - 1;
    int b = start_offset + j_end;

    if (b < b_end) {
      int j = j_end;
      int k = b;
      char ch = text.charAt(b + 1);
      if (!isLetterOrDigit(ch)) {
        while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text.charAt(k))) {
          j--;
          k--;
        }
        if (j < 0 && (k < 0 || !isLetterOrDigit(text.charAt(k)))) {
          result_offset = start_offset;
          return true;
        }
      }
      b += shifts[hash(ch)];

      while (b < b_end) {
        ch = text.charAt(b + 1);
        if (!isLetterOrDigit(ch)) {
          j = j_end;
          k = b;
          char c = text.charAt(k--);
          while (j >= 0 && pattern_elems[j] == Character.toLowerCase(c)) {
            j--;
            c = text.charAt(k--);
          }
          if (j < 0 && !isLetterOrDigit(c)) {
            result_offset = b - j_end;
            return true;
          }
        }
        b += shifts[hash(ch)];
      }
    }
    if (b == b_end) {
      int j = j_end;
      int k = b;
      while (j >= 0 && pattern_elems[j] == Character.toLowerCase(text.charAt(k))) {
        j--;
        k--;
      }
      if (j < 0 && (k < 0 || !isLetterOrDigit(text.charAt(k)))) {
        result_offset = b - j_end;
        return true;
      }
    }
    return false;
  }

  // Index into the shift tables: only the low byte of the character is used.
  private static final int hash(final char ch) {
    return ch & 0xff;
  }

  // Word characters are letters, digits and the underscore.
  private boolean isLetterOrDigit(final char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_';
  }

  /**
   * Calls lazy_init, which here only resets result_offset and re-sets result_length, since neither
   * pattern array nor shift table depends on this flag.
   */
  public void setMatchWholeWord(boolean match_whole_word) {
    this.match_whole_word = match_whole_word;
    lazy_init();
  }

  /**
   * lazy_init builds the pattern copy and shift table for the newly chosen mode if missing and
   * switches result_length to it; the matchers of that mode read those arrays directly.
   */
  public void setIgnoreCase(boolean ignore_case) {
    this.ignore_case = ignore_case;
    lazy_init();
  }

  /**
   * Single-match result; the matched text is copied out at construction, so later changes to a
   * StringBuffer or char array do not alter getText.
   */
  class Result implements SearchResult {

    private int offset;
    private int length;
    private String result;

    Result(final String text, int result_offset, int result_length) {
      // Rejects a negative offset and a length below 1, so a zero-length match cannot be wrapped.
      // Whether offset + length fits the text is left to substring.
      if (result_offset < 0) throw new IllegalArgumentException("Argument result_offset cannot be negative.");
      if (result_length < 1) throw new IllegalArgumentException("Argument result_length cannot be 0.");
      if (text == null) throw new IllegalArgumentException("Argument text cannot be null.");
      this.result = text.substring(result_offset, result_offset + result_length);
      this.offset = result_offset;
      this.length = result_length;
    }

    Result(final char [] text, int result_offset, int result_length) {
      if (result_offset < 0) throw new IllegalArgumentException("Argument result_offset cannot be negative.");
      if (result_length < 1) throw new IllegalArgumentException("Argument result_length cannot be 0.");
      if (text == null) throw new IllegalArgumentException("Argument text cannot be null.");
      this.result = new String(text, result_offset, result_length);
      this.offset = result_offset;
      this.length = result_length;
    }

    Result(final StringBuffer text, int result_offset, int result_length) {
      if (result_offset < 0) throw new IllegalArgumentException("Argument result_offset cannot be negative.");
      if (result_length < 1) throw new IllegalArgumentException("Argument result_length cannot be 0.");
      if (text == null) throw new IllegalArgumentException("Argument text cannot be null.");
      this.result = text.substring(result_offset, result_offset + result_length);
      this.offset = result_offset;
      this.length = result_length;
    }

    public int getOffset() {
      return offset;
    }

    public int getLength() {
      return length;
    }

    /**
     * Only group 0 exists: any positive group throws, while negative values are not rejected and
     * return the whole match.
     */
    public int getOffset(int group) {
      if (group > 0)
        throw new IllegalArgumentException("Argument group cannot be bigger than 0");
      return offset;
    }

    public int getLength(int group) {
      if (group > 0)
        throw new IllegalArgumentException("Argument group cannot be bigger than 0");
      return length;
    }

    public String getText() {
      return result;
    }

    public String getText(int group) {
      if (group > 0)
        throw new IllegalArgumentException("Argument group cannot be bigger than 0");
      return result;
    }

    /**
     * One group, the whole match, in line with the group methods above.
     */
    public int getGroups() {
      return 1;
    }

    /**
     * Returns the constant 1 whatever the match length.
     */
    public int advance() {
      return 1;
    }
  }
}
