package unnamed;

/**
 * Base of the drawing styles read from a STYLE archive: icon (IconStyle),
 * line (LineStyle), area (TextElement) and text (RouteContext) elements.
 */
public abstract class StyleElement {
}
