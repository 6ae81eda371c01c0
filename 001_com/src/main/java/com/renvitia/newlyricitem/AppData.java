/*
 * Keeps the app's shared state: the skin index, the saved list of lyric names, and the player
 * screen and midlet references. It also provides text-layout, hit-test, image and file-scan
 * helpers. The skin index and the names are stored together in record 1 of one record store.
 * Loading happens once, in the static initializer. Saving happens through saveLyricNames, so
 * changing the skin index only persists when the names are saved as well. loadImage builds every
 * skin image path from the current skin index.
 */
package com.renvitia.newlyricitem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.RmsStore;
import unnamed.FontWrapper;

public final class AppData {
	
	private static Vector lyricNames;
	
	public static PlayerScreen playerScreen;
	
	/**
	 * Static initializers run in text order, so this store and the font wrapper exist before the
	 * static block below reads record 1.
	 */
	private static RmsStore recordStore = new RmsStore("LyricItemRms");
	
	private static FontWrapper metrics = new FontWrapper(Styles.defaultFont);

	private static int skinIndex;
	
	public static MidletEX midlet;

	static {
		// This default stays only if the stored record is too short to hold an int.
		skinIndex = 0;
		lyricNames = loadLyricNames(recordStore.read(1));
	}
	
	public static Vector getLyricNames() {
		return lyricNames;
	}
	
	/**
	 * Record layout: int skin index, int count, then count UTF strings. If the data is short or
	 * corrupt, the exception is swallowed. The names read so far are returned, and the skin index
	 * may already have been overwritten.
	 */
	private static Vector loadLyricNames(byte[] data) {

		Vector list = new Vector();

		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);

		try {
			skinIndex = dataIn.readInt();
			int count = dataIn.readInt();
			for (int i = 0; i < count; i++) {
				list.addElement(dataIn.readUTF());
			}

			dataIn.close();
			byteIn.close();

			return list;
		} catch (Exception ex) {
		}

		return list;
	}
	
	/**
	 * The current skin index is written in front of the names, so this call also persists the skin
	 * choice.
	 */
	public static void saveLyricNames(Vector names) {
		recordStore.write(1, serializeLyricNames(names));
	}
	
	/**
	 * Produces the layout loadLyricNames expects. Each element is stored through toString(). On an
	 * IO failure the result stays null.
	 */
	private static byte[] serializeLyricNames(Vector list) {

		byte[] bytes = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);

		try {
			dataOut.writeInt(skinIndex);
			dataOut.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				dataOut.writeUTF(list.elementAt(i).toString());
			}

			bytes = byteOut.toByteArray();

			dataOut.close();
			byteOut.close();

			return bytes;
		} catch (Exception ex) {
		}

		return bytes;
	}
	
	/**
	 * Any index at or past the end of str wraps to 0. For example, i=5 with "abc" gives 0.
	 * Negative values pass through unchanged.
	 */
	public static int clampIndex(int i, String str) {
		if (i >= str.length()) {
			i = 0;
		}
		return i;
	}
	
	/**
	 * Splits text from offset into lines no wider than width, measuring one character at a time.
	 * Example with width 10 and 4-pixel characters, "abcde": "ab" is cut at c, "cd" is cut at e,
	 * and the last character is emitted as "e". An empty remainder yields an empty Vector.
	 */
	public static Vector wrapText(String text, int offset, int width, Font font) {
		
		text = text.substring(offset);

		int currentWidth = 0;
		int last = 0;

		Vector list = new Vector();

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int charWidth = font.charWidth(c);
			if ((currentWidth + charWidth) <= width) {
				currentWidth += charWidth;
			} else {
				currentWidth = 0;
				list.addElement(text.substring(last, i));
				last = i;
				// step back so this character starts the next line
				i--;
			}

			// After a break, i has stepped back, so the tail is added only once the last character
			// has been re-measured on the new line.
			if (i == text.length() - 1) {
				list.addElement(text.substring(last));
			}
		}

		return list;
	}
	
	public static int centerX(Image image, int width) {
		return (width - image.getWidth()) / 2;
	}
	
	public static int centerText(String text, Font font, int width) {
		return (width - font.stringWidth(text)) / 2;
	}
	
	public static void quitMidlet() {
		try {
			midlet.quit(true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns text unchanged when it fits maxWidth in the default font. Otherwise it drops the
	 * first maxLines characters and returns only the first wrapped line of the rest, using the
	 * same loop as wrapText. A maxWidth of 0 gives "".
	 */
	public static String trimText(String text, int maxLines, int maxWidth) {
		if (maxWidth == 0) {
			return "";
		}

		if (metrics.stringWidth(text) > maxWidth) {

			text = text.substring(maxLines);

			int lineWidth = 0;
			int last = 0;

			Vector list = new Vector();

			// An empty remainder still yields one element, so elementAt(0) below has something to
			// return.
			if (text.length() == 0) {
				list.addElement(text);
			}

			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				int charWidth = metrics.charWidth(c);
				if ((lineWidth + charWidth) <= maxWidth) {
					lineWidth += charWidth;
				} else {
					lineWidth = 0;
					list.addElement(text.substring(last, i));
					last = i;
					// step back so this character starts the next line
					i--;
				}

				if (i == text.length() - 1) {
					list.addElement(text.substring(last));
				}
			}

			return list.elementAt(0).toString();
		}

		return text;
	}

	public static String getFileName(String path) {
		int i = path.lastIndexOf('/');
		if (i >= 0) {
			return path.substring(i + 1);
		}
		return path;
	}
	
	/**
	 * Bounds are {left, top, right, bottom}, and all four edges count as inside.
	 */
	public static boolean isInside(int x, int y, int[] bounds) {
		if (x >= bounds[0] && x <= bounds[2]
			&& y >= bounds[1] && y <= bounds[3]) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rounds a positive quotient up. For example, ceilDiv(7, 3) is 2 + 1 = 3, and ceilDiv(6, 3) is
	 * 2.
	 */
	public static int ceilDiv(int v, int div) {
		return v / div + (v % div > 0 ? 1 : 0);
	}

	public static void setFrames(OffsetImage image, Image on, Image off, boolean condition) {
		if (condition) {
			image.setImage(on);
		} else {
			image.setImage(off);
		}
	}
	
	public static Image loadImage(String url) {
		// Example: with skin index 2, "/skin/skinch4.png" loads "/res/2/skin/skinch4.png".
		return ImageLoader.load("/res/" + skinIndex + url);
	}
	
	public static int getSkinIndex() {
		return skinIndex;
	}
	
	public static void setSkinIndex(int index) {
		skinIndex = index;
	}
	
	public static Image loadSkinImage(String name, int x, int y, int width, int height) {
		return ImageLoader.crop(loadImage(name), x, y, width, height);
	}
	
	/**
	 * Walks the tree depth first, reporting each non-directory URL to the listener. Child names
	 * are appended directly to url, which relies on FileConnection.list() giving directory entries
	 * with a trailing slash. Any exception ends the scan of that branch silently.
	 */
	public static void scanFiles(String url, FileListener listener) {
		try {
			FileConnection fc = (FileConnection) Connector.open(url);
			if (fc.isDirectory()) {
				Enumeration e = fc.list();
				while (e.hasMoreElements()) {
					String fileName = e.nextElement().toString();
					scanFiles(url + fileName, listener);
				}
			} else {
				listener.onFileFound(url);
			}
			fc.close();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns the text after the last dot, upper-cased: "a.lrc" gives "LRC". With no dot it
	 * returns "".
	 */
	public static String getExtension(String fileName) {
		int i = fileName.lastIndexOf('.');
		if (i >= 0) {
			return fileName.substring(i + 1).toUpperCase();
		}
		return "";
	}
	
	/**
	 * Skin 0 has its own value, and every other index shares one.
	 */
	public static int getPrimaryColor() {
		int result;
		switch (skinIndex) {
			case 0:
				result = 9557759;
				break;
			case 1:
				result = 16777215;
				break;
			case 2:
				result = 16777215;
				break;
			default:
				result = 16777215;
				break;
		}
		return result;
	}
	
	public static int getSecondaryColor() {
		int result;
		switch (skinIndex) {
			case 0:
				result = 16777215;
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}
}
