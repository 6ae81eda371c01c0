/*
 * Static helpers for zero tests on geometry types, filling a Rect from two corners, reading
 * big-endian integers from byte arrays and packing small integers into an int or a long.
 */
package unnamed;

public class NumUtil {

	/**
	 * 判断rect是不是全为0值
	 */
	public static boolean isZero(Rect r) {
		return r.width == 0 && r.height == 0 ? true : false;
	}

	/**
	 * 判断BoundingBox是不是全为0值
	 */
	public static boolean isZeroRect(BoundingBox b) {
		return b.maxLongitude - b.minLongitude == 0
				&& b.maxLatitude - b.minLatitude == 0 ? true : false;
	}

	/**
	 * 判断Size是不是全为0值
	 */
	public static boolean isZeroSize(Size s) {
		return s.width == 0 && s.height == 0 ? true : false;
	}

	/**
	 * 设置Rect参数
	 * 
	 * @param r
	 *            目标rect
	 * @param x1
	 *            left
	 * @param y1
	 *            top
	 * @param x2
	 *            right
	 * @param y2
	 *            bottom
	 */
	public static void setRect(Rect r, int x1, int y1, int x2, int y2) {
		// Stores the corner difference as size, so x1=10 and x2=30 give width 20.
		r.left = x1;
		r.top = y1;
		r.width = x2 - x1;
		r.height = y2 - y1;
	}

	/**
	 * 合并成一个int
	 * 
	 * @param v1
	 *            高位
	 * @param v2
	 *            中间位
	 * @param v3
	 *            低位
	 */
	public static int packKey(int v1, int v2, int v3) {
		// Places v1 from bit 16, v2 from bit 8 and v3 at bit 0 with OR, so the fields stay apart
		// only while v2 and v3 fit in 8 bits. packKey(1,2,3) = 0x010203 = 66051.
		return ((v1 << 16)) | (((short) v2 << 8)) | (v3);
	}

	/**
	 * 从bs的index位置读取整型
	 */
	public static int readInt(byte[] bs, int index) {
		// Big-endian; each mask drops the sign extension of the byte. Bytes 00 00 01 02 give 258.
		return ((bs[index] << 24) & 0xFF000000)
				| ((bs[index + 1] << 16) & 0xFF0000)
				| ((bs[index + 2] << 8) & 0xFF00) | (bs[index + 3] & 0xFF);
	}

	/**
	 * 从bs的index位置读取两字节整数
	 */
	public static int readShort(byte[] bs, int index) {
		// Result is unsigned, 0 to 65535.
		return ((bs[index] << 8) & 0xFF00) | (bs[index + 1] & 0xFF);
	}

	/**
	 * 从bs的index位置读取长整型
	 */
	public static long readLong(byte[] bs, int index) {
		long l = (long) bs[index] << 56;
		l &= 0xFF00000000000000L;
		l |= (long) bs[index + 1] << 48 & 0xFF000000000000L;
		l |= (long) bs[index + 2] << 40 & 0xFF0000000000L;
		l |= (long) bs[index + 3] << 32 & 0xFF00000000L;
		l |= (long) bs[index + 4] << 24 & 0xFF000000L;
		l |= (long) bs[index + 5] << 16 & 0xFF0000L;
		l |= (long) bs[index + 6] << 8 & 0xFF00L;
		l |= bs[index + 7] & 0xFFL;
		return l;
	}

	/**
	 * 把三个20位的值合并成一个long
	 */
	public static long packLong(int a, int b, int c) {
		// a takes bits 0-19, b bits 20-39 and c bits 40-59; values must fit in 20 bits, and a
		// negative a would set every high bit when widened. packLong(1,2,3) = 1 + (2<<20) +
		// (3<<40).
		long l = a;
		l |= ((long) b) << 20;
		l |= ((long) c) << 40;
		return l;
	}

	/**
	 * 把long拆成三个20位的值
	 */
	public static MiniBlock unpack(long l) {
		// Masks each 20-bit field, reversing packLong for in-range values.
		MiniBlock key = new MiniBlock();
		key.x = (int) (l & 0x0FFFFF);
		key.y = (int) ((l >> 20) & 0x0FFFFF);
		key.level = (int) ((l >> 40) & 0x0FFFFF);
		return key;
	}

}
