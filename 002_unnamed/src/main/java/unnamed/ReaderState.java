/*
 * Mutable position and buffer state; reset zeroes or nulls every field and allocates a fresh
 * MapPoint.
 */
package unnamed;

class ReaderState {

	int offset;
	int limit;
	int position;
	byte mode;
	byte status;
	MapPoint table;
	int depth;
	int mark;
	byte[] data;
	int checksum;

	/**
	 * Delegates to reset, so new and reused instances start identically.
	 */
	ReaderState() {
		reset();
	}

	void reset() {
		offset = 0;
		offset = 0;
		limit = 0;
		position = 0;
		mode = 0;
		status = 0;
		table = new MapPoint();
		depth = 0;
		mark = 0;
		data = null;
		checksum = 0;
	}
}
