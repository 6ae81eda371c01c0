/*
 * Form field that shows an optional caption TextBlock above a bordered line of text. Any positive
 * key code or -21, a pointer press or a select opens a new InputTextBox with the caption, text,
 * length limit and constraints, and makes it the current screen. Painting draws the caption at the
 * top, the focus border below it, and then the text clipped inside. Password text is masked with
 * stars, and a phone field holding exactly ten characters is formatted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextField extends Component {
    protected TextBlock textModel;
    protected String text;

    private SoftKeyMenu commandHost = null;

    // Command run through the command host when the editor is confirmed (may be null).
    ToggleItem action = null;
    protected int maxLength = 128;

    // Input constraint flags handed to the editor (phone number, password).
    private int constraints = 0;

    public String getModelText() {
        return this.textModel == null ? null : this.textModel.getText();
    }

    public void setModelText(String modelText) {
        // A null caption removes the TextBlock; otherwise one is created once and then reused.
        // Bounds are reset because the caption adds height.
        if (modelText == null) {
            this.textModel = null;
        } else {
            if (this.textModel == null) {
                this.textModel = new TextBlock();
            }
            this.textModel.setText(modelText);
        }
        resetBounds();
    }

    public String getText() {
        // Never returns null, so the editor always gets a string.
        return this.text == null ? "" : this.text;
    }

    public void setText(String text) {
        this.text = text;
        resetBounds();
    }

    public boolean isPhoneFormat() {
        return (this.constraints & 3) != 0;
    }

    public boolean isPassword() {
        return (this.constraints & 65536) != 0;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void setMaxLength(int maxLength) {
        if (maxLength <= 0) {
            throw new IllegalArgumentException(String.valueOf(maxLength));
        }
        // Longer existing text is cut, so "abcdef" with limit 4 becomes "abcd"; null text has
        // length 0 and is left alone.
        if (maxLength < getLength()) {
            this.text = this.text.substring(0, maxLength);
            resetBounds();
        }
        this.maxLength = maxLength;
    }

    public int getLength() {
        int length = 0;
        if (this.text != null) {
            length = this.text.length();
        }
        return length;
    }

    protected void paintContent(Graphics g, Theme theme, int width, int height, boolean selected) {
        int topMargin = 0;
        if (this.textModel != null) {
            this.textModel.setAlignment(getAlignment());
            this.textModel.paint(g, theme, getLayer(), 0, 0, width, height, selected);
            // The caption's height moves the border down and shrinks the space left for the text.
            int editMargin = this.textModel.getContentHeight();
            topMargin = editMargin;
            height -= editMargin;
        }
        int border = drawFocusBorder(g, theme, 0, topMargin, width, height, selected);
        if (this.text != null) {
            // x is the inset on every side: a returned border of 1 gives 3, so the text area is
            // width minus 6 wide and starts 3 below the caption.
            int x = border + 2;
            int y = topMargin + x;
            int width2 = width - 2 * x;
            int height2 = height - 2 * x;
            // 20 is Graphics.TOP | Graphics.LEFT.
            int alignment = 20;
            g.clipRect(x, y, width2, height2);
            g.setColor(theme.getPanelColor());
            String outText = this.text;
            if (isPassword()) {
                int len = this.text.length();
                StringBuffer buf = new StringBuffer(len);
                for (int i = 0; i < len; i++) {
                    buf.append('*');
                }
                outText = buf.toString();
            } else if (isPhoneFormat() && outText.length() == 10) {
                StringBuffer buf2 = new StringBuffer(15);
                buf2.append("(").append(outText.substring(0, 3)).append(") ").append(outText.substring(3, 6)).append("-").append(outText.substring(6, 10));
                outText = buf2.toString();
            }
            g.drawString(outText, x, y, alignment);
        }
    }

    protected int[] measureContent(Theme theme, int maxWidth, int maxHeight) {
        // Width always takes all that is offered; height is the small font height plus 8, plus the
        // caption height and 2 more when there is a caption.
        int height = theme.getSmallFont().getHeight() + 8;
        if (this.textModel != null) {
            height += this.textModel.measureContent(theme, maxWidth, maxHeight)[1] + 2;
        }
        return new int[]{maxWidth, height};
    }

    protected void onActivated() {
        // The caption follows the field's active state.
        if (this.textModel != null) {
            this.textModel.setActive(true);
        }
        super.onActivated();
    }

    protected void onDeactivated() {
        if (this.textModel != null) {
            this.textModel.setActive(false);
        }
        super.onDeactivated();
    }

    /**
     * Called with false when the editor is closed without a new value.
     */
    public void setEditing(boolean editing) {
        repaint();
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isEditable() {
        return true;
    }

    public boolean onKeyPressed(int keyCode) {
        // Handled keys are consumed; every other key goes to the base component.
        if (keyCode > 0 || keyCode == -21) {
            openEditor();
            return true;
        }
        return super.onKeyPressed(keyCode);
    }

    public void onPointerPressed(int x, int y) {
        openEditor();
    }

    public void onSelect() {
        openEditor();
    }

    private void openEditor() {
        BaseCanvas _canvas = AppContext.getCanvas();
        // A new editor is built on every open, seeded with the current caption and text.
        InputTextBox _inputTextBox = new InputTextBox(this, _canvas, this, getModelText(), getText(), getMaxLength(), this.constraints);
        AppContext.getDisplay().setCurrent(_inputTextBox);
    }

    public SoftKeyMenu getCommandHost() {
        return this.commandHost;
    }

    public void setCommandHost(SoftKeyMenu commandHost) {
        this.commandHost = commandHost;
    }

    static SoftKeyMenu commandHostOf(TextField textField) {
        return textField.commandHost;
    }
}
