package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class ProgressBar extends Component {
	private double			ratio		= 0.9;
	private double			scale		= 0.0;
	private TextBlock		label;
	private Timer			timer;
	private int				value		= 0;
	private int				max;
	private int				spinPos;
	private int				startColor	= 0x002549;
	private int				endColor	= 0xFFFFFF;

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	/** Create a new progress bar. */
	public ProgressBar() {
		setAlignment(Graphics.HCENTER);
	}

	/**
	 * Set the label shown above the progress bar.
	 * 
	 * @param ss String for the label
	 */
	public void setLabel(String ss) {
		if (ss == null) {
			label = null;
		}
		else {
			if (label == null) {
				label = new TextBlock();
			}
			label.setText(ss);
		}
		repaint();
	}

	/**
	 * Get the progress bar value.
	 * @return current value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Set the progress bar value.
	 * @param v current value
	 */
	public void setValue(int v) {
		// Clamps to 0..max against the current max, so set max before value.
		if (v < 0) {
			value = 0;
		}
		else if (v > max) {
			value = max;
		}
		else {
			value = v;
		}
	}

	/**
	 * Get the maximum value for the progress bar. If max is zero, the progress
	 * bar will display this activity by showing a "spinner" icon.
	 * 
	 * @return the max value
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Set the maximum value for the progress bar. If max is zero, the progress
	 * bar will display this activity by showing a "spinner" icon.
	 * 
	 * @param v the max value
	 */
	public void setMax(int v) {
		// A negative max becomes 0 (spinner) without cancelling a running timer. A non-negative
		// max cancels it so the next paint starts the timer for the new mode.
		if (v < 0) {
			max = 0;
		}
		else {
			stopSpinner();
			max = v;
		}
		if (max < value) {
			value = max;
		}
	}

	/**
	 * Ratio of the width of the progress bar to the width of the available
	 * space.
	 * @return the ratio for the bar
	 */
	public double getRatio() {
		return ratio;
	}

	/**
	 * Height of the bar or spinner relative to the height of the small font.
	 * @return the scale factor
	 */
	public double getScale() {
		if (scale == 0.0) {
			// Unless set, the spinner is 2.0 small-font heights tall and the bar 1.2.
			return ((max == 0) ? 2.0 : 1.2);
		}
		return scale;
	}

	protected void paintContent(Graphics g, Theme t, int x, int y, boolean edit) {
		int top = 0;
		if (label != null) {
			if (max > 0) {
				label.setColor(t.getScrollColor());
			}
			label.setAlignment(getAlignment());
			label.paint(g, t, getLayer(), 0, 0, x, y, edit);
			top = label.getContentHeight();
			y -= top;
		}
		// Spinner and bar share one timer field. Whichever starts first keeps running until setMax
		// or deactivation cancels it.
		if (max == 0) {
			startSpinner();
			paintSpinner(g, t, 0, top, x, y, edit);
		}
		else {
			startTimer(AppState.animationStep);
			paintBar(g, t, 0, top, x, y, edit);
		}
	}

	protected void paintBar(Graphics g, Theme t, int x, int y, int wx, int hy,
			boolean edit) {
		int barWidth = (int) (wx * getRatio());
		int xx = x;
		int align = getAlignment();
		if (align == Graphics.HCENTER) {
			xx += (wx - barWidth) / 2;
		}
		else if (align == Graphics.RIGHT) {
			xx += wx - barWidth;
		}
		// Only reached with max > 0. Width 100, value 30 and max 120 give a filled width of 25.
		int wxx = (int) TrigMath.round((barWidth * ((double) value / max)));
		g.setColor(t.getDividerColor());
		Theme.paintGradient(g, xx, y, wxx - 1, hy, true, 0x044C5A, 0x37D1E8, 1.0);
		g.setColor(0xFFFFFF);
		Theme.paintGradient(g, xx + wxx - 1, y, barWidth - wxx, hy, true, 0xA2B4C9,
				0xE0E7EE, 1.0);
		g.setColor(t.getProgressColor());
		g.drawRect(xx, y, barWidth - 1, hy - 1);
	}

	protected void paintSpinner(Graphics g, Theme t, int x, int y, int wx,
			int hy, boolean edit) {
		int spin = 12; // number of dots
		int size = Math.min(wx, hy);
		// For size 60: dot 10, radius 20, offset 25.
		int dot = size / 6;
		double r = size / 3;
		// adjust so that spinner is centered in allocated space
		int offset = size / 2 - dot / 2;
		int cx = x + offset;
		int cy = y + offset;
		int align = getAlignment();
		if (align == Graphics.HCENTER) {
			cx += (wx - size) / 2;
		}
		else if (align == Graphics.RIGHT) {
			cx += wx - size;
		}
		int sc = startColor;
		int ec = endColor;
		int r1 = (sc & 0xFF0000) >> 16;
		int gg = (sc & 0x00FF00) >> 8;
		int b = sc & 0x0000FF;
		int r20 = (ec & 0xFF0000) >> 16;
		int gd = (ec & 0x00FF00) >> 8;
		int bd = ec & 0x0000FF;
		// Per-dot colour step; with the default colours red rises by 255 / 12 = 21 per dot.
		int rd = (r20 - r1) / spin;
		gd = (gd - gg) / spin;
		bd = (bd - b) / spin;
		for (int i = 1; i <= spin; ++i) {
			// dot 3 sits at 3 o'clock, each further dot 360/spin degrees on
			double th = Math.toRadians(((i - 3) * -(360 / spin) + 360) % 360);
			int x1 = (int) TrigMath.round(Math.cos(th) * r);
			// screen y coordinates are inverted
			int y1 = (int) TrigMath.round(Math.sin(th) * r) * -1;
			// The dot at spinPos gets startColor. Each following dot steps one increment towards
			// endColor.
			int start = (i - spinPos + spin) % spin;
			g.setColor(r1 + start * rd, gg + start * gd, b + start * bd);
			g.fillRoundRect(cx + x1, cy + y1, dot, dot, dot, dot);
		}
	}

	protected int[] measureContent(Theme t, int wx, int hy) {
		int width = (int) (wx * getRatio());
		int height = (int) (t.getSmallFont().getHeight() * getScale());
		if (max == 0) {
			// Adds height mod 6, so 20 becomes 22.
			height += height % 6;
		}
		if (label != null) {
			height += label.measureContent(t, wx, hy)[1];
		}
		return new int[] { width, height };
	}

	private void startSpinner() {
		if (timer == null) {
			timer = new Timer();
			// 166 ms is about six spinner steps a second.
			timer.schedule(new SpinnerTask(this), 0, 166);
		}
	}

	private void stopSpinner() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void onActivated() {
		if (label != null) {
			label.setActive(true);
		}
		super.onActivated();
	}

	protected void onDeactivated() {
		if (label != null) {
			label.setActive(false);
		}
		stopSpinner();
		super.onDeactivated();
	}

private void startTimer(int step) {
	if (timer == null) {
		timer = new Timer();
		// Runs an animation task once a second with the given step.
		timer.schedule(new AnimationTask(this, step), 0, 1000);
	}
}

/**
 * Static accessors to spinPos; the setter returns the value it stored.
 */
static int setSpinPos(ProgressBar _this, int _param) {
	return _this.spinPos = _param;
}

static int getSpinPos(ProgressBar _this) {
	return _this.spinPos;
}

}
