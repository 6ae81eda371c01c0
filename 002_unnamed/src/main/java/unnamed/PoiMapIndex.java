/*
 * Lazily creates the one PoiMapIndex, a KeyedStore constructed with "POIMAP" and "POIMAP_INDEX";
 * getInstance is synchronized, so concurrent first calls share it.
 */
package unnamed;

public class PoiMapIndex extends KeyedStore {
   private static PoiMapIndex instance = null;

   private PoiMapIndex() {
      super("POIMAP", "POIMAP_INDEX");
   }
   public static synchronized PoiMapIndex getInstance() {
      if (instance == null) {
         instance = new PoiMapIndex();
      }

      return instance;
   }
}
