/*
 * A nine-row list of playlist entries that shares its state with the owning MainScreen. Marked
 * values live in the owner's match vector, the scrolling offset of the focused name lives in the
 * owner's tick, and the page counter and mark button belong to the owner. Invoking an item toggles
 * the mark of the selected entry. A pointer hit maps either to a row or to a scrollbar jump.
 */
package com.renvitia.newlyricitem;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.ListView;
import unnamed.MarkHandler;
import unnamed.MarkListener;
import unnamed.Painter;
import unnamed.CommandHandler;
import unnamed.ItemCallback;

public final class PlaylistMenu extends ListView implements ItemCallback, MarkListener {
	private Image markIcon;
	private Image focusIcon;
	private int textX;
	private int menuHeight;
	private int menuX;
	private int menuY;
	private int menuPadding;
	final MainScreen owner;

	public PlaylistMenu(final MainScreen owner, final Vector vector) {
		// The 9 passed here matches the row limit checked in itemAt.
		super(9);
		this.owner = owner;
		this.menuHeight = 260;
		this.menuX = 225;
		this.menuY = 30;
		this.menuPadding = 10;
		this.setItems(vector);
		this.addHandler(new CommandHandler(this));
		this.addHandler(new MarkHandler(this));
		this.pageUpKeys = new int[] { -3 };
		this.pageDownKeys = new int[] { -4 };
		this.textX = 5;
		this.listX = 18;
		this.listY = 30;
		this.markIcon = AppData.loadImage("/skin/mark.png");
		this.focusIcon = AppData.loadImage("/skin/menufocus.png");
		this.refreshTitle();
	}

	/**
	 * Pushes the model's page count and current page into the owner's page counter.
	 */
	private void refreshTitle() {
		MainScreen.getPageCounter(this.owner).setCounter(this.model.getPageCount(), this.model.getPage());
	}

	@Override
	protected final int itemAt(final int n, final int n2) {
		// The bounds array holds 225, 30, 245 and 290, which is the strip to the right of the
		// list. For example, a tap at y 160 with 40 items selects (130 * 40) / 260 = item 20.
		if (AppData.isInside(n, n2, new int[] { this.menuX, this.menuY, this.menuX + this.menuPadding + 10, this.menuY + this.menuHeight })) {
			// scrollbar area: jump to the item at the same relative height
			this.model.select(((n2 - this.menuY) * this.model.size()) / this.menuHeight);
			// Returns -2 for a scrollbar hit, which keeps it apart from the -1 returned on a miss.
			return -2;
		}
		if (n > this.listX && n < this.listX + 220) {
			// Rows are 29 pixels tall, so y 100 gives (100 - 30) / 29 = row 2. Because integer
			// division truncates toward zero, y values from 2 to 29 also give row 0.
			final int n3 = (n2 - this.listY) / 29;
			if (n3 < 9) {
				return n3;
			}
		}
		return -1;
	}

	@Override
	public final void paint(final Painter painter) {
		final Vector items = this.model.visibleItems();
		final int savedColor = painter.getColor();
		for (int i = 0; i < items.size(); ++i) {
			// Each row's top is listY + i * 29, so row 2 is drawn at y 88.
			final int n = this.listY + i * 29;
			final ListEntry listEntry = (ListEntry) items.elementAt(i);
			final boolean marked = this.isMarked(listEntry);
			String s = AppData.getFileName(listEntry.value.toString());
			String trimText;
			// Only the focused row scrolls its name by the owner's tick, sets the mark button
			// image and draws the focus icon. Other rows are trimmed from offset 0.
			if (i == this.model.selectedRow()) {
				// The tick is clamped against this name and stored back before use, so the offset
				// stays valid for the current entry.
				MainScreen.setTick(this.owner, AppData.clampIndex(MainScreen.getTick(this.owner), s));
				trimText = AppData.trimText(s, MainScreen.getTick(this.owner), 220);
				if (marked) {
					MainScreen.getMarkButton(this.owner).setImage(MainScreen.getUnmarkImage(this.owner));
				} else {
					MainScreen.getMarkButton(this.owner).setImage(MainScreen.getMarkImage(this.owner));
				}
				painter.drawImage(this.focusIcon, this.textX, n, 0);
			} else {
				trimText = AppData.trimText(s, 0, 220);
			}
			if (listEntry.selected) {
				painter.setColor(11657566);
			} else {
				painter.setColor(16777215);
			}
			if (marked) {
				painter.drawImage(this.markIcon, this.textX, n, 0);
			}
			painter.drawString(trimText, this.listX, n, 0);
		}
		// Restores the painter's colour so that later painting is not left white or highlighted.
		painter.setColor(savedColor);
	}

	/**
	 * Membership is tested with Vector.contains on the entry's value, so equal values count as the
	 * same mark.
	 */
	private boolean isMarked(final ListEntry listEntry) {
		return MainScreen.getMatches(this.owner).contains(listEntry.value);
	}

	@Override
	public final void invoke(final Object o) {
		this.toggleMark();
	}

	/**
	 * Adds or removes the selected value in the owner's match vector. The change shows in both the
	 * mark icon and the mark button on the next paint.
	 */
	public final void toggleMark() {
		final ListEntry listEntry = (ListEntry) this.model.selectedItem();
		if (this.isMarked(listEntry)) {
			MainScreen.getMatches(this.owner).removeElement(listEntry.value);
		} else {
			MainScreen.getMatches(this.owner).addElement(listEntry.value);
		}
	}

	/**
	 * Restarts the name scrolling at offset 0 and refreshes the page counter.
	 */
	public final void reset() {
		MainScreen.setTick(this.owner, 0);
		this.refreshTitle();
	}
}
