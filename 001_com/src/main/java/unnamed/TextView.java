package unnamed;

/**
 * A text wrapped to a width and shown a page of lines at a time; the up and
 * down keys scroll it.
 */
public abstract class TextView extends Widget implements KeyListener {

    protected int textX;
    protected int textY;
    protected int scrollStep = 1;
    protected int pageLines;
    protected int scrollLine;
    protected ItemList lines;
    protected int[] upKeys = {-1};
    protected int[] downKeys = {-2};
    private TextWrapper wrapper;

    public TextView(int width, FontWrapper metrics, int pageLines) {
        this.pageLines = pageLines;
        wrapper = new TextWrapper(metrics, width, new char[] {'\r'}, new char[] {'\n'});
        addHandler(new KeyHandler(this));
    }

    public final void setText(String text) {
        lines = wrapper.wrapText(text);
        scrollLine = 0;
    }

    /**
     * Moves the first line shown by a number of lines, not past the text.
     */
    public final void scroll(int step) {
        int line = scrollLine + step;
        if (line < lines.size()) {
            scrollLine = line < 0 ? 0 : line;
        }
    }

    public boolean keyPressed(int keyCode) {
        if (ImageLoader.contains(keyCode, downKeys)) {
            scroll(scrollStep);
            return true;
        }
        if (ImageLoader.contains(keyCode, upKeys)) {
            scroll(-scrollStep);
            return true;
        }
        return false;
    }
}
