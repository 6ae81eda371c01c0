package unnamed;

/**
 * Notified when an item is added, removed or changed, and around layer drawing.
 */
public interface ItemListener {

  public void onAdded(ServiceContext context);

  public void onRemoved(ServiceContext context);

  public void onChanged(ServiceContext context);

  /** Before and after a map layer is drawn. */
  public void beforeDraw(ServiceContext context);

  public void afterDraw(ServiceContext context);
}
