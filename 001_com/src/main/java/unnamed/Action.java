package unnamed;

public interface Action {
    /**
     * Performs the action.
     */
    void perform();
}
