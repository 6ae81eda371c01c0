/*
 * Holds a style, text and CSS class, and writes them as an <f> markup element into a caller's
 * buffer.
 */
package unnamed;

class FieldTag extends Labeled {

    private String style = null;

    private String text = null;

    private String cssClass = null;

    public FieldTag(String style, String text, String css) {
        super(null);
        this.style = style;
        this.text = text;
        this.cssClass = css;
    }

    /**
     * The s and c attributes are written only when non-null, and text is appended as is. For
     * example, style "b", no class and text "hi" give <f s="b">hi</f>.
     */
    public void appendTo(StringBuffer stringbuffer) {
        stringbuffer.append("<f");
        if (style != null) {
            stringbuffer.append(" s=\"");
            stringbuffer.append(style);
            stringbuffer.append("\"");
        }
        if (cssClass != null) {
            stringbuffer.append(" c=\"");
            stringbuffer.append(cssClass);
            stringbuffer.append("\"");
        }
        stringbuffer.append(">");
        stringbuffer.append(text);
        stringbuffer.append("</f>");
    }
}
