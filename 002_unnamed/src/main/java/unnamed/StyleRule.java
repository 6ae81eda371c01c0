package unnamed;

/// A drawing rule of a map section: elements of the classes classMin..classMax are drawn in the style shapeStyle, their names in labelStyle (0: none).
public class StyleRule {
    public int classMin, classMax, shapeStyle, labelStyle;
}
