/*
 * Wraps text to the component's width and paints it with a resolved font and colour, plus an
 * optional background or gradient, first-line indent and line limit. paintContent and
 * measureContent share one cache: each rewraps via wrapText when lines is null or the width
 * changed, trims with limitLines, and records cachedWidth and contentWidth. setText, setFont and
 * setLines clear that cache through resetBounds, while the colour and gradient setters do not. A
 * null entry in lines is the gap after a newline and advances half a line height; a text line
 * advances its font height plus 2.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock extends Component {

   private String text;
   private String[] lines;
   private int cachedWidth;
   private int textHeight;
   private Font font;
   /**
    * A negative color means the theme's panel colour is used; a backgroundColor of -1 means no
    * fill.
    */
   private int color = -1;
   private int backgroundColor = -1;
   private int[] gradientColors = null;
   private boolean gradientVertical = true;
   private double gradientScale = 1.0;   // default: 100% scale
   /**
    * A negative indent means none; any indent of 0 or more also forces left alignment in
    * paintContent.
    */
   private int indent = -1;

   /**
    * Width of the last wrapped line, plus the indent when there is only one line.
    */
   private int contentWidth = 0;

   // at most this many lines are shown (0: no limit)
   private int maxLines = 0;

   public TextBlock() {
   }

   public TextBlock(String text) {
      setText(text);
   }

   protected void resetBounds() {
      lines = null;
      super.resetBounds();
   }

   public String getText() {
      return text;
   }

   public synchronized void setText(String text) {
      this.text = text;
      resetBounds();
   }

   public Font resolveFont(Theme theme) {
      return font != null ? font : theme.getSmallFont();
   }

   public synchronized void setFont(Font font) {
      this.font = font;
      resetBounds();
   }

   private int resolveColor(Theme theme) {
      return color >= 0 ? color : theme.getPanelColor();
   }

   public void setColor(int color) {
      this.color = color;
   }

   public void setBackgroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
   }

   public void setGradient(boolean vertical, int startColor, int endColor, double scale) {
      this.gradientColors = new int[]{ startColor, endColor };
      this.gradientVertical = vertical;
      this.gradientScale = scale;
   }

   protected synchronized void paintContent(Graphics graphics, Theme theme, int width, int height, boolean focused) {
      if (text != null) {
         Font textFont = resolveFont(theme);
         graphics.setFont(textFont);
         int lineHeight = textFont.getHeight();
         int halfHeight = lineHeight / 2;

         int extraWidth = 0;
         if (super.getLayer() instanceof ScrollList) {
            extraWidth = ((ScrollList) super.getLayer()).getPadding();
         }

         // The background is painted a quarter line higher and a half line taller than the
         // content, and widened by the ScrollList padding on both sides. With a 16-pixel font, it
         // starts 4 pixels up and is 8 pixels taller. The second translate restores the origin
         // before text is drawn.
         graphics.translate(-extraWidth, -(halfHeight / 2));
         graphics.setClip(0, 0, width + extraWidth * 2, height + halfHeight);

         if (gradientColors != null) {
            Theme.paintGradient(graphics, 0, 0, width + extraWidth * 2, height + halfHeight,
                  gradientVertical, gradientColors[0], gradientColors[1], gradientScale);
         } else if (backgroundColor > -1) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, width + extraWidth * 2, height + halfHeight);
         }

         graphics.translate(extraWidth, halfHeight / 2);
         graphics.setClip(0, 0, width, height);
         graphics.setColor(resolveColor(theme));
         int y = 0;
         int alignment = getAlignment();
         if (indent >= 0) {
            alignment = Graphics.LEFT;
         }
         int drawAlign = alignment | Graphics.TOP;
         int drawX = 0;
         // drawX is the anchor for the chosen alignment: 0 for LEFT, the middle for HCENTER and
         // the right edge for anything else.
         if (alignment == Graphics.LEFT) {
            drawX = 0;
         } else if (alignment == Graphics.HCENTER) {
            drawX = width / 2;
         } else {
            drawX = width;
         }

         if (lines == null || cachedWidth != width) {
            lines = wrapText(textFont, text, width, indent);
            limitLines();
            cachedWidth = width;
            contentWidth = textFont.stringWidth(lines[lines.length - 1]);
            if (lines.length == 1) {
               contentWidth += indent;
            }
         }

         // Lines outside the clip are skipped, but y still advances so later lines keep their
         // positions and textHeight stays the full height.
         int clipY = graphics.getClipY();
         int clipBottom = clipY + graphics.getClipHeight();

         for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            if (lines[lineIndex] == null) {
               y += halfHeight;
            } else {
               if (y + lineHeight >= clipY && y <= clipBottom) {
                  if (indent >= 0 && lineIndex == 0) {
                     graphics.drawString(lines[lineIndex], drawX + indent, y, drawAlign);
                  } else {
                     graphics.drawString(lines[lineIndex], drawX, y, drawAlign);
                  }
               }
               y += lineHeight + 2;
            }
         }

         textHeight = y;
      }
   }

   /**
    * Returns the widest line and the total height, using the same advances as paintContent; the
    * indent is not counted in the width.
    */
   protected int[] measureContent(Theme theme, int width, int height) {
      int maxWidth = 0;
      textHeight = 0;
      if (text != null) {
         Font textFont = resolveFont(theme);
         if (lines == null || cachedWidth != width) {
            lines = wrapText(textFont, text, width, indent);
            limitLines();
            cachedWidth = width;
            contentWidth = textFont.stringWidth(lines[lines.length - 1]);
            if (lines.length == 1) {
               contentWidth += indent;
            }
         }

         int lineHeight = textFont.getHeight();
         int halfHeight = lineHeight / 2;
         for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            if (lines[lineIndex] == null) {
               textHeight += halfHeight;
            } else {
               int lineWidth = textFont.stringWidth(lines[lineIndex]);
               if (lineWidth > maxWidth) {
                  maxWidth = lineWidth;
               }
               textHeight += lineHeight + 2;
            }
         }
      }

      return new int[] { maxWidth, textHeight };
   }

   public boolean isSingleLine() {
      if (lines == null) {
         return false;
      }
      return lines.length == 1;
   }

   /**
    * Copies the first maxLines wrapped lines, padding with null past the end; returns null if the
    * text has not been wrapped yet.
    */
   public String[] getLines(int maxLines) {
      if (lines == null) {
         return null;
      }
      String[] result = new String[maxLines];
      for (int i = 0; i < maxLines; i++) {
         if (i >= lines.length) {
            result[i] = null;
         } else {
            result[i] = lines[i];
         }
      }
      return result;
   }

   /**
    * Before the first wrap there is no measured height, so the superclass value is used.
    */
   public int getContentHeight() {
      if (lines == null) {
         return super.getContentHeight();
      }
      return textHeight;
   }

   public void setLines(int maxLines) {
      this.maxLines = maxLines;
      resetBounds();
   }

   public void setSingleLine(boolean singleLine) {
      setLines(singleLine ? 1 : 0);
   }

   public void setBold(boolean bold) {
      Font f = resolveFont(AppContext.getTheme());
      // Rebuilds the font with the current face and size, changing only the style; because it goes
      // through setFont, the cached lines are rewrapped.
      setFont(Font.getFont(f.getFace(), bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, f.getSize()));
   }

   /**
    * Keeps the first maxLines lines, or one fewer when the last kept line would be a null gap, so
    * the block never ends on a gap. For example, ["a", null, "b"] with maxLines 2 becomes ["a"].
    */
   private void limitLines() {
      if (maxLines > 0 && lines.length > maxLines) {
         String[] shown = new String[lines[maxLines - 1] == null ? maxLines - 1 : maxLines];
         System.arraycopy(lines, 0, shown, 0, shown.length);
         lines = shown;
      }
   }

   public void setIndent(int lineIndent) {
      this.indent = lineIndent;
   }

   public int getContentWidth() {
      return contentWidth;
   }

   /**
    * Returns null for null input and otherwise at least one line, since the tail after the last
    * break is always added. Each line may reach maxWidth minus the width of 'O', and the first
    * also loses lineIndent. Example with 6-pixel characters, maxWidth 40 and indent 0: widthLeft
    * is 34, and "ab cdefg" breaks at i = 6, where six characters measure 36. The break falls at
    * the space end, 3, giving ["ab", "cdefg"].
    */
   public static String[] wrapText(Font font, String input, int maxWidth, int lineIndent) {
      String[] lines = null;
      if (input != null) {
         Vector wrappedLines = new Vector();
         int start = 0;
         int lastSpaceEnd = 0;
         int lastCharEnd = 0;
         int lineMax = maxWidth - font.charWidth('O');
         int widthLeft = lineMax - lineIndent;

         char[] chars = input.toCharArray();
         for (int i = 0; i < chars.length; i++) {
            boolean spaceFound = chars[i] == ' ';
            boolean charFound = false;
            boolean breakAtI = chars[i] == '\n';
            boolean flush = breakAtI || chars[i] == '\r';

            // Measures the characters from start up to but not including i.
            int currentWidth = font.charsWidth(chars, start, i - start);
            if (flush || currentWidth > widthLeft) {
               int splitPoint;
               // A newline or carriage return ends the line at i and is dropped. Otherwise the
               // line breaks after the last space past start, or mid-word before character i - 1,
               // which then begins the next line.
               if (flush) {
                  splitPoint = i;
               } else if (lastSpaceEnd > start) {
                  splitPoint = lastSpaceEnd;
               } else {
                  splitPoint = i - 1;
               }

               wrappedLines.addElement(input.substring(start, splitPoint).trim());
               widthLeft = lineMax;

               // Only '\n' adds a null gap; a "\r\n" pair yields an empty line from the '\r'
               // break, followed by the gap.
               if (flush) {
                  start = splitPoint + 1;
                  if (breakAtI) {
                     wrappedLines.addElement(null);
                  }
               } else {
                  start = splitPoint;
               }
            }

            if (spaceFound) {
               lastSpaceEnd = i + 1;
            }
            if (charFound) {
               lastSpaceEnd = lastCharEnd + 1;
            } else {
               lastCharEnd = i;
            }
         }

         wrappedLines.addElement(input.substring(start).trim());
         lines = new String[wrappedLines.size()];
         Enumeration enumeration = wrappedLines.elements();
         int index = 0;
         while (enumeration.hasMoreElements()) {
            lines[index++] = (String) enumeration.nextElement();
         }
      }
      return lines;
   }
}
