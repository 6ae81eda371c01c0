package unnamed;

public interface RepeatListener {
    /**
     * @return Whether the key repeat was handled.
     */
    boolean keyRepeated(int keyCode);
}
