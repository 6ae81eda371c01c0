package unnamed;

public interface ItemListener {

  public void onAdded(ServiceContext context);

  public void onRemoved(ServiceContext context);

  public void onChanged(ServiceContext context);
}
