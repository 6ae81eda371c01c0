/*
 * Component that shows one image, which can be set directly, loaded from the local store or the
 * jar, or received as a LoadCallback response and then cached under the url from the last
 * loadImage. The image's vertical position is computed on the first paint and kept afterwards.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Component implements LoadCallback {

	protected Image	image;
	private int		xOffset	= 0;

	/**
	 * -100 marks a position not yet computed; the first paint with an image replaces it with half
	 * the spare height.
	 */
	private int		yOffset	= -100;

	private String	url		= null;


	public ImageItem() {
	}

	public Image getImage() {
		return image;
	}
	
	public void setImage(Image img) {
		this.image = img;
		repaint();
	}
	
	public void loadImage(String url) throws IOException {
		this.url = url;
		// Bytes cached in SystemStore under this url take precedence; otherwise the url is used as
		// a resource path.
		byte[] temp = SystemStore.getInstance().load(url);
		if (temp != null) {
			this.image = Image.createImage(temp, 0, temp.length);
		} else {
			this.image = Image.createImage(url);
		}
		repaint();
	}

	protected void paintContent(Graphics g, Theme t, int wx, int hy, boolean edit) {
		if (image != null) {
			int al = getAlignment();

			int xx = al | Graphics.TOP;
			hy -= image.getHeight();
			// Example: with height 60 and an image 20 high, hy becomes 40 and yOffset 20, which
			// centres the image; later paints keep 20 even if the height changes.
			if (yOffset == -100) {
				yOffset = hy / 2;
			}

			// xOffset is the anchor x for the alignment: half the width for HCENTER and the full
			// width otherwise; for LEFT it keeps its current value, 0 by default or whatever
			// setXOffset set.
			if (al != Graphics.LEFT) {
				if (al == Graphics.HCENTER) {
					xOffset = wx / 2;
				}
				else {
					xOffset = wx;
				}
			}

			g.drawImage(image, xOffset, yOffset, xx);
		}
		else {
			g.drawRect(0, 0, 5, hy);
		}
	}

	protected int[] measureContent(Theme t, int wx, int hy) {

		if (image == null) {
			return new int[] { 5, 5 };
		}
		return new int[] { image.getWidth(), image.getHeight() };
	}

	public void onDone() {
	}

	public void onError(int errorCode, String error) {
	}

	public void onResponse(byte[] result, String lastModify) {
		Image img = null;
		try {
			img = Image.createImage(result, 0, result.length);
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		if (img != null) {
			setImage(img);
			resetBounds();
			AppContext.getInstance().refresh(); // x, y of an item inside another are not the screen's
			// The bytes are cached under the url from the last loadImage call, so a later
			// loadImage of that url reads them from the store.
			SystemStore.getInstance().save(url, result);
		}
	}

	public int getX() {
		return xOffset;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}
}
