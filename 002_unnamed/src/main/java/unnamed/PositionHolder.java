/*
 * Holds one MapPoint; the second constructor builds its own MapPoint from the argument.
 */
package unnamed;

public class PositionHolder {
    public MapPoint location;

    public PositionHolder() {
        this.location = new MapPoint();
    }

    public PositionHolder(MapPoint location) {
        this.location = new MapPoint(location);
    }
}
