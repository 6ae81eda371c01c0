/*
 * Draws vector shapes through its factory, with one pass per style rule. render runs only with a
 * canvas and a style archive, and only when the zoom lies within status..mode. It then notifies
 * the renderer's listener and walks the rules from last to first. For each rule whose shape style
 * exists, it builds a Drawable over the canvas bounds, lets that style draw it along with the
 * label style, and closes it.
 */
package unnamed;

public class VectorLayer extends MapLayer {
    public Channel factory;
    public int ruleCount;
    public StyleRule[] rules;

    public VectorLayer() {
        this.layerType = 1;
    }

    /**
     * Passes the viewport, layer width, zoom and the rule's classMin and classMax to the factory.
     * It returns null for a null rule, or when the factory throws, in which case the exception is
     * printed.
     */
    public Drawable createRenderable(BoundingBox viewport, StyleRule rule, int zoom_state) {
        Drawable render_output = null;
        if (rule != null) {
            try {
                render_output = this.factory.createShape(viewport, this.width, zoom_state, rule.classMin, rule.classMax);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return render_output;
    }

    /**
     * Paints this layer's shapes on the canvas.
     */
    public void render(MapRenderer map_renderer, StyleArchive style_archive, LayoutBoard layout_board, MapCanvas canvas, int zoom_state, byte byte_param) {
        if (canvas != null && style_archive != null) {
            if (true == this.isZoomInRange(zoom_state)) {
                if (map_renderer.listener != null) {
                    map_renderer.listener.beforeDraw(new ServiceContext(canvas, this.factory, this));
                }

                BoundingBox map_area = canvas.getBounds();
                Drawable shape_drawable = null;

                for (int i = this.ruleCount - 1; i >= 0; --i) {
                    StyleEntry brush_layer = style_archive.findEntry(this.rules[i].shapeStyle);
                    StyleEntry pen_layer = style_archive.findEntry(this.rules[i].labelStyle);
                    if (brush_layer != null) {
                        shape_drawable = this.createRenderable(map_area, this.rules[i], byte_param);
                        if (shape_drawable != null) {
                            brush_layer.drawWithIterator(canvas, layout_board, this, pen_layer, shape_drawable);
                        }
                    }

                    // Each Drawable is closed after its own rule, so none outlives the iteration.
                    if (shape_drawable != null) {
                        shape_drawable.close();
                        shape_drawable = null;
                    }
                }

                if (map_renderer.listener != null) {
                    map_renderer.listener.afterDraw(new ServiceContext(canvas, this.factory, this));
                }
            }

            return;
        }
    }

    /**
     * Inclusive range with status as the lower bound and mode as the upper: status 3 and mode 10
     * accept zoom 3 through 10.
     */
    private boolean isZoomInRange(long zoom_state) {
        return zoom_state <= this.mode && zoom_state >= this.status;
    }
}
