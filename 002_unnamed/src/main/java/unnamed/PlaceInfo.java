package unnamed;

/// Data holder with two strings and seven int values.
public class PlaceInfo {
    public String title;
    public String subtitle;
    public int x;
    public int y;
    public int w;
    public int h;
    public int colorIndex;
    public int count;
    public int flags;

    /// Copy constructor: copies every field of another PlaceInfo.
    public PlaceInfo(final PlaceInfo place) {
        // Shallow copy: the new object shares the title and subtitle String objects with the
        // source.
        this.title = place.title;
        this.subtitle = place.subtitle;
        this.x = place.x;
        this.y = place.y;
        this.w = place.w;
        this.h = place.h;
        this.colorIndex = place.colorIndex;
        this.count = place.count;
        this.flags = place.flags;
    }

    /**
     * Leaves ints at 0 and strings null.
     */
    public PlaceInfo() {
    }
}
