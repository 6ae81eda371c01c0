/*
 * Takes a pressed key code and returns whether the key was handled.
 */
package unnamed;

public interface KeyListener {
    boolean keyPressed(int keyCode);
}
