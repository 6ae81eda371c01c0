/*
 * Parses LRC lyric text into timed lines kept in ascending time order, plus a table of name:value
 * tags, and keeps a playback cursor over those lines. parse wraps the text into rows and reads
 * bracket tags from each row. It hands each row's timestamps and text to addLines, which inserts
 * them in order. seek sets the two indices that currentLine and lineAt read, so it must run after
 * parse before those give meaningful text.
 */
package com.renvitia.newlyricitem;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import unnamed.FontWrapper;
import unnamed.ItemList;
import unnamed.TextWrapper;

public final class LyricParser {
    private Vector lines = new Vector();
    private Hashtable tags = new Hashtable();
    /**
     * Both indices are set by seek and start at 0. currentIndex is the line now playing and
     * nextIndex the line after it.
     */
    private int currentIndex;
    private int nextIndex;

    // 使用文本包装器对LRC歌词进行分行
    public final void parse(String text) {
        // Each parse starts from empty lines and tags, so parsing a second file does not mix with
        // the first.
        clear();
        FontWrapper font = new FontWrapper(Font.getDefaultFont());
        ItemList textItems = (new TextWrapper(font, 0x1e8480, new char[]{'\r'}, new char[]{'\n'}))
                .wrapText(text);
        // 解析每行歌词
        for (int index = 0; index < textItems.size(); index++) {
            String line = textItems.getItem(index);
            int tagStart = 0;
            Vector timestamps = new Vector();
            // Reads bracket tags anywhere in the row. tagStart moves to each closing bracket so
            // the next search begins after it, and the loop ends when no further [..] pair is
            // found. Example: "[01:02.03][02:00.00]Hi" yields timestamps 6203 and 12000 with the
            // text "Hi".
            while (true) {
                int tagEnd = line.indexOf("[", tagStart);
                int bracketEnd = line.indexOf("]", tagEnd);
                if (tagEnd >= 0 && bracketEnd >= 0 && bracketEnd > tagEnd) {
                    String tagContent = line.substring(tagEnd + 1, bracketEnd);
                    long timestamp = parseTime(tagContent);
                    // tagStart is advanced before the time check, so the lyric text always begins
                    // after the last tag that was read, timed or not.
                    tagStart = bracketEnd;
                    if (timestamp >= 0L) {
                        timestamps.addElement(new Long(timestamp));
                    } else {
                        // 非时间标签，按“名称:值”保存
                        String tagText = tagContent;
                        int separatorIndex = tagText.indexOf(':');
                        try {
                            // A tag with no colon gives separatorIndex -1, so substring throws and
                            // the tag is dropped by the catch. For "ar:Name" the tag is stored as
                            // "ar" mapped to "Name".
                            if (tagText.length() > separatorIndex) {
                                String tagName = tagText.substring(0, separatorIndex);
                                String tagValue = tagText.substring(separatorIndex + 1);
                                // 将歌词标签加入到标签集合
                                tags.put(tagName, tagValue);
                            }
                        } catch (Exception ignored) {
                        }
                        // A non-time tag ends the scan of this row. Any timestamps collected
                        // before it are still kept.
                        break;
                    }
                } else {
                    break;
                }
            }
            // Rows with no time tag add no lyric lines.
            if (timestamps.size() > 0)
                addLines(timestamps, line.substring(tagStart + 1));
        }
    }

    /**
     * For each timestamp, the new line goes before the first existing line it isBefore, or at the
     * end if there is none. This keeps lines in time order, at a cost of a linear scan per
     * timestamp.
     */
    private void addLines(Vector timestamps, String lyricText) {
        int index = 0;
        while (index < timestamps.size()) {
            long timestamp = ((Long) timestamps.elementAt(index)).longValue();
            LyricLine lyricLine = new LyricLine(timestamp, lyricText);
            int linePos = 0;
            do {
                if (linePos >= lines.size()) {
                    // 追加歌词行
                    lines.addElement(lyricLine);
                    break;
                }
                LyricLine currentLine = (LyricLine) lines.elementAt(linePos);
                if (lyricLine.isBefore(LyricLine.getTime(currentLine))) {
                    // 插入歌词行
                    lines.insertElementAt(lyricLine, linePos);
                    break;
                }
                linePos++;
            }
            while (true);
            index++;
        }
    }

    /**
     * Accepts only the exact 8-character form mm:ss.xx and returns hundredths of a second. For
     * example, "01:02.03" gives 1*6000 + 2*100 + 3 = 6203. Any other shape, or non-digits, returns
     * -1, which parse treats as a name:value tag.
     */
    private static long parseTime(String tag) {
        if (tag.length() == 8 && tag.charAt(2) == ':' && tag.charAt(5) == '.') {
            try {
                int minutes = Integer.parseInt(tag.substring(0, 2), 10);
                int seconds = Integer.parseInt(tag.substring(3, 5), 10);
                int hundredths = Integer.parseInt(tag.substring(6, 8), 10);
                return (long) (minutes * 60 * 100 + seconds * 100 + hundredths);
            } catch (Exception ignored) {
            }
        }
        return -1L;
    }

    /**
     * Finds the first line that is not before the position and makes it next, with the line just
     * ahead of it as current. Before the first line, current becomes 10000000, so currentLine
     * returns "". Past the last line, next becomes 1000000, so lineAt returns "".
     */
    public final void seek(long seekPosition) {
        for (int index = 0; index < lines.size(); index++) {
            LyricLine lyricLine = (LyricLine) lines.elementAt(index);
            if (!lyricLine.isBefore(seekPosition)) {
                if (index > 0) {
                    currentIndex = index - 1;
                } else {
                    currentIndex = 10000000;
                }
                nextIndex = index;
                return;
            }
        }
        currentIndex = lines.size() - 1;
        nextIndex = 1000000;
    }

    public final String currentLine() {
        // An out-of-range index, including the large value that seek sets before the first line,
        // gives an empty string.
        if (currentIndex < lines.size()) {
            LyricLine lyricLine = (LyricLine) lines.elementAt(currentIndex);
            return LyricLine.getText(lyricLine);
        }
        return "";
    }

    public final String lineAt(int index) {
        // index is an offset from the next line, so 0 gives the upcoming line, 1 the one after it,
        // and so on.
        if (nextIndex + index < lines.size()) {
            LyricLine lyricLine = (LyricLine) lines.elementAt(nextIndex + index);
            return LyricLine.getText(lyricLine);
        }
        return "";
    }

    public final int lineCount() {
        return lines.size();
    }

    public final void clear() {
        lines = null;
        lines = new Vector();
        tags = null;
        tags = new Hashtable();
    }

    public final String getTag(String tagName) {
        // Missing tags read as an empty string rather than null.
        return tags.containsKey(tagName) ? (String) tags.get(tagName) : "";
    }
}
