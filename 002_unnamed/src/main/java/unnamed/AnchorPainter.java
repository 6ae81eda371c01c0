/*
 * Computes into shape the rectangle of a given size placed around an anchor point. Codes 0 to 7 go
 * round the point, and any other code centres the rectangle on it; halves use integer division, so
 * an odd size loses a pixel.
 */
package unnamed;

public class AnchorPainter extends BaseDrawer {
	public Rect shape = new Rect();

	public AnchorPainter() {
	}

	public AnchorPainter(StyleElement canvas) {
		this.source = canvas;
	}

	/**
	 * Code 0 puts p at the bottom centre, 1 bottom right, 2 right middle, 3 top right, 4 top
	 * centre, 5 top left, 6 left middle and 7 bottom left. For example, p (100,50) with size 20x10
	 * and code 0 gives 90,40 to 110,50.
	 */
	public void drawAnchored(IntPoint p, Size size, int alignment) {
		switch (alignment) {
		case 0:
			NumUtil.setRect(this.shape, p.x - size.width / 2, p.y - size.height, p.x
					+ size.width / 2, p.y);
			break;
		case 1:
			NumUtil
					.setRect(this.shape, p.x - size.width, p.y - size.height, p.x, p.y);
			break;
		case 2:
			NumUtil.setRect(this.shape, p.x - size.width, p.y - size.height / 2, p.x,
					p.y + size.height / 2);
			break;
		case 3:
			NumUtil.setRect(this.shape, p.x - size.width, p.y, p.x, p.y + size.height);
			break;
		case 4:
			NumUtil.setRect(this.shape, p.x - size.width / 2, p.y, p.x + size.width
					/ 2, p.y + size.height);
			break;
		case 5:
			NumUtil.setRect(this.shape, p.x, p.y, p.x + size.width, p.y + size.height);
			break;
		case 6:
			NumUtil.setRect(this.shape, p.x, p.y - size.height / 2, p.x + size.width,
					p.y + size.height / 2);
			break;
		case 7:
			NumUtil.setRect(this.shape, p.x, p.y - size.height, p.x + size.width, p.y);
			break;
		default:
			NumUtil.setRect(this.shape, p.x - size.width / 2, p.y - size.height / 2,
					p.x + size.width / 2, p.y + size.height / 2);
			break;
		}
	}
}
