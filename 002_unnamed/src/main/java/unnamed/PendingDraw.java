package unnamed;

class PendingDraw {
	int length;
	ScreenPoint2[] points;
	byte[] extra;
}
