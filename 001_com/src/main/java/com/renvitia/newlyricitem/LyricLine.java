package com.renvitia.newlyricitem;

/**
 * Holds one lyric line and its timestamp. isBefore is true when the line's time is at or before
 * the given time, with equal times included.
 */
final class LyricLine {
	
	private String text;
	
	private long time;
	
	public LyricLine(long time, String text) {
		this.time = time;
		this.text = text;
	}
	
	public final boolean isBefore(long time) {
		if (this.time <= time) {
			return true;
		}
		return false;
	}

	static long getTime(LyricLine line) {
		return line.time;
	}
	
	static String getText(LyricLine line) {
		return line.text;
	}
}
