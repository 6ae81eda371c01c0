package unnamed;

// 矩形包围盒
public class StyleRule {
    public int left, top, right, bottom; // 矩形边框的各值坐标
}
