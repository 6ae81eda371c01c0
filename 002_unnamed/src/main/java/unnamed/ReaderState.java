package unnamed;

class ReaderState {

	int offset;
	int limit;
	int position;
	byte mode;
	byte status;
	ScreenPoint2 table;
	int depth;
	int mark;
	byte[] data;
	int checksum;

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
		table = new ScreenPoint2();
		depth = 0;
		mark = 0;
		data = null;
		checksum = 0;
	}
}
