/*
 * Mirrors AppData's isInside and ceilDiv helpers and keeps a one-flag agreement record. hasAgreed
 * opens a store named after the given prefix and reads a boolean from record 1. saveAgreed writes
 * true into that same store, so it needs hasAgreed to have run first to create agreementStore.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;

public final class Util {

	public static FontWrapper cache = new FontWrapper(Font.getDefaultFont());
	
	private static Font font = Font.getDefaultFont();
	
	private static RmsStore agreementStore;
	
	private static int version = 1;
	
	public static boolean isInside(int x, int y, int[] bounds) {
		if (x >= bounds[0] && x <= bounds[2]
			&& y >= bounds[1] && y <= bounds[3]) {
			return true;
		}
		return false;
	}
	
	public static int ceilDiv(int v, int div) {
		return v / div + (v % div > 0 ? 1 : 0);
	}
	
	public static boolean hasAgreed(String name) {
		agreementStore = new RmsStore(name + "AgreementRms");
		// A missing, empty or unreadable record leaves this false, so the agreement counts as not
		// yet given.
		boolean agreed = false;
		ByteArrayInputStream byteIn = new ByteArrayInputStream(agreementStore.read(version));
		DataInputStream dataIn = new DataInputStream(byteIn);
		try {
			agreed = dataIn.readBoolean();
			dataIn.close();
			byteIn.close();
		} catch (Exception ex) {
		}
		return agreed;
	}

	public static void saveAgreed() {
		byte[] bytes = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		try {
			dataOut.writeBoolean(true);
			bytes = byteOut.toByteArray();
			dataOut.close();
			byteOut.close();
		} catch (Exception ex) {
		}
		agreementStore.write(version, bytes);
	}
}
