/*
 * Computes a grid of fixed-size cells for count items and places it beside a reference rectangle.
 * recalculate derives rows, columns and total size from count and perLine. placeAt then combines
 * those totals with bounds to set position, so recalculate must run first.
 */
package unnamed;

public class Layout extends BaseDrawer {

	/**
	 * 行数
	 */
	public int rows;
	/**
	 * 列数
	 */
	public int columns;
	/**
	 * 每个单元格的宽度
	 */
	public int w;
	/**
	 * 每个单元格的高度
	 */
	public int h;
	/**
	 * 条目个数
	 */
	public int count;
	/**
	 * 每行条目个数
	 */
	public int perLine;
	/**
	 * 参照区域
	 */
	public Rect bounds;
	/**
	 * 样式
	 */
	public StyleElement style;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 位置
	 */
	public IntPoint position;
	/**
	 * 总的宽度
	 */
	public int totalWidth;
	/**
	 * 总的高度
	 */
	public int totalHeight;

	public Layout() {
		this.kind = 2;
		this.source = null;
		this.mode = 1;
		this.bounds = new Rect();
		this.bounds.left = this.bounds.top = this.bounds.width = this.bounds.height = 0;
		this.rows = this.columns = 0;
		this.style = null;
		this.title = null;
		this.count = 0;
		this.perLine = 8;
		this.position = new IntPoint();
		this.position.x = this.position.y = 0;
		this.totalWidth = this.totalHeight = 0;
	}

	public Layout(Rect r, String help, int c, int rw, int rh, StyleElement bg,
			StyleElement logo, int perLine) {
		this.kind = 2;
		this.w = rw;
		// Each row gets two pixels beyond the given row height.
		this.h = rh + 2;
		this.bounds = r;
		this.rows = this.columns = 0;
		this.source = bg;
		this.style = logo;
		this.mode = 1;
		// Without a title, or with a non-positive count, the layout is empty.
		if (help == null || c <= 0) {
			this.title = null;
			this.count = 0;
		} else {
			this.title = help;
			this.count = c;
		}
		this.perLine = perLine;
		this.position = new IntPoint();
		this.position.x = this.position.y = 0;
		this.totalWidth = this.totalHeight = 0;
	}

	public void recalculate() {
		if (this.count <= 0) {
			this.rows = this.columns = 0;
			this.totalWidth = this.totalHeight = 0;
		} else {
			if (0 == this.perLine) {
				this.perLine = 8;
			}
			int per = this.perLine;
			int count = this.count;
			// Counts from 7 to 15 are split across two rows: 10 items give per=5, so 2 rows of 5
			// columns.
			if (count > 6 && count < 16) {
				per = (count + 1) / 2;
			}
			// Rows round up and columns never exceed count: 20 items with perLine 8 give 3 rows of
			// 8, while 3 items give 1 row of 3.
			if (0 == this.count % per) {
				this.rows = count / per;
			} else {
				this.rows = count / per + 1;
			}
			if (0 == count / per) {
				this.columns = count;
			} else {
				this.columns = per;
			}
			this.totalWidth = this.w * this.columns;
			this.totalHeight = this.h * this.rows;
		}
	}

	/**
	 * 指定布局的位置.
	 * 
	 * @param placement
	 *            位置.
	 */
	public void placeAt(int placement) {
		// Placements run around the rectangle: 0 centred above, 1 above-left, 2 left and
		// vertically centred, 3 below-left, 4 centred below, 5 below-right, 6 right and centred, 7
		// above-right. Any other value leaves position unchanged.
		switch (placement) {
		case 0:
			this.position.x = this.bounds.left + (this.bounds.width - this.totalWidth)
					/ 2;
			this.position.y = this.bounds.top - this.totalHeight;

			break;
		case 1:
			this.position.x = this.bounds.left - this.totalWidth;
			this.position.y = this.bounds.top - this.totalHeight;

			break;
		case 2:
			this.position.x = this.bounds.left - this.totalWidth;
			this.position.y = this.bounds.top
					+ (this.bounds.height - this.totalHeight) / 2;

			break;
		case 3:
			this.position.x = this.bounds.left - this.totalWidth;
			this.position.y = this.bounds.top + this.bounds.height;

			break;
		case 4:
			this.position.x = this.bounds.left + (this.bounds.width - this.totalWidth)
					/ 2;
			this.position.y = this.bounds.top + this.bounds.height;

			break;
		case 5:
			this.position.x = this.bounds.left + this.bounds.width;
			this.position.y = this.bounds.top + this.bounds.height;

			break;
		case 6:
			this.position.x = this.bounds.left + this.bounds.width;
			this.position.y = this.bounds.top
					+ (this.bounds.height - this.totalHeight) / 2;

			break;
		case 7:
			this.position.x = this.bounds.left + this.bounds.width;
			this.position.y = this.bounds.top - this.totalHeight;
		}
	}
}
