package unnamed;

public class Vertex // 顶点数据
{
    public int x, y, z; // 坐标
    public byte red, green, blue, alpha; // 颜色
}
