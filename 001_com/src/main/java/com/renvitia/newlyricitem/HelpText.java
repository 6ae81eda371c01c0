/*
 * Shows the help as three pages, each with a tab image read from /skin/help0.png to help2.png and
 * a text from NoticeTexts.texts. The left and right keys (-3 and -4) step through the pages and
 * wrap around at either end. Up and down scroll the page's text a whole page of lines at a time. A
 * tap inside a tab's bounds opens that page. The key handler, the pointer handler and paint all
 * work through the shared pageIndex, and showPage turns that index into the text that is shown.
 */
package com.renvitia.newlyricitem;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.KeyHandler;
import unnamed.Painter;
import unnamed.PointerHandler;
import unnamed.PointerListener;
import unnamed.FontWrapper;
import unnamed.TextView;
import unnamed.ImageLoader;

final class HelpText extends TextView implements PointerListener {
	private int pageIndex;
	private int maxPage;
	private Image[] pageImages;
	private int[][] pageBounds;
	private int[] nextKeys;
	private int[] prevKeys;

	public HelpText(final HelpScreen screen) {
		// Text is wrapped to a width of 220 and shown 9 lines at a time.
		super(220, new FontWrapper(Styles.defaultFont), 9);
		this.pageIndex = 0;
		this.maxPage = 2;
		// There are three slots, for pages 0 to maxPage. layoutPages builds exactly three rows of
		// bounds, so both must change together.
		this.pageImages = new Image[this.maxPage + 1];
		this.nextKeys = new int[] { -4 };
		this.prevKeys = new int[] { -3 };
		for (int i = 0; i < this.pageImages.length; ++i) {
			this.pageImages[i] = AppData.loadImage(new StringBuffer().append("/skin/help").append(i).append(".png").toString());
		}
		// Must run after the images are loaded, because the layout reads each image's width.
		this.layoutPages();
		super.textX = 10;
		super.textY = 40;
		// One up or down press moves a full page of 9 lines.
		super.scrollStep = super.pageLines;
		this.addHandler(new PointerHandler(this));
		this.addHandler(new KeyHandler(this));
		this.pageIndex = 0;
		// Sets the text of page 0 before the first paint; until then lines is unset.
		this.showPage();
	}

	private void layoutPages() {
		this.pageBounds = new int[3][4];
		// The first tab starts at x 20. With two 60-wide images, the entries are {20, 0, 80, 30}
		// and {80, 0, 140, 30}, read by AppData.isInside.
		int n = 20;
		// page tabs are laid out left to right, each as wide as its image
		for (int i = 0; i < this.pageImages.length; ++i) {
			final int width = n + this.pageImages[i].getWidth();
			this.pageBounds[i] = new int[] { n, 0, width, 30 };
			n = width;
		}
	}

	@Override
	public final boolean keyPressed(final int n) {
		// Any key outside the four sets returns false, so other handlers can take it.
		if (!ImageLoader.contains(n, ImageLoader.concat(new int[][] { upKeys, super.downKeys, this.prevKeys, this.nextKeys }))) {
			return false;
		}
		if (ImageLoader.contains(n, super.downKeys)) {
			this.scroll(super.scrollStep);
		}
		if (ImageLoader.contains(n, upKeys)) {
			this.scroll(-super.scrollStep);
		}
		if (ImageLoader.contains(n, this.prevKeys) || ImageLoader.contains(n, this.nextKeys)) {
			if (ImageLoader.contains(n, this.prevKeys)) {
				--this.pageIndex;
			}
			if (ImageLoader.contains(n, this.nextKeys)) {
				++this.pageIndex;
			}
			// Wraps around: from page 0, left gives maxPage (2); from page 2, right gives 0.
			if (this.pageIndex < 0) {
				this.pageIndex = this.maxPage;
			}
			if (this.pageIndex > this.maxPage) {
				this.pageIndex = 0;
			}
			// setText also resets the scroll to the first line of the new page.
			this.showPage();
		}
		return true;
	}

	@Override
	public final void paint(final Painter painter) {
		// The selected page's tab image is drawn at its tab's x, at the top of the screen.
		painter.drawImage(this.pageImages[this.pageIndex], this.pageBounds[this.pageIndex][0], 0, 0);
		painter.setColor(AppData.getPrimaryColor());
		final Vector vector = new Vector();
		for (int i = 0; i < super.pageLines && i + super.scrollLine < super.lines.size(); ++i) {
			vector.addElement(super.lines.getItem(i + super.scrollLine));
		}
		for (int j = 0; j < vector.size(); ++j) {
			// Lines are 27 apart, starting at textY 40.
			painter.drawString((String) vector.elementAt(j), super.textX, super.textY + j * 27, 0);
		}
		// The page counter is drawn at (104, 294) from scrollLine and the line count, each divided
		// by pageLines through AppData.ceilDiv.
		painter.drawString(new StringBuffer().append(AppData.ceilDiv(super.scrollLine, super.pageLines) + 1).append("/").append(AppData.ceilDiv(super.lines.size(), super.pageLines)).toString(), 104, 294, 0);
	}

	public final boolean pointerPressed(final int n, final int n2) {
		for (int i = 0; i < this.pageBounds.length; ++i) {
			// The first tab that holds the point wins. A tap outside every tab returns false.
			if (AppData.isInside(n, n2, this.pageBounds[i])) {
				this.pageIndex = i;
				this.showPage();
				return true;
			}
		}
		return false;
	}

	private void showPage() {
		// NoticeTexts.texts needs an entry for every page from 0 to maxPage.
		this.setText(NoticeTexts.texts[this.pageIndex]);
	}
}
