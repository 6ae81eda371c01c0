/*
 * Draws a vertical bar whose fill, from the top, is proportional to a value from 0 to 300, with
 * optional start and end labels beside it. measureContent reserves room for the bar plus the end
 * label. paintContent draws the outline, the fill and, when labels are enabled, the labels, then
 * restores the caller's font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 距离刻度条：竖直显示 0 到 300 米范围内的数值。
 */
public class DistanceScaleBar extends Component {
  private int value = 0;

  // 刻度开始和结束标签
  private String startLabel = "0m";
  private String endLabel = "300m";

  private int trackColor = 0x2A8502;
  private int fillColor = 0x91ED00;
  private int labelColor = 0xB8CED6;

  private Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  // 是否显示标签
  private boolean showLabels = false;

  // 1 表示标签位于刻度条左侧
  private byte labelSide = 0;

  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
  }

  public void setValue(int value) {
    this.value = value;
    resetBounds();
  }

  public void setTrackColor(int color) {
    this.trackColor = color;
  }

  public void setFillColor(int color) {
    this.fillColor = color;
  }

  public void setLabelColor(int color) {
    this.labelColor = color;
  }

  protected int[] measureContent(Theme theme, int width, int height) {
    // Width is the 13-pixel bar strip plus the end label's width; height is the 57-pixel bar plus
    // one line of text.
    int[] dimensions = new int[] {13 + labelFont.stringWidth(endLabel), 57 + labelFont.getHeight()};

    return dimensions;
  }

  protected void paintContent(Graphics graphics, Theme theme, int width, int height, boolean active) {
    int x = 0;
    if (labelSide == 1) {
      // With labels on the left, the bar moves right by the end label's width plus a 4-pixel gap.
      x = 4 + labelFont.stringWidth(endLabel);
    }

    graphics.setColor(this.trackColor);
    graphics.drawRect(x, 0, 9, 55 + 2);

    if (this.value <= 300) {
      double def = this.value / 300.0d;
      // Fill length scales over the 57-pixel track: a value of 150 gives 0.5 and 28 pixels, and a
      // value above 300 draws no fill.
      int percents = (int) (57 * def);
      graphics.setColor(this.fillColor);
      graphics.fillRect(x + 1, 1, 8, percents);
    }

    // 绘制标签
    if (showLabels) {
      Font originalFont = graphics.getFont();
      graphics.setFont(labelFont);
      graphics.setColor(labelColor);
      if (labelSide == 1) {
        graphics.drawString(startLabel, labelFont.stringWidth(endLabel) - labelFont.stringWidth(startLabel), -2, Graphics.LEFT | Graphics.TOP);

        graphics.drawString(endLabel, 0, 55 + 6, Graphics.LEFT | Graphics.BOTTOM);
      } else {
        graphics.drawString(startLabel, 2 + 2 + 9, -2, Graphics.LEFT | Graphics.TOP);

        graphics.drawString(endLabel, 2 + 2 + 9, 55 + 2 + 4, Graphics.LEFT | Graphics.BOTTOM);
      }
      graphics.setFont(originalFont);
    }

  }
}
