package unnamed;

public final class TextWrapper {
	private FontWrapper metrics;
	private int maxWidth;
	private char[] breakChars;
	private char[] ignoreChars;

	public TextWrapper(FontWrapper metrics, int maxWidth, char[] ignoreChars, char[] breakChars) {
		this.metrics = metrics;
		this.maxWidth = maxWidth;
		this.ignoreChars = ignoreChars;
		this.breakChars = breakChars;
	}
	
	/**
	 * Splits text into lines that fit maxWidth, each stored with the index where it ended. Empty
	 * text gives one empty line.
	 */
	public final ItemList wrapText(String text) {
		ItemList result = new ItemList();
		StringBuffer s = new StringBuffer();
		int cursor = 0;
		boolean focus = false;
		int len = text.length();
		char[] chars = text.toCharArray();

		for (int i = 0; i < len; i++) {
			char c = chars[i];
			int charWidth = metrics.charWidth(c);

			//Skip ignored chars, break the line on linebreak chars
			if (contains(c, ignoreChars)) {
				continue;
			} else if (contains(c, breakChars)) {
				// Break chars end the line but are not added to it.
				focus = true;
			} else {
				if (cursor + charWidth > maxWidth) {
					// Steps back so the char that doesn't fit starts the next line. With "ab cd"
					// and room for "ab c", the line becomes "ab " and "cd" starts the next line.
					i--;
					focus = true;
					
					i = backtrack(i, s, c);
				} else {
					cursor += charWidth;
					s.append(c);
					if (i == len - 1)
						focus = true;
				}
			}
			if (focus) {
				focus = false;
				cursor = 0;

				result.addItem(i, s.toString());

				s = new StringBuffer();
			}
		}
		if (text.length() == 0)
			result.addItem(0, "");
		
		return result;
	}
	
	/**
	 * Check if "c" is a word separator. if not, check if last char of "s" is.
	 * If both are NOT than backtrack to find previous word separator.
	 * 
	 * @param pos
	 *            cursor
	 * @param s
	 *            expression
	 * @param c
	 *            next char
	 */
	private int backtrack(int pos, StringBuffer s, char c) {
		int n;

		if (!isSeparator(c) && !isSeparator(s.charAt(s.length() - 1))) {
			for (n = s.length() - 1; n >= 0; n--) {
				if (isSeparator(s.charAt(n))) {
					// A separator at index 0 doesn't trigger a backtrack, so the line is cut at
					// the current char.
					if (n > 0) {
						pos -= s.length() - 1 - n;
						s.delete(n + 1, s.length());
					}
					return pos;
				}
			}
		}
		
		return pos;
	}
	
	/**
	 * @param ch character
	 * @return false for latin letters, true for any other char.
	 */
	private static boolean isSeparator(char ch) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return false;
		} else {
			return true;
		}
	}
	
	private static boolean contains(char c, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) return true;
		}
		return false;
	}
}
