package unnamed;

public class PositionHolder {
    public ScreenPoint2 location;

    public PositionHolder() {
        this.location = new ScreenPoint2();
    }

    public PositionHolder(ScreenPoint2 location) {
        this.location = new ScreenPoint2(location);
    }
}
