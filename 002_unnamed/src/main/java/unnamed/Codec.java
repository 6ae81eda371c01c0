/*
 * Packs two integers into a 12-character hex string and back, scrambling character order with a
 * fixed permutation. encode writes high then low as six hex digits each and reorders them through
 * prm. decode undoes the reorder, parses both halves and returns {low, high}.
 */
package unnamed;

public class Codec {
	private final static byte prmr[] = {4, 1, 9, 5, 3, 10, 7, 8, 11, // 9列
			0, 2, 6// 3列
	};
	/**
	 * Position permutation shared by perm and permr; each index 0 to 11 appears exactly once, so
	 * the two loops are exact inverses.
	 */
	private final static byte prm[] = {7, 4, 6, 8, 1, 9, 5, 3, 10, 11, 0, 2};

	public Codec() {
	}

	public static String encode(int low, int high) {
		// Pairs with the check in decode: low 10000123 is stored as 123, and decoding 123, which
		// is below 5000000, restores 10000123.
		if (low > 10000000) {
			low = low - 10000000;
		}
		char ten[] = { '0', '0', '0', '0', '0', '0'};
		char temp[] = Integer.toHexString(low).toCharArray();
		// Each value must fit in six hex digits after adjustment, at most 16777215, or this copy
		// overruns the array.
		System.arraycopy(temp, 0, ten, 0, temp.length);
		// Right-justifies the digits: 123 gives "7b", copied as "7b0000", then shifted by move 4
		// to "00007b".
		if (temp.length < 6) {
			int move = 6 - temp.length;
			for (int i = 4; i >= 0; i--) {

				if (i - move + 1 >= 0)
					ten[i + 1] = ten[i - move + 1];
				else {
					ten[i + 1] = '0';
				}
				if (i < move) {
					ten[i] = '0';
				}

			}
		}
		char hhex[] = { '0', '0', '0', '0', '0', '0'};
		temp = Integer.toHexString(high).toCharArray();
		System.arraycopy(temp, 0, hhex, 0, temp.length);
		if (temp.length < 6) {
			int move = 6 - temp.length;
			for (int i = 4; i >= 0; i--) {

				if (i - move + 1 >= 0)
					hhex[i + 1] = hhex[i - move + 1];
				else {
					hhex[i + 1] = '0';
				}
				if (i < move) {
					hhex[i] = '0';
				}

			}
		}
		char total[] = new char[12];
		System.arraycopy(hhex, 0, total, 0, hhex.length);
		System.arraycopy(ten, 0, total, 6, ten.length);
		char[] tmp = new char[12];
		permr(total, tmp);
		return String.valueOf(tmp);
	}

	public static int[] decode(String s) {
		if (s.length() != 12) {
			throw new IllegalArgumentException("\u589e\u5f3a\u578bi\u7f16\u7801\u53c2\u6570\u9519\u8bef..." + s);
		}
		int datas[] = new int[2];
		char datac[] = s.toCharArray();
		char trand[] = { '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
				'0'};
		perm(datac, trand);
		char dataa[] = new char[6];
		char datab[] = new char[6];
		System.arraycopy(trand, 0, dataa, 0, 6);
		// parseInt throws NumberFormatException if any character is not a hex digit.
		datas[1] = Integer.parseInt(String.valueOf(dataa), 16);
		System.arraycopy(trand, 6, datab, 0, 6);
		datas[0] = Integer.parseInt(String.valueOf(datab), 16);

		if (datas[0] < 5000000) {
			datas[0] = datas[0] + 10000000;
		}
		return datas;
	}

	/**
	 * Scatters each src[i] to dst[prm[i]], undoing permr.
	 */
	private static void perm(char src[], char dst[]) {
		for (int i = 0; i < 12; i++)
			dst[prm[i]] = src[i];
	}

	/**
	 * Gathers dst[i] from src[prm[i]]; for example, dst[0] takes src[7].
	 */
	private static void permr(char src[], char dst[]) {
		for (int i = 0; i < 12; i++)
			dst[i] = src[prm[i]];
	}
}
