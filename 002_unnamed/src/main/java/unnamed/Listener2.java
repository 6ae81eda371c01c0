/*
 * Declares two callbacks, onStart2 and onStop2, with no arguments or results.
 */
package unnamed;

public interface Listener2 {
    void onStart2();

    void onStop2();
}
