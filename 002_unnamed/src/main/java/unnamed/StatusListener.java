package unnamed;

/**
 * Interface for receiving progress updates and results.
 */
public interface StatusListener {

  /**
   * The GPS state has changed to the specified value: 1 fix, 2 lost.
   */
  public void onProgress(int state);

  /**
   * A result has been received.
   */
  public void onResult(GpsData info);
}
