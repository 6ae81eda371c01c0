/*
 * Draws one menu row: either a text label or a "-" separator line. A row may also carry a
 * PopupMenu submenu, which it marks with a right-pointing triangle. Sizes come from
 * measureContent, which adds padding to the label and arrow measurements, and paintContent lays
 * them out inside the width and height it is given. Deactivating the row also deactivates its
 * submenu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ToggleItem extends Component {

  private String label;

  private boolean enabled = true;

  private boolean hasSubmenu = false;

  private PopupMenu submenu;

  private boolean selected = false;

  /**
   * An empty label is rejected with the same message as a null one.
   */
  public ToggleItem(String label) {
    if (label == null || "".equalsIgnoreCase(label)) {
      throw new IllegalArgumentException("label cannot be null");
    }
    this.label = label;
  }

  /**
   * When flag is true an empty submenu is created at once, so the arrow shows even before any
   * sub-item is added.
   */
  public ToggleItem(String s, boolean flag) {
    this(s);
    if (flag) {
      this.submenu = new PopupMenu();
    }
    this.hasSubmenu = flag;
  }

  /**
   * Creates the submenu on first use and resets the bounds, because the arrow widens the row.
   */
  public void addSubItem(ToggleItem item) {
    if (this.submenu == null) {
      this.submenu = new PopupMenu();
      this.hasSubmenu = true;
    }
    this.submenu.add(item);
    super.resetBounds();
  }

  /**
   * A separator has a fixed size of 9 by 10. Otherwise the width is the text width plus a 9 px
   * left inset, plus the arrow width and a 3 px gap, plus 8 px of padding; height is the taller of
   * text and arrow, plus 8. Example: text 40 by 12 and arrow 5 by 11 give 40+9+5+3+8 = 65 wide and
   * 12+8 = 20 high.
   */
  protected int[] measureContent(Theme theme, int width, int height) {
    if ("-".equalsIgnoreCase(this.label)) {
      return new int[]{9, 10};
    }

    int[] textDimensions = measureLabel(theme);
    int contentWidth = textDimensions[0] + 9;
    int contentHeight = textDimensions[1];
    if (this.hasSubmenu) {
      int[] iconDimensions = measureIcon(theme, width, height);
      contentWidth += iconDimensions[0] + 3;
      contentHeight = Math.max(textDimensions[1], iconDimensions[1]);
    }

    return new int[]{8 + contentWidth, 8 + contentHeight};
  }

  /**
   * The selected argument picks the background: a gradient with two black bars at each edge, or
   * plain black. The text colour follows the item's own selected field instead, and the disabled
   * grey overrides both.
   */
  protected void paintContent(Graphics g, Theme theme, int width,
                              int height, boolean selected) {
    if (selected) {
      int[] gradientColors = Theme.gradientColors;
      Theme.paintGradient(g, 0, 0, width, height, true, gradientColors[0],
              gradientColors[1], 1.0);
      g.setColor(0);
      g.drawLine(1, 0, 1, height);
      g.drawLine(2, 0, 2, height);
      g.drawLine(width - 3, 0, width - 3, height);
      g.drawLine(width - 2, 0, width - 2, height);
    } else {
      g.setColor(0);
      g.fillRect(0, 0, width, height);
    }
    if ("-".equals(this.label)) {
      g.setColor(12632256);
      g.drawLine(4, 5, width - 2, 5);
      g.setColor(16777215);
      g.drawLine(4, 6, width - 2, 6);
    } else {
      int[] iconDimensions = measureIcon(theme, width, height);
      int[] textDimensions = measureLabel(theme);
      int textX = 9;
      int textY = (height - textDimensions[1]) / 2;
      int textColor = theme.getTextColor();
      if (this.selected) {
        textColor = theme.getShadowColor();
      }
      if (!this.isEnabled()) {
        textColor = 4276545;
      }
      g.setColor(textColor);
      g.setFont(theme.getBodyFont());
      g.drawString(this.label, textX, textY, 20);
      if (this.hasSubmenu) {
        // The arrow's left edge sits 3 px plus the arrow width plus another 3 px in from the right
        // edge, and its tip points right at about mid-height.
        int subX = width - 3 - iconDimensions[0] - 3;
        int subY = (height - iconDimensions[1]) / 2;
        g.fillTriangle(subX, subY, subX, subY + iconDimensions[1],
                subX + iconDimensions[0], subY + iconDimensions[1] / 2 + 1);
      }
    }
  }

  /**
   * The arrow is 4/5 of the small font's height, made odd so the tip can sit on a middle row, and
   * half as wide. Example: a 15 px font gives 12, then 11 high and 5 wide.
   */
  protected int[] measureIcon(Theme theme, int width, int height) {
    int arrowHeight = 4 * theme.getSmallFont().getHeight() / 5;
    if (arrowHeight % 2 == 0) --arrowHeight;
    int arrowWidth = arrowHeight / 2;
    return new int[]{arrowWidth, arrowHeight};
  }

  protected int[] measureLabel(Theme theme) {
    Font bodyFont = theme.getBodyFont();
    return new int[]{bodyFont.stringWidth(this.label), bodyFont.getHeight()};
  }

  /**
   * setLabel may store null after construction, so null is reported as "".
   */
  public String getLabel() {
    return (this.label != null) ? this.label : "";
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled(boolean flag) {
    this.enabled = flag;
  }

  public boolean hasSubmenuFlag() {
    return this.hasSubmenu;
  }

  public PopupMenu getSubmenu() {
    return this.submenu;
  }

  /**
   * The submenu is closed before the row itself deactivates.
   */
  protected void onDeactivated() {
    if (this.hasSubmenu) {
      if (this.submenu != null) {
        this.submenu.setActive(false);
      }
    }
    super.onDeactivated();
  }

  public void setLabel(String s) {
    this.label = s;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setSelected(boolean flag) {
    this.selected = flag;
  }

}
