package unnamed;

class PendingDraw {
	int count;
	ScreenPoint2[] tiles;
	byte[] payload;
}
