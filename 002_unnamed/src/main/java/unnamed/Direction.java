package unnamed;

/// A direction in map coordinates, (dx, dy) with dy to the north; unit length once normalised.
public class Direction {
    public float dx;
    public float dy;

    public Direction() {
    }

    public Direction(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
