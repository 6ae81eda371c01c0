package unnamed;

/// Settings of the PositionTracker (RouteGeometry sets them).
public class TrackerSettings
{
    public int x, y, z; // 坐标
    public byte red, green, blue, alpha; // 颜色
}
