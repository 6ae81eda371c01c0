/*
 * Stand-in for JSR-135's javax.microedition.media.TimeBase, which MicroEmulator's
 * media API (a MIDP 2.0 subset) lacks and no registry serves.
 */
package javax.microedition.media;

public interface TimeBase {

    long getTime();
}
