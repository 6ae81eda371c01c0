/*
 * Paints a header strip: a gradient background, an accent line on the bottom row, the title in the
 * heading font, and a GPS icon near the right edge. All title bars share one GpsIcon kept in
 * AppState.gpsIcon, created by the first bar, so its alignment and active state apply to every
 * bar. setTitle marks the icon active only for a non-null title and repaints the whole canvas when
 * one exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TitleBar {
	private GpsIcon renderer = null;

	private String title = null;

	private int width = 0;

	private int height = 0;

	private Theme theme = null;

	public TitleBar(int _width, int _height, Theme _theme) {
		this.width = _width;
		this.height = _height;
		this.theme = _theme;
		if (AppState.gpsIcon == null) {
			this.renderer = new GpsIcon();
			AppState.gpsIcon = this.renderer;
		} else {
			this.renderer = AppState.gpsIcon;
		}
	}

	public void paint(Graphics _graphics) {
		paintBackground(_graphics, 0, 0, this.width, this.height);
		_graphics.setColor(this.theme.getAccentColor());
		_graphics.drawLine(0, this.height - 1, this.width, this.height - 1);
		_graphics.setFont(this.theme.getHeadingFont());
		_graphics.setColor(this.theme.getTextColor());
		// One margin both centres the text vertically and indents it by the same amount: height 30
		// and font height 18 give 6.
		int _leading = (this.height - this.theme.getHeadingFont().getHeight()) / 2;
		if (title != null) {
			_graphics.drawString(title, _leading, _leading, Graphics.TOP
					| Graphics.LEFT);
		}
		this.renderer.paint(_graphics, this.theme, AppContext.getCanvas(),
				this.width - this.renderer.getSpriteWidth() - 20, 2,
				this.width, this.height, false);
	}

	protected void paintBackground(Graphics _graphics, int _x, int _y,
			int _width, int _height) {
		// The passed height replaces the stored one, which later paints use.
		this.height = _height;
		Theme _theme = this.theme;
		Theme.paintGradient(_graphics, 0, 0, _width, _height, true,
				_theme.getHeaderColor(), _theme.getBlackColor(), 0.6D);
	}

	public void setAlignment(byte _alignment) {
		this.renderer.setAlignment(_alignment);
	}

	public byte getAlignment() {
		return (byte) this.renderer.getAlignment();
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String _title) {
		if (_title == null) {
			this.renderer.setActive(false);
		} else {
			this.renderer.setActive(true);
		}
		this.title = _title;
		if (AppContext.getCanvas() != null) {
			(AppContext.getCanvas()).repaintAll();
		}
	}
}
