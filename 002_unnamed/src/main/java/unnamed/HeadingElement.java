/*
 * Heading element that writes itself as an h tag, adding icon, onfo and om attributes only for
 * fields that are not null, then the text.
 */
package unnamed;

/**
 * 标题
 */
class HeadingElement extends Labeled {
  private String icon = null;
  private String hint = null;
  private String marker = null;

  // 标题文本
  private String text = null;

  public HeadingElement(String icon, String hint, String marker, String text) {
    super(null);
    this.icon = icon;
    this.hint = hint;
    this.marker = marker;
    this.text = text;
  }

  public void appendTo(StringBuffer buffer) {
    buffer.append("<h");
    if (this.icon != null) {
      buffer.append(" icon=\"");
      buffer.append(this.icon);
      buffer.append("\"");
    }
    if (this.hint != null) {
      buffer.append(" onfo=\"");
      buffer.append(this.hint);
      buffer.append("\"");
    }
    if (this.marker != null) {
      buffer.append(" om=\"");
      buffer.append(this.marker);
      buffer.append("\"");
    }
    buffer.append(">");
    // StringBuffer writes a null text as the word null between the tags.
    buffer.append(this.text);
    buffer.append("</h>");
  }
}
