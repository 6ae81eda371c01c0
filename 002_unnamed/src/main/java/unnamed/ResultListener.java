/*
 * Callback that receives the TextButton that produced a result.
 */
package unnamed;

public interface ResultListener {
	void onResult(TextButton btn);
}
