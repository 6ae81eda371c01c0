/*
 * Single-method interface: an implementer reacts to dismiss().
 */
package unnamed;

public interface DismissListener {
	void dismiss();
}
