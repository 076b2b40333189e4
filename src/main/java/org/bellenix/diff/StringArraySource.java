package org.bellenix.diff;

import java.util.ArrayList;

/**
 * Holds both sides as lists of lines. Subclasses fill them through appendFirst and appendSecond
 * from load(), and getFirst and getSecond index them from 0.
 */
public abstract class StringArraySource implements DiffSource {

	private ArrayList firstList = new ArrayList();
	private ArrayList secondList = new ArrayList();

	private boolean ignore_white_space;
	private boolean ignore_case;
	private boolean trim_strings;

	/**
	 * Line ranges for subclasses to apply: from is the first 1-based line kept, to is one past the
	 * last line, and -1 means no end.
	 */
	protected int _first_from;
	protected int _first_to;
	protected int _second_from;
	protected int _second_to;
	
	public StringArraySource(int first_from, int first_to, int second_from, int second_to) {
		_first_from = first_from;
		_first_to = first_to;
		_second_from = second_from;
		_second_to = second_to;
	}
	public final String getFirst(int index) {
		return (String) firstList.get(index);
	}

	public final String getSecond(int index) {
		return (String) secondList.get(index);
	}

	protected final void appendFirst(String s) {
		firstList.add(s);
	}

	protected final void appendSecond(String s) {
		secondList.add(s);
	}

	/**
	 * Load the strings from sources into the internal arrays.
	 */
	protected abstract void load() throws DiffException;

	/**
	 * Clears both lists first so a repeated load does not duplicate lines. The options are read
	 * again before load() so each load uses the current settings.
	 */
	public final void loadStrings() throws DiffException {
		firstList.clear();
		secondList.clear();
		ignore_white_space = "true".equals(DiffOptions.getInstance().getProperty("ignoreWhite"));
		trim_strings = "true".equals(DiffOptions.getInstance().getProperty("trim"));
		ignore_case = "true".equals(DiffOptions.getInstance().getProperty("ignoreCase"));
		load();
	}

	/**
	 * Delete the memory aquired by strings.
	 */
	public void release() {
		firstList.clear();
		secondList.clear();
		
	}

	/**
	 * @return True if white space changes should be ignored.
	 */
	public final boolean isIgnoreWhiteSpace() {
		return ignore_white_space;
	}

	public final void setIgnoreWhiteSpace(boolean ignoreWhiteSpace) {
		this.ignore_white_space = ignoreWhiteSpace;
	}

	/**
	 * @return True if lines should have whitespace trimmed.
	 */
	public final boolean isTrim() {
		return trim_strings;
	}

	public final void setTrim(boolean trim) {
		this.trim_strings = trim;
	}

	/**
	 * @return The number of lines in the first source.
	 */
	public final int firstSize() {
		return firstList.size();
	}

	/**
	 * @return The number of lines in the second source.
	 */
	public final int secondSize() {
		return secondList.size();
	}

	/**
	 * Comparison method of two strings in the internal lists.
	 */
	public boolean equals(int first, int second) {

		String firstString = (String) firstList.get(first);
		String secondString = (String) secondList.get(second);

		// Ignoring white space takes precedence: this branch always returns, so trim never
		// applies, though case folding still does. For example, "a b " equals "ab", and with
		// ignore case "A B" equals "ab".
		if (ignore_white_space) {
			// Indexes start at -1 and the characters at a space, so each skip loop first moves to
			// index 0. An empty line ends with a space, which makes it equal to a line that is all
			// white space.
			int f_i = -1;
			int s_i = -1;
			int f_end = firstString.length() - 1;
			int s_end = secondString.length() - 1;
			while (true) {
				char f_ch = ' ';
				char s_ch = ' ';
				for (; f_i < f_end && Character.isWhitespace(f_ch); f_ch = firstString.charAt(++f_i))
					;
				for (; s_i < s_end && Character.isWhitespace(s_ch); s_ch = secondString.charAt(++s_i))
					;
				if (this.ignore_case) {
					f_ch = Character.toLowerCase(f_ch);
					s_ch = Character.toLowerCase(s_ch);
				}
				// At both ends only the last characters are left to compare; if both are white
				// space, the lines are equal.
				if (f_i == f_end && s_i == s_end) {
					if (f_ch == s_ch)
						return true;
					return Character.isWhitespace(f_ch) && Character.isWhitespace(s_ch);
				}
				if (f_ch != s_ch)
					return false;
			}
		}

		// Trim whitespace from the compared lines
		if (this.trim_strings) {
			firstString = firstString.trim();
			secondString = secondString.trim();
		}

		if (this.ignore_case) {
			return firstString.equalsIgnoreCase(secondString);
		} else {
			return firstString.equals(secondString);
		}
	}
}
