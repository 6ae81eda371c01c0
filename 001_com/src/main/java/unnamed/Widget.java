package unnamed;

/**
 * A component placed at a point of the screen.
 */
public abstract class Widget extends Component {

    protected int x;
    protected int y;
}
