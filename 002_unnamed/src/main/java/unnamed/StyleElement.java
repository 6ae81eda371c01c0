package unnamed;

/**
 * Base of the drawing styles read from a STYLE archive: icon (IconStyle),
 * line (LineStyle), area (AreaStyle) and text (TextStyle) elements.
 */
public abstract class StyleElement {
}
