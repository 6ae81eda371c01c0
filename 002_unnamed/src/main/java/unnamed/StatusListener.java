package unnamed;

/**
 * Interface for receiving progress updates and results.
 */
public interface StatusListener {

  /**
   * The progress has changed to the specified value.
   */
  public void onProgress(int percent);

  /**
   * A result has been received.
   */
  public void onResult(GpsData info);
}
