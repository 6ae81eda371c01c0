/*
 * Lazily created singleton KeyedStore, NAVMAP with index NAVMAP_INDEX, created under a
 * synchronized getInstance.
 */
package unnamed;

public class NavMapFile extends KeyedStore {

  private static NavMapFile instance = null;

  private NavMapFile() {
    super("NAVMAP", "NAVMAP_INDEX");
  }

  public static synchronized NavMapFile getInstance() {
    if (instance == null) instance = new NavMapFile();
    return instance;
  }

}
