/*
 * Draws a single line in a fixed color whose length is ratio times the width it is given, placed
 * by the component's alignment; it measures as the full available width by thickness pixels high.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/// Component that draws a line whose horizontal extent is a fraction of the available width.
public class ScaleBar extends Component {
    /// Bar thickness in pixels.
    private int thickness;
    /// Fraction of available width the bar should occupy.
    private double ratio;

    public ScaleBar() {
        this.thickness = 1;
        this.ratio = 1.0;
        this.setAlignment(1);
    }

    public int getContentHeight() {
        return this.thickness;
    }

    protected void paintContent(final Graphics g, final Theme theme, final int width, final int height,
            final boolean selected) {
        final int barWidth = (int) (width * this.ratio);
        g.setColor(3620943);
        switch (this.getAlignment()) {
            case 1: {
                // Centred: width 100 with ratio 0.5 gives barWidth 50 and a line from x 25 to 75.
                final int x = (width - barWidth) / 2;
                g.drawLine(x, 0, x + barWidth, height - 1);
                break;
            }
            case 4: {
                int padding = 0;
                // Inside a ScrollList the line is extended past both sides by the list's padding:
                // the origin moves left, the clip widens, then both are put back.
                if (super.getLayer() instanceof ScrollList) {
                    padding = ((ScrollList) super.getLayer()).getPadding();
                }
                g.translate(-padding, 0);
                g.setClip(0, 0, width + padding * 2, height);
                final int startX = 0;
                g.drawLine(startX, 0, startX + barWidth + padding * 2, height - 1);
                g.translate(padding, 0);
                g.setClip(0, 0, width, height);
                break;
            }
            default: {
                // Any other alignment puts the line flush right.
                final int startX = width - barWidth;
                g.drawLine(startX, 0, startX + barWidth, height - 1);
                break;
            }
        }
    }

    protected int[] measureContent(final Theme theme, final int availWidth, final int availHeight) {
        return new int[] { availWidth, this.thickness };
    }
}
