/*
 * Two callbacks an implementer receives: one on start, one on stop.
 */
package unnamed;

public abstract interface LifecycleListener
{
  public abstract void onStart();

  public abstract void onStop();
}
