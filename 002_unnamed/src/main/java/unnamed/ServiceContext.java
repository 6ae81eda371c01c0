/*
 * Keeps the MapCanvas, Channel and MapLayer passed to its constructor in private fields with no
 * accessors.
 */
package unnamed;

public class ServiceContext {
  private MapCanvas source;
  private Channel renderer;
  private MapLayer config;

  public ServiceContext(MapCanvas source, Channel renderer, MapLayer config) {
    this.source = source;
    this.renderer = renderer;
    this.config = config;
  }
}
