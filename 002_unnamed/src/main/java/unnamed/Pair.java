package unnamed;

/**
 * 键值对.
 */
class Pair {

	/**
	 * 键.
	 */
	public String first;

	/**
	 * 值.
	 */
	public String second;

	/**
	 * 构造函数.
	 * 
	 * @param first
	 *            键.
	 * @param second
	 *            值.
	 */
	public Pair(final String first, final String second) {
		// References are stored as given; either may be null.
		this.first = first;
		this.second = second;
	}

}
