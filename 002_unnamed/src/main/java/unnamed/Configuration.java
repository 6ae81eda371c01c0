/*
 * Settings record of drawer kind 1: paging and grid counts, padding, a label, an origin point and
 * start and end times.
 */
package unnamed;

public class Configuration extends BaseDrawer {
    public int pageIndex;
    public int pageSize;
    public int columnCount;
    public int rowCount;
    public int padding;
    public String label;
    public IntPoint origin;
    public long startTime;
    public long endTime;


    /**
     * Defaults are padding 8, origin (0, 0) and no label; columnCount keeps Java's default 0.
     */
    public Configuration() {
        this.kind = 1;
        this.pageIndex = 0;
        this.pageSize = 0;
        this.label = null;
        this.rowCount = 0;
        this.padding = 8;
        this.origin = new IntPoint();
        this.origin.x = 0;
        this.origin.y = 0;
        this.startTime = 0L;
        this.endTime = 0L;
    }
}
