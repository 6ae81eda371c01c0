/*
 * Caches location strings in a shared static table keyed by coarse grid cell, so lookups for
 * nearby coordinates hit the same entry. The store methods decode a formatted coordinate with
 * Codec.decode and use its first two values as x and y. They then go through put, which bounds the
 * table size. One entry is seeded when the class loads.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class Cache {
	private static Hashtable cache = new Hashtable(10);

	static {
		storeValue("9f11c774533e", "北京,北京,北京市建国门");
	}

	/**
	 * 获取一个格子的位置数据
	 * 
	 * @param x
	 *            格子坐标x
	 * @param y
	 *            格子坐标y
	 * @return String 定位字符串
	 */
	public static String lookup(int x, int y) {
		String k;
		String v = null;
		// Coordinates are truncated to tens, so (123, 457) and (129, 450) both read key "12;45"; a
		// cell never stored returns null.
		k = key(x, y);
		if (cache.containsKey(k)) {
			v = (String) cache.get(k);
		}
		return v;
	}

	/**
	 * 存储位置信息
	 * 
	 * @param num
	 *            格式化坐标
	 * @param city
	 *            城市
	 * @param district
	 *            区县
	 * @param street
	 *            街道
	 */
	public static void store(String num, String city, String district,
			String street) {
		storeWithName(num, null, city, district, street);
	}

	public static void storeWithName(String num, String name, String city,
			String district, String street) {
		// A null or empty city stores nothing.
		if (city == null || "".equals(city)) {
			return;
		}
		int[] nums = Codec.decode(num);
		StringBuffer s = new StringBuffer();
		if (name == null) {
			name = AppState.getCity();
		}
		s.append(name);
		s.append(',');
		s.append(city);
		s.append(',');

		if (district != null) {
			s.append(district);
		}
		s.append(',');
		if (street != null) {
			s.append(street);
		}
		// The value is "name,city,district,street"; a null district or street leaves its slot
		// empty, as in "A,B,,".
		put(nums[0], nums[1], s.toString());
	}

	private static void put(int x, int y, String v) {
		String k;
		// Once more than 80 entries exist, one key is dropped before adding, so the table never
		// holds more than 81 entries; the dropped key is whichever the enumeration yields first,
		// not necessarily the oldest.
		if (cache.size() > 80) {
			Enumeration en = cache.keys();
			if (en.hasMoreElements()) {
				k = (String) en.nextElement();
				cache.remove(k);
			}
		}
		k = key(x, y);
		cache.put(k, v);
	}

	public static void storeValue(String num, String v) {
		int[] nums = Codec.decode(num);
		put(nums[0], nums[1], v);
	}

	private static String key(int x, int y) {
		StringBuffer s = new StringBuffer();
		s.append(x / 10);
		s.append(';');
		s.append(y / 10);
		return s.toString();
	}
}
