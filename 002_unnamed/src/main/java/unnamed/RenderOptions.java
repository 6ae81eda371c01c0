package unnamed;

import java.util.Vector;

/**
 * Map layer (type 2) of single points and polylines given by the program rather than by the
 * map data: each entry (PoiSettings point or RouteOptions line) is drawn with the geometry
 * style of its start code and labelled with the text style of its end code.
 */
public class RenderOptions extends MapLayer {
    /** PoiSettings and RouteOptions entries. */
    public Vector entries = new Vector();

    public RenderOptions() {
        this.layerType = 2;
        this.status = 0;
        // status and mode are the lowest and highest zoom levels the layer draws at: 0 to 17.
        this.mode = 17;
        this.highlight = true;
    }

    public void render(Channel ctx, StyleArchive sm, LayoutBoard layout, MapCanvas canvas, int zoom) {
        // Outside that zoom range, or without canvas or styles, nothing is drawn.
        if (canvas == null || sm == null || zoom < this.status || zoom > this.mode) {
            return;
        }
        for (int i = 0; i < this.entries.size(); i++) {
            ListEntry entry = (ListEntry) this.entries.elementAt(i);
            StyleEntry geometry = sm.findEntry(entry.start);
            // Entries whose start code has no style are skipped. The label style may be null.
            if (geometry != null) {
                geometry.draw(ctx, canvas, layout, this, sm.findEntry(entry.end), entry);
            }
        }
    }
}
