/*
 * Stacks child components in one vertical column, with padding above and below and a fixed gap
 * after each child. measureContent and paintContent walk the children in the same order and share
 * one joining rule. When two consecutive TextBlocks both have alignment 4 and the earlier one's
 * content leaves more than one 'O' width free, the later block is lifted onto the earlier line and
 * indented by that width. Activation and deactivation are passed on to every child.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemContainer extends Component {
    private Vector children;
    private boolean shown = false;
	private int padding = 5;
	private int gap = 2;

    public void onHide() {
        shown = false;
    }

    public void onShow() {
        shown = true;
    }


    protected int[] measureContent(Theme theme, int maxw, int maxh) {
        int height = 0;
        Component lastChild = null;
        if (this.children != null) {
            height += padding; // add some space between list and top of container
            for (Enumeration elements = children.elements(); elements.hasMoreElements();) {
                Component child = (Component) elements.nextElement();
                // Example: maxw 200, previous content width 120 and 'O' width 8 leave 80 free,
                // which exceeds 8. Height then drops by the gap plus one line of the previous
                // font, and the child is indented by 120. setIndent changes the child, so
                // measuring also affects later painting.
                if (child instanceof TextBlock && lastChild != null && lastChild instanceof TextBlock && child.getAlignment() == 4 && lastChild.getAlignment() == 4) {
					int delta = ((TextBlock) child).resolveFont(AppContext.getTheme()).charWidth('O');
					if (maxw - ((TextBlock) lastChild).getContentWidth() > delta) {
						height -= (gap + ((TextBlock) lastChild).resolveFont(AppContext.getTheme()).getHeight());
						((TextBlock) child).setIndent(((TextBlock) lastChild).getContentWidth());
					}
                }
                // Each child adds its preferred height plus the gap; the bottom padding is added
                // once, after the loop.
                height += child.getPreferredSize(theme, maxw, maxh)[1];
	            height += gap;
	            lastChild = child;
            }
        }
        height += padding;
        return new int[] {maxw, height};
    }

    /**
     * Children are painted at x padding with their preferred heights; the joining test must match
     * measureContent so painted positions agree with the measured height.
     */
    protected void paintContent(Graphics graphics, Theme theme, int width, int height, boolean flag) {
	    int pos = 0;
	    Component lastChild = null;
        if (this.children != null) {
            pos += padding; // add some space between list and top of container

            for (Enumeration elements = children.elements(); elements.hasMoreElements();) {
                Component child = (Component) elements.nextElement();
                int[] dim = child.getPreferredSize(theme, width, height);
                if (child instanceof TextBlock && lastChild != null && lastChild instanceof TextBlock && child.getAlignment() == 4 && lastChild.getAlignment() == 4) {
                    int delta = ((TextBlock) child).resolveFont(AppContext.getTheme()).charWidth('O');
	                if (width - ((TextBlock) lastChild).getContentWidth() > delta) {
		                pos -= (gap + ((TextBlock) lastChild).resolveFont(AppContext.getTheme()).getHeight());
		                ((TextBlock) child).setIndent(((TextBlock) lastChild).getContentWidth());
	                }
                }
	            lastChild = child;
                child.setActive(true);
                child.paint(graphics, theme, AppContext.getCanvas(), padding, pos, width, dim[1], flag);
                pos += dim[1];
	            pos += gap;
            }
        }
    }

    /**
     * Creates the list on first use; children keep insertion order, and adding the same component
     * twice lists it twice.
     */
    public void addItem(Component child) {
        if (this.children == null)
            children = new Vector();
        children.addElement(child);
    }

    protected void onActivated() {
        if (this.children != null) {
            for (Enumeration elements = children.elements(); elements.hasMoreElements();) {
                Component child = (Component) elements.nextElement();
                child.setActive(true);
            }
        }
        super.onActivated();
    }

    protected void onDeactivated() {
        if (this.children != null) {
            for (Enumeration elements = children.elements(); elements.hasMoreElements();) {
                Component child = (Component) elements.nextElement();
                child.setActive(false);
            }
        }
        super.onDeactivated();
    }

    public boolean isFocusable() {
        return true;
    }
}
