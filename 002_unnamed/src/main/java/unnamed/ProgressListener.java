/*
 * Callback interface whose methods report lifecycle changes of an operation, including errors with
 * a code and text.
 */
package unnamed;

public interface ProgressListener {
	void onStart();
	
	void onStop();
	
	void onPause();
	
	void onError(int n, String text);
	
	void onResume();
	
	void onFinish();
	
	void onCancel();
	
	void onRetry();
	
	void onClose();
}
