/*
 * Writes three strings as one self-closing mb element: df is always written, even when null, while
 * vm and om are written only when non-null.
 */
package unnamed;

class MbElement extends Labeled {
    private String dataFormat = null;
    private String viewMode = null;
    private String optionMode = null;
    public MbElement(String df, String vm, String om) {
        super(null);
        this.dataFormat = df;
        this.viewMode = vm;
        this.optionMode = om;
    }

    public void appendTo(StringBuffer buffer) {
        // Example: df "a", vm null and om "b" produce <mb df="a" om="b" />.
        buffer.append("<mb");
        {
            buffer.append(" df=\"").append(dataFormat).append("\" ");
            if (viewMode != null) {
                buffer.append("vm=\"").append(viewMode).append("\" ");
            }
            if (optionMode != null) {
                buffer.append("om=\"").append(optionMode).append("\" ");
            }
        }
        buffer.append("/>");
    }
}
