/*
 * Plain data record grouping tile runs with a map point, text and kind byte.
 */
package unnamed;

public class ElementRun {


	public TileRun[] runs;

	public MapPoint point;

	public String text;

	public byte kind;
}
