package unnamed;

public class MapPoint {
    public int offset;
    public byte flags;
}
