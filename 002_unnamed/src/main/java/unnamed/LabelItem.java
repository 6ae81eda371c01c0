/*
 * Selectable component that draws an optional text line, an optional badge image to the text's
 * left and an optional sprite icon below the text. measureContent and paintContent use the same
 * padding-based layout, so setPadding changes both size and drawing. Focus changes are passed to
 * the text and icon before reaching Component.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LabelItem extends Component {

	private TextBlock textLabel = null;
	private SpriteItem icon = null;
	private ImageItem badge = null;
	
	// 各种标识及处理
	private String tag = null;
	private String action = null;
	private String extra = null;
	private SoftKeyMenu target = null;

	private int padding = 5;

	/**
	 * Throws when text and img are both null. Empty text creates no text block, so "" with a null
	 * img passes but draws nothing.
	 */
	public LabelItem(String text, ImageItem badge, SpriteItem img, String tag,
			String act, String sc) {

		if (text == null && img == null) {
			throw new IllegalArgumentException(" text == null && img == null is not illegal ");
		}

		if (text != null && !"".equals(text)) {
			this.textLabel = new TextBlock(text);
		}
		this.badge = badge;
		this.icon = img;
		this.tag = tag;
		this.action = act;
		this.extra = sc;
	}

	public boolean isSelectable() {
		return true;
	}

	protected void onActivated() {
		if (textLabel != null)
			textLabel.setActive(true);

		if (icon != null) {
			icon.setActive(true);
		}
		super.onActivated();
	}

	protected void onDeactivated() {
		if (textLabel != null)
			textLabel.setActive(false);

		if (icon != null) {
			icon.setActive(false);
		}
		super.onDeactivated();
	}

	/**
	 * Width adds the text width (plus badge and its two paddings) to the icon width. Height adds
	 * the text part, the icon height, one padding between them when both exist, and padding above
	 * and below. With padding 5, text 20 high and icon 30 high: 20+30+5+10 = 65.
	 */
	protected int[] measureContent(Theme theme, int w, int h) {

		int[] preferredSize = new int[2];

		int innerWidth=w-padding*2;
		
		int badgeWidth=0;
		if (this.textLabel != null) {

			int textWidth = innerWidth;
			if (this.badge != null) {
				textWidth -= padding * 2 + this.badge.getImage().getWidth();
				badgeWidth = this.badge.getImage().getWidth();
			}

			int[] tabSize = this.textLabel.getPreferredSize(theme, textWidth, h);
			preferredSize[0] += tabSize[0];
			if (this.badge != null) {
				preferredSize[0] += padding * 2
						+ this.badge.getImage().getWidth();
			}

			preferredSize[1] += Math.max(tabSize[1], badgeWidth);

		}

		// 图标位于文字下方
		if (this.icon != null) {
			int[] iconSize = this.icon.getPreferredSize(theme, innerWidth, h);
			preferredSize[0] += iconSize[0];
			preferredSize[1] += iconSize[1];

			if (this.textLabel != null) {
				preferredSize[1] += padding;
			}
		}
		
		preferredSize[1] += padding * 2;

		return preferredSize;
	}

	protected void paintContent(Graphics g, Theme theme, int w, int h,
			boolean hsf) {
		int innerWidth=w-padding*2;
		if (this.textLabel != null) {

			// Text starts after the badge and its paddings: padding 5 and a 16-pixel badge give x
			// = 26.
			int x = 0+padding;
			if (badge != null) {

				this.badge.setActive(true);
				this.badge.setAlignment(4);
				this.badge.paint(g, theme, super.getLayer(), padding, 0, w,
						theme.getSmallFont().getHeight()+padding*2, hsf);

				x =0+ padding * 2
						+ this.badge.getImage().getWidth();
			}

			if (hsf) {
				// 当前选中模式 画框
				drawFocusBorder(g, theme, 0, 0, w, h, hsf);
			}

			this.textLabel.paint(g, theme, super.getLayer(), x, padding, innerWidth-x, h, hsf);

		}

		// Icon frame: 2 when focused and the inherited listener reports selected, 1 when only
		// focused, 0 when unfocused.
		if (this.icon != null) {
				if (hsf) {
					if (listener.isSelected()) {
						// 加粗焦点
						this.icon.setFrame((byte) 2);
					} else {
						// 普通焦点
						this.icon.setFrame((byte) 1);
					}
				} else {
					// 失焦点状态
					this.icon.setFrame((byte) 0);
				}

			// Shifts the origin below the text so the icon paints at 0, then restores it for later
			// drawing.
			int y = 0;
			if (this.textLabel != null) {

				y = this.textLabel.getContentHeight() +  padding * 2;

			}

			g.translate(0, y);

			this.icon.paint(g, theme, super.getLayer(), padding, 0, w, h - y, hsf);
			g.translate(0, -y);
		}

	}

	/**
	 * 得到标识
	 */
	public String getTag() {
		return tag;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public SoftKeyMenu getTarget() {
		return this.target;
	}

	public void setTarget(SoftKeyMenu target) {
		this.target = target;
	}

	public String getExtra() {
		return action;
	}
}
