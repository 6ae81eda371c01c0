/*
 * A drop-down choice control: an optional title, a caption showing the selected string with a down
 * arrow and, when expanded, a list of all choices drawn over neighbouring content. Key presses
 * open and close the list and move the selection. Key releases confirm, or cancel by restoring the
 * index saved when the list opened, and then repaint the whole layer. At least one choice must be
 * appended before painting, because paintContent throws otherwise and getSelectedChoice needs a
 * valid index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RadioButton extends Component {

    private TextBlock titleItem;
    protected Vector choices = new Vector();
    /**
     * Stays -1 until the first choice is appended, which selects index 0.
     */
    protected int selectedIndex = -1;
    private TextField caption = new TextField();
    private boolean expanded = false;
    private int margin = 3;
    /**
     * The selection remembered when the list opens, so a cancel can restore it; it starts as -1.
     */
    int savedIndex = selectedIndex;

    public RadioButton() {
    }

    public void setTitle(String title) {
        if (title == null)
            this.titleItem = null;
        else {
            if (this.titleItem == null)
                this.titleItem = new TextBlock();
            this.titleItem.setText(title);
        }
        resetBounds();
    }

    public int getChoiceCount() {
        return choices.size();
    }

    public String getChoice(int elementNum) {
        return (String) (choices.elementAt(elementNum));
    }

    /**
     * Returns the index of the added choice; the first append also makes it the selection.
     */
    public int appendChoice(String option) {
        if (option == null) {
            throw new IllegalArgumentException("Cannot append null choice");
        }
        choices.addElement(option);

        if (selectedIndex == -1 && choices.size() > 0) {
            selectedIndex = 0;
        }

        return (choices.size() - 1);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedChoice() {
        // With no choices selectedIndex is -1, and Vector.elementAt throws
        // ArrayIndexOutOfBoundsException.
        return getChoice(selectedIndex);
    }

    public void setSelectedIndex(int elementNum) {
        if (elementNum >= 0 && elementNum < choices.size()) {
            this.selectedIndex = elementNum;
        }
        else {
            throw new IndexOutOfBoundsException("elementNum not a possible choice");
        }
    }

    protected void onActivated() {
        if (this.titleItem != null)
            this.titleItem.setActive(true);
        this.caption.setActive(true);
        super.onActivated();
    }

    protected void onDeactivated() {
        if (this.titleItem != null)
            this.titleItem.setActive(false);
        this.caption.setActive(false);

        super.onDeactivated();
    }

    protected void paintContent(Graphics g, Theme theme, int width, int height, boolean isFocused) {
        if (getChoiceCount() == 0) {
            throw new IllegalStateException("RadioButton has no values");
        }

        int lineHeight = 0;

        if (titleItem != null) {
            titleItem.setAlignment(getAlignment());
            titleItem.paint(g, theme, getLayer(), 0, 0, width, height, isFocused);
            // The caption is placed below the title's content height.
            lineHeight = titleItem.getContentHeight();
        }

        String selectedText = getSelectedChoice();
        caption.setText(selectedText);
        caption.paint(g, theme, getLayer(), 0, lineHeight, width, height - lineHeight, isFocused);

        int btnSize = 11;
        // The arrow size is the caption height minus 11 pixels above and below, forced odd, with a
        // base twice as wide. A caption 30 high gives 8, made 7, so the triangle is 14 wide and 7
        // tall and ends 11 pixels from the right edge.
        int triW = caption.getContentHeight() - 2*btnSize;

        if (triW % 2 == 0)
            triW--;
        int triH = triW*2;
        int triX = width - triH - btnSize;
        int triY = lineHeight + btnSize;
        g.setColor(theme.getPanelColor());
        g.fillTriangle(triX, triY, triX + triH, triY, triX + triH/2, triY + triW); //down arrow

        int margin = 3;

        if (expanded) {
            // Each row is one small-font line plus the margin above and below.
            int choiceHeight = theme.getSmallFont().getHeight() + 2 * margin;
            int choicesWidth = width - 2;
            int choicesHeight  = choiceHeight * choices.size();

            int offsetY = height; //show below
            // The list opens below the control unless its bottom would pass the layer's inner
            // height plus one row; it is then moved up to end where the caption starts.
            if ((g.getTranslateY() + height + choicesHeight) > (getLayer().getInnerHeight() + theme.getRowHeight()))
                offsetY = -choicesHeight + lineHeight; //show above

            g.translate(0, offsetY);
            g.setClip(0, 0, choicesWidth + 2, choicesHeight + 1);

            int y = 0;

            for (int i = 0; i < choices.size(); ++i) {
                if (selectedIndex == i)
                    GraphicsUtils.fillRectArgb(g, 0, y, choicesWidth, choiceHeight, 0x61a7d8, 0xff);
                else
                    GraphicsUtils.fillRectArgb(g, 0, y, choicesWidth, choiceHeight, 0x021b2d, 0xff);

	            if (selectedIndex == i)
		            g.setColor(0x000000);
	            else
		            g.setColor(0xffffff);

                g.drawString((String) (choices.elementAt(i)), margin, y + margin, Graphics.TOP | getAlignment());

                y += choiceHeight;
            }

	        g.setColor(theme.getFocusColor());
	        g.drawRect(0, 0, choicesWidth, choicesHeight);
	        g.translate(0, -offsetY);
        }
    }

    /**
     * The caption's preferred height plus the title height and the margin.
     */
    protected int[] measureContent(Theme theme, int maxWidth, int maxHeight) {
        int[] mainSize = caption.getPreferredSize(theme, maxWidth, maxHeight);

        if (titleItem != null) {
            int[] titleSize = titleItem.measureContent(theme, maxWidth, maxHeight);
            mainSize[1] += (titleSize[1] + margin);
        }

        return mainSize;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isInteractive() {
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    // -8 toggles the list, -1 / -6 move the selection, -21 confirms, -22 cancels
    public boolean onKeyPressed(int keyCode) {
        boolean handled = false;

        // Opening saves the current index for a later cancel; pressing -8 while open closes the
        // list and keeps the moved selection.
        if (keyCode == -8) {
            expanded = !expanded;
            if (expanded)
                savedIndex = selectedIndex;
            handled = true;
        }

        if (expanded) {
            // Moves are clamped to the first and last choice.
            if (keyCode == -1) {
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = 0;
                handled = true;
            }
            else if (keyCode == -6) {
                selectedIndex++;
                if (selectedIndex >= choices.size())
                    selectedIndex = choices.size() - 1;

                handled = true;
            }
            else if (keyCode == -21) {
                handled = true; //choose
            }
            else if (keyCode == -22) {
                handled = true; //cancel choice
            }
        }
        return handled;
    }

    public boolean onKeyUp(int keyCode) {
        boolean handled = false;

        if (keyCode == -8)
            handled = true;

        if (expanded) {
            if (keyCode == -1 || keyCode == -6) {
                handled = true;
            }
            else if (keyCode == -21) {
                expanded = false;
                handled = true;
            }
            else if (keyCode == -22) {
                // Cancel puts back the index saved when the list opened.
                selectedIndex = savedIndex;
                expanded = false;
                handled = true;
            }
        }
        // Any handled release repaints the whole layer, so the list and whatever it covered are
        // redrawn.
        if (handled)
            super.getLayer().repaintAll();
        return handled;
    }

    /**
     * Pointer presses are ignored; the list is driven by keys.
     */
    public void onPointerPressed(int x, int y) {
    }

}
