/*
 * Plain record of a label with a count and start and end values.
 */
package unnamed;

public class ListEntry {
	public int count;

	public String label;

	public int start;

	public int end;

	public int getCount() {
		return this.count;
	}

	public String getLabel() {
		return this.label;
	}
}
