/*
 * Static string helpers for splitting, wrapping to a font width, decoding bytes, reading UTF-16
 * name fields from streams and converting between half-width and full-width characters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class StringUtil {
	/**
	 * Pieces before each delimiter are trimmed but the final piece is not: "a , b" on ',' gives
	 * "a" and " b". A trailing delimiter adds no empty last piece, and null input returns null.
	 */
	public static String[] split(String str, char deli) {
		if (str == null) {
			return null;
		}
		char clist[] = str.toCharArray();
		// 预分配空间
		int initLen = (clist.length / 10) > 5 ? (clist.length / 10) : 5;
		Vector tmp = new Vector(initLen);
		int tmpstart = 0;
		for (int i = 0; i < clist.length; i++) {
			if (clist[i] == deli) {
				String sub = new String(clist, tmpstart, i - tmpstart).trim();
				tmp.addElement(sub);
				tmpstart = i + 1;
			}
		}
		if (tmpstart != clist.length) {
			String sub = new String(clist, tmpstart, clist.length - tmpstart);
			tmp.addElement(sub);
		}
		clist = null;
		String[] ret = new String[tmp.size()];
		tmp.copyInto(ret);
		tmp = null;
		return ret;
	}

	/**
	 * A line closes when its width plus the next character's width reaches the space left. Only
	 * the first line is shortened by startPosition, which then resets to 0.
	 */
	public static String[] wrap(Font font, String str, int startPosition, int screenWidth) {
		int I = 0;
		int width = 0;
		StringBuffer buf = new StringBuffer(100);
		Vector vec = new Vector(1);
		char[] charArray = null;
		if (font == null) {
			font = Font.getDefaultFont();
		}
		charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			I = 0;
			width += font.charWidth(charArray[i]);
			buf.append(charArray[i]);
			if (i < charArray.length - 1) {
				I = font.charWidth(charArray[i + 1]);
			}
			if (width + I >= screenWidth - startPosition) {
				vec.addElement(buf.toString());
				buf = null;
				buf = new StringBuffer(100);
				width = 0;
				startPosition = 0;
			} else {
				// The final character is added here only when the branch above did not already
				// close the line.
				if (i == charArray.length - 1) {
					vec.addElement(buf.toString());
				}
			}
		}
		String[] tmp = new String[vec.size()];
		vec.copyInto(tmp);
		vec = null;
		charArray = null;
		buf = null;
		return tmp;
	}

	public static String decode(byte bData[], int offset, int dataLen, String charSet) {
		if (bData == null) {
			throw new IllegalArgumentException("Parameter may not be null");
		}
		if (charSet == null || charSet.length() == 0) {
			throw new IllegalArgumentException("charset may not be null or empty");
		}
		try {
			return new String(bData, offset, dataLen, charSet);
		} catch (UnsupportedEncodingException e) {
		}
		// If the charset is not supported, the platform default encoding is used.
		return new String(bData, offset, dataLen);
	}

	public static String readString(DataInputStream stream, int length) {
		// All length bytes are read, even past the terminator. If an IOException occurs it is
		// printed, and unread bytes stay zero.
		byte[] buffer = new byte[length]; // 名字字段长度1024
		try {
			stream.readFully(buffer, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuffer nameBuffer = new StringBuffer();
		for (int i = 0; i < length; i += 2) {
			// Adding 256 and taking mod 256 turns the signed byte into 0 to 255; the pairs are
			// big-endian UTF-16, and a 0x0000 pair ends the name.
			int first = (buffer[i] + 256) % 256;
			int second = (buffer[i + 1] + 256) % 256;
			char name = (char) ((first << 8) | second);
			if (buffer[i] == 0 && buffer[i + 1] == 0)
				break;
			nameBuffer.append(name);
		}
		return nameBuffer.toString();
	}

	public static String readNamedString(DataInputStream stream, int length) {
		String name = readString(stream, length);
		// 给名称为空的元素一个默认的名字
		if (name == null || name.length() <= 1) {
			name = "无名路";
		}
		return name;
	}

	public static String replace(String entry, String oldStr, String newStr) {
		if (entry == null || oldStr == null || newStr == null) {
			throw new IllegalArgumentException("formatMark error params cause.");
		}
		int where = 0;
		where = entry.indexOf(oldStr);
		// 没找到要替换的模式
		if (where == -1)
			return entry;
		StringBuffer buf = new StringBuffer(entry.substring(0, where));
		buf.append(newStr);
		buf.append(entry.substring(where + oldStr.length()));
		return buf.toString();
	}

	// 只处理英文半角字母和数字到全角的映射
	public static final char[] fromChars(char[] buffer) {
		// The array is changed in place and returned: ASCII digits and letters become their
		// full-width forms, so 'A' becomes U+FF21.
		for (int i = 0; i < buffer.length; i++) {
			if ((buffer[i] >= '0' && buffer[i] <= '9')) {
				buffer[i] = (char) (0xFF10 + (buffer[i] - '0'));
			} else if (buffer[i] >= 'A' && buffer[i] <= 'Z') {
				buffer[i] = (char) (0xFF21 + (buffer[i] - 'A'));
			} else if (buffer[i] >= 'a' && buffer[i] <= 'z') {
				buffer[i] = (char) (0xFF41 + (buffer[i] - 'a'));
			}
		}
		return buffer;
	}

	public static final String cleanInput(String src) {
		char[] buffer = src.toCharArray();
		for (int i = 0; i < buffer.length; i++) {
			// Replaces the full-width ideographic space with an ASCII space.
			if (buffer[i] == '　') {
				buffer[i] = ' ';
			}
		}
		return String.valueOf(buffer);
	}

	public static final String encodeInput(String src) {
		char[] buffer = src.toCharArray();
		for (int i = 0; i < buffer.length; i++) {
			if (buffer[i] == ';') {
				// Replaces ';' with the full-width semicolon.
				buffer[i] = '；';
			}
		}
		return String.valueOf(buffer);
	}

	private final static String escapeXmlChar(String src) {
		String dest = src;
		if (src.equals(">")) {
			dest = "&gt;";
		} else if (src.equals("<")) {
			dest = "&lt;";
		} else if (src.equals("\"")) {
			dest = "&quot;";
		} else if (src.equals("'")) {
			dest = "&apos;";
		} else if (src.equals("&")) {
			dest = "&amp;";
		}
		return dest;
	}

	public static String escape(String src) {
		char[] buffer2 = src.toCharArray();
		StringBuffer buffer = new StringBuffer(50);
		for (int i = 0; i < buffer2.length; i++) {
			// Each character passes through escapeXmlChar, which maps the five XML special
			// characters to entities and leaves others unchanged.
			buffer.append(escapeXmlChar(String.valueOf(buffer2[i])));
		}
		return buffer.toString();
	}

	/**
	 * 将可见全角字符转换为半角字符<br>
	 * 
	 * @param str
	 *            需要替换的字符<br>
	 * @return 返回准换后的字符串
	 */
	public static String toHalfWidth(String str) {
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {// 全角空格
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

}
