/*
 * A ListEntry subclass whose constructor calls init, which has an empty body.
 */
package unnamed;

public class DefaultController extends ListEntry {
    public DefaultController() {
        init();
    }
    void init() {

    }
}
