/*
 * A playback progress bar. A pointer image moves along an 84-pixel track as seekTo receives
 * positions, and a label shows each position as hours, minutes and seconds. Key -5 flips seek
 * mode, swaps the play and pause icons, and runs either the seek action or the play action. In
 * seek mode, keys -3 and -4 step the position by 1000000 units, kept within the duration, and any
 * key release resets both arrow images. Focus decides whether the toggle, arrows and info slot are
 * drawn, and a change event reloads every image.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Component;
import unnamed.KeyHandler;
import unnamed.KeyListener;
import unnamed.Painter;
import unnamed.PointerHandler;
import unnamed.PointerListener;
import unnamed.ReleaseHandler;
import unnamed.ReleaseListener;
import unnamed.RepeatHandler;
import unnamed.RepeatListener;
import unnamed.ChangeHandler;
import unnamed.Listener;

public final class SeekBar extends Component implements ReleaseListener, RepeatListener, PointerListener, KeyListener, Listener {
	private Image playIcon;
	private Image pauseIcon;
	private OffsetImage playToggleSlot;
	private OffsetImage infoSlot;
	private Image infoImage;
	private OffsetImage backButtonSlot;
	private OffsetImage forwardButtonSlot;
	private Image backIdleImage;
	private Image backActiveImage;
	private Image forwardIdleImage;
	private Image forwardActiveImage;
	private Image pointerImage;
	private OffsetImage pointerSlot;
	private LyricLabel timeLabel;
	private boolean seekMode;
	private Action playListener;
	private Action seekListener;
	private long durationMs;
	private long positionMs;

	public SeekBar(final OffsetImage infoSlot, final Action playListener, final Action seekListener) {
		this.addHandler(new PointerHandler(this));
		this.addHandler(new KeyHandler(this));
		this.addHandler(new ReleaseHandler(this));
		this.addHandler(new RepeatHandler(this));
		this.addHandler(new ChangeHandler(this));
		this.playListener = playListener;
		this.seekListener = seekListener;
		this.playToggleSlot = new OffsetImage(0, 0);
		this.pointerSlot = new OffsetImage(30, 5);
		this.backButtonSlot = new OffsetImage(40, 25);
		this.forwardButtonSlot = new OffsetImage(170, 25);
		this.infoSlot = infoSlot;
		this.loadImages();
		this.timeLabel = new LyricLabel("00:00:00", 135, 2, 100, 255, 255, 255);
		// Starting at 1 keeps the division in seekTo away from zero before setDuration is called.
		this.durationMs = 1L;
	}

	private void loadImages() {
		this.pointerImage = AppData.loadImage("/skin/pointer.png");
		this.playIcon = AppData.loadImage("/skin/skinch1_1.png");
		this.pauseIcon = AppData.loadImage("/skin/skinch1_2.png");
		this.backIdleImage = AppData.loadSkinImage("/btns/mcback.png", 0, 0, 30, 30);
		this.backActiveImage = AppData.loadSkinImage("/btns/mcback.png", 30, 0, 30, 30);
		this.forwardIdleImage = AppData.loadSkinImage("/btns/mcforw.png", 0, 0, 30, 30);
		this.forwardActiveImage = AppData.loadSkinImage("/btns/mcforw.png", 30, 0, 30, 30);
		this.infoImage = AppData.loadImage("/words/processinfo.png");
		// Each slot takes its image here, so a reload also puts the arrows back to idle and the
		// toggle back to the play icon, whatever the current mode.
		this.infoSlot.setImage(this.infoImage);
		this.pointerSlot.setImage(this.pointerImage);
		this.backButtonSlot.setImage(this.backIdleImage);
		this.playToggleSlot.setImage(this.playIcon);
		this.forwardButtonSlot.setImage(this.forwardIdleImage);
	}

	@Override
	public final void paint(final Painter painter) {
		if (this.hasFocus()) {
			this.playToggleSlot.paint(painter);
			if (this.seekMode) {
				this.backButtonSlot.paint(painter);
				this.forwardButtonSlot.paint(painter);
			}
			this.infoSlot.paint(painter);
		}
		this.pointerSlot.paint(painter);
		this.timeLabel.paint(painter);
	}

	public final void setDuration(final long durationMs) {
		this.durationMs = durationMs > 0L ? durationMs : Long.MAX_VALUE; // unknown (MicroEmulator says 0)
		this.timeLabel.setText("00:00:00");
	}

	public final void seekTo(final long positionMs) {
		this.positionMs = positionMs;
		// the progress pointer moves along an 84 pixel track starting at x = 30
		this.pointerSlot.setX(30 + (int) (positionMs * 84L / this.durationMs));
		this.timeLabel.setText(formatDuration(positionMs));
	}

	/**
	 * Treats 1000000 units as one second. For example, 3725000000 gives 3725 seconds, which
	 * formats as 01:02:05.
	 */
	private static String formatDuration(final long n) {
		final String a = padTwoDigits(n / 1000000L / 3600L);
		final long n2 = n / 1000000L;
		return new StringBuffer(String.valueOf(a)).append(":").append(padTwoDigits(n2 % 3600L / 60L)).append(":").append(padTwoDigits(n2 % 3600L % 60L)).toString();
	}

	/**
	 * Values from 0 to 9 get one leading zero. Values of 100 or more print with all their digits.
	 */
	private static String padTwoDigits(final long n) {
		String s;
		if (n < 10L) {
			s = "0" + n;
		} else {
			s = new StringBuffer().append(n).toString();
		}
		return s;
	}

	public final long getPosition() {
		return this.positionMs;
	}

	/**
	 * A tap in the top strip, from (0, 0) to (239, 20), flips seek mode only while focused. Unlike
	 * key -5, it swaps no icon and runs no action. The method returns true for any strip tap, or
	 * for any tap at all while in seek mode.
	 */
	public final boolean pointerPressed(final int n, final int n2) {
		boolean b = false;
		if (AppData.isInside(n, n2, new int[] { 0, 0, 239, 20 })) {
			if (this.hasFocus()) {
				this.seekMode = !this.seekMode;
			}
			b = true;
		} else if (this.seekMode) {
			b = true;
		}
		return b;
	}

	@Override
	public final boolean keyPressed(final int n) {
		boolean b = true;
		if (n == -5) {
			this.seekMode = !this.seekMode;
			if (this.seekMode) {
				this.playToggleSlot.setImage(this.pauseIcon);
				this.seekListener.perform();
			} else {
				this.playToggleSlot.setImage(this.playIcon);
				this.playListener.perform();
			}
		} else if (this.seekMode) {
			if (n == -3) {
				this.backButtonSlot.setImage(this.backActiveImage);
				this.seekBy(-1000000);
				return b;
			}
			if (n == -4) {
				this.forwardButtonSlot.setImage(this.forwardActiveImage);
				this.seekBy(1000000);
				return b;
			}
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * The result is kept between 0 and durationMs - 1. For example, with a duration of 5000000,
	 * stepping forward from 4500000 gives 4999999, and stepping back from 300000 gives 0.
	 */
	private void seekBy(final int n) {
		long d = this.positionMs + n;
		if (d >= this.durationMs) {
			d = this.durationMs - 1L;
		}
		if (d < 0L) {
			d = 0L;
		}
		this.seekTo(d);
	}

	/**
	 * Resets both arrows to their idle images whichever key was released.
	 */
	public final boolean keyReleased(final int n) {
		this.backButtonSlot.setImage(this.backIdleImage);
		this.forwardButtonSlot.setImage(this.forwardIdleImage);
		return true;
	}

	/**
	 * A held -3 or -4 keeps stepping through keyPressed. A repeated -5 is skipped, so holding
	 * select does not keep flipping the mode.
	 */
	public final boolean keyRepeated(final int n) {
		boolean keyPressed = true;
		if (n != -5) {
			keyPressed = keyPressed(n);
		}
		return keyPressed;
	}

	public final void onChange(final Object o) {
		this.loadImages();
	}
}
