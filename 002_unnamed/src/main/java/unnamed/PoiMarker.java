/*
 * Represents a point of interest with a decoded map position and a text label. When painted
 * unselected, it draws a shared icon at the given point. When selected, it draws a pointer
 * triangle and a rounded bubble holding the wrapped label. Both images live in static fields,
 * loaded by the first constructor that finds them null; load errors are swallowed and leave them
 * null. A marker built with no arguments has no label and paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PoiMarker {

   /**
    * Integer.MAX_VALUE in both coordinates is what a marker made by the no-argument constructor
    * keeps.
    */
   private int x = Integer.MAX_VALUE;
   private int y = Integer.MAX_VALUE;
   private TextBlock label = null;

   private int labelHeight = 0;

   private static Image unselectedImage = null;
   private static Image arrowImage = null;

   public PoiMarker() {
   }

   public PoiMarker(String coords, String text) {
      // Only the first two decoded values are used, as x and y.
      int[] coordValues = Codec.decode(coords);
      x = coordValues[0];
      y = coordValues[1];
      label = new TextBlock(text);

      try {
         if (arrowImage == null) {
            arrowImage = Image.createImage("/poiarrow.png");
         }
         if (unselectedImage == null) {
            unselectedImage = Image.createImage("/poiunsel.png");
         }
      }
      catch (Exception e) {}
   }

   /**
    * The x and y parameters are the screen anchor and hide the stored map position fields.
    */
   public void paint(Graphics graphics, int x, int y, int width, int height, boolean selected) {
      if (label == null) {
         return;
      }

      if (selected) {
         int borderColor = 0x2E496F;
         int oldColor = graphics.getColor();
         graphics.setColor(borderColor);
         int borderWidth = 20;
         graphics.fillTriangle(x, y, 30 + x, y - 30, 20 + x, y - 30);
         int centerX = 25 + x;
         int labelY = y - 30;

         Font f = AppContext.getTheme().getSmallFont();
         int fontHeight = f.getHeight();
         int btnVPadding = 8;
         int padding = 16;

         // Bubble height is one font line plus 8 pixels above and below. The available width
         // removes a 20-pixel border and 16-pixel padding from each side, so width 240 leaves 168.
         // Longer text is clamped to that width and wrapped, and the height then comes from the
         // label's preferred size.
         labelHeight = fontHeight + btnVPadding * 2;
         int availableWidth = width - borderWidth * 2 - padding * 2;
         int textWidth = f.stringWidth(label.getText()) + 10;

         if (textWidth > availableWidth) {
            textWidth = availableWidth;
            int[] preferredSize = label.getPreferredSize(AppContext.getTheme(), textWidth, height);
            labelHeight = preferredSize[1] + btnVPadding * 2;
         }

         int btnWidth = textWidth + padding * 2;
         int labelX = centerX;
         labelY -= labelHeight;
         // For width 240, remaining is 240 - 20 - 145 = 75. A bubble wider than 150 is shifted so
         // its right edge sits remaining pixels right of centerX; otherwise it is centered on
         // centerX.
         int remaining = width - borderWidth - (25 + width / 2);

         if (btnWidth > remaining * 2) {
            labelX = centerX - (btnWidth - remaining);
         } else {
            labelX = centerX - btnWidth / 2;
         }

         graphics.fillRoundRect(labelX, labelY, btnWidth, labelHeight, btnVPadding, btnVPadding);
         // The label is drawn white on the bubble, and the caller's colour is restored afterwards.
         label.setColor(16777215);
         label.setActive(true);
         label.paint(graphics, AppContext.getTheme(), AppContext.getCanvas(), labelX + padding, labelY + btnVPadding, textWidth, height, true);
         graphics.setColor(oldColor);
      } else {
         graphics.drawImage(unselectedImage, x, y, Graphics.BOTTOM | Graphics.LEFT);
      }
   }

   public final int getY() {
      return y;
   }

   public final int getX() {
      return x;
   }

   public final String getLabel() {
      return label != null ? label.getText() : null;
   }
}
