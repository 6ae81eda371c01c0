/*
 * Plain data holder pairing a style element with mode, kind and order values.
 */
package unnamed;

public class BaseDrawer {
	public StyleElement source;

	public byte mode;

	public byte kind;

	public int order;
}
