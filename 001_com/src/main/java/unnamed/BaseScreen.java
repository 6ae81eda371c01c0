/*
 * Replaces the default handler list with the shared NullHandler instance for every subclass.
 */
package unnamed;

public abstract class BaseScreen extends Component {

    public BaseScreen() {
        handler = NullHandler.INSTANCE;
    }
}
