package unnamed;

/**
 * Base of the drawing styles read from a STYLE archive: icon (IconStyle),
 * line (GroupElement), area (TextElement) and text (RouteContext) elements.
 */
public abstract class StyleElement {
}
