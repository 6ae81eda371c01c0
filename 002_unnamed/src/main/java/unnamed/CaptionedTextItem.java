/*
 * A selectable list entry that shows a text block beside an optional icon. It stays collapsed to
 * one line until shown, then expands to the full text with its child items beneath. measureContent
 * and paintContent both branch on the expanded flag. onShow sets that flag, while onHide and
 * onDeactivated clear it, and each calls resetBounds so the next layout measures again. The text
 * indent is set during measurement to leave room for the icon, and the expanded paint path sets it
 * again before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CaptionedTextItem extends Component {

	private TextBlock textArea = null;
	private int row = -1;
	/**
	 * Created lazily by addChild, so null means the entry has no children; every use checks for
	 * null first.
	 */
	private ItemContainer children = null;
	private ImageItem icon = null;
	private String title = null;
	private String subtitle = null;
	private SoftKeyMenu menu = null;
	/**
	 * Chooses between the one-line collapsed form and the full form in both measuring and
	 * painting.
	 */
	private boolean expanded = false;

	private static int horizontalPadding = 4;
	private static int verticalPadding = 4;

	public CaptionedTextItem(String argText, String argTitle,
			ImageItem argIcon, String argSubTitle, int argRow) {
		this.textArea = new TextBlock(argText);
		this.title = argTitle;
		this.icon = argIcon;
		this.subtitle = argSubTitle;
		this.row = argRow;
	}

	public void addChild(Component component) {
		if (this.children == null) {
			this.children = new ItemContainer();
		}

		this.children.addItem(component);
	}

	/**
	 * Width is always the full maxWidth, and only the height depends on state. Expanded, it is the
	 * text height plus the children's height plus verticalPadding. Collapsed single-line text is
	 * its own height plus padding. Collapsed multi-line text is reserved one small-font line, e.g.
	 * a 12-pixel font gives 16.
	 */
	protected int[] measureContent(Theme theme, int maxWidth, int maxHeight) {
		int availableWidth = maxWidth - horizontalPadding * 2;

		// The indent keeps wrapped text clear of the icon, e.g. a 16-pixel-wide icon gives 16 + 8
		// = 24.
		if (this.icon != null)
			this.textArea.setIndent(this.icon.getImage().getWidth()
					+ horizontalPadding * 2);
		else {
			this.textArea.setIndent(horizontalPadding * 2);
		}

		int[] dimensions = this.textArea.getPreferredSize(theme, availableWidth,
				maxHeight);

		if (this.expanded) {
			int height = dimensions[1];
			if (this.children != null) {
				int[] childDimensions = this.children.getPreferredSize(theme,
						availableWidth, maxHeight);
				height += childDimensions[1];
			}

			return new int[] { maxWidth, height + verticalPadding };
		}
		if (this.textArea.isSingleLine()) {
			return new int[] { maxWidth, dimensions[1] + verticalPadding };
		}

		// Collapsed multi-line text is shown as one truncated line, so only one small-font line is
		// reserved.
		return new int[] { maxWidth,
				theme.getSmallFont().getHeight() + verticalPadding };
	}

	protected void paintContent(Graphics graphics, Theme theme, int width,
			int height, boolean isFocused) {
		int yOffset = 0;
		int lineHeight = horizontalPadding;
		int hPadding = verticalPadding;

		if (this.icon != null) {
			this.icon.setXOffset(horizontalPadding);
			int j = 0;
			if (this.textArea != null)
				j = this.textArea.resolveFont(theme).getHeight()
						+ verticalPadding;
			else {
				j = theme.getSmallFont().getHeight() + verticalPadding;
			}

			this.icon.setAlignment(4);
			// center the icon vertically on the first text line
			int i = (j - this.icon.getImage().getHeight() + verticalPadding) / 2;
			this.icon.setYOffset(i);
			this.icon.paintContent(graphics, theme, width, j, isFocused);
			// Text starts after the icon plus padding on both sides, matching the indent used in
			// measureContent.
			lineHeight = horizontalPadding * 2 + this.icon.getImage().getWidth();
		}

		int hPadding2 = horizontalPadding;

		if (this.expanded) {
			drawFocusBorder(graphics, theme, 0, 0, width, height, isFocused);

			this.textArea.setIndent(lineHeight);
			int[] dimensions = this.textArea.getPreferredSize(theme, width
					- horizontalPadding * 2, height);
			this.textArea.paint(graphics, theme, getLayer(), hPadding2,
					hPadding, width - horizontalPadding * 2, dimensions[1],
					false);

			if (this.children != null) {
				// Children start just below the measured text, pulled up by verticalPadding.
				yOffset = dimensions[1] - verticalPadding;
				this.children.paint(graphics, theme, getLayer(),
						horizontalPadding, yOffset, width
								- horizontalPadding * 2, height, false);
			}
		} else {
			// Collapsed mode draws only the first line; if more text follows, its last character
			// is replaced by "...", e.g. "Hello" becomes "Hell...".
			String line = this.textArea.getLines(1)[0];
			if (!this.textArea.isSingleLine()) {
				line = line.substring(0, line.length() - 1);
				line = line + "...";
			}

			graphics.drawString(line, lineHeight + hPadding2, hPadding, 0x10
					| getAlignment());
		}
	}

	public void onHide() {
		this.expanded = false;
		resetBounds();
	}

	public void onShow() {
		this.expanded = true;
		resetBounds();
	}

	public boolean isSelectable() {
		return true;
	}

	protected void onActivated() {
		this.textArea.setActive(true);
		if (this.children != null) {
			this.children.setActive(true);
		}

		super.onActivated();
	}

	protected void onDeactivated() {
		this.textArea.setActive(false);
		if (this.children != null) {
			this.children.setActive(false);
		}

		// Losing activation also collapses the entry, so it is measured in its one-line form
		// again.
		onHide();

		super.onDeactivated();
	}

	public String getTitle() {
		return this.title;
	}

	public SoftKeyMenu getListener() {
		return this.menu;
	}

	public void setListener(SoftKeyMenu listener) {
		this.menu = listener;
	}
}
