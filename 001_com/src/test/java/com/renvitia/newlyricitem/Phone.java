package com.renvitia.newlyricitem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs LyricShow3 in MicroEmulator inside the test JVM, as MicroEmulator's
 * headless launcher does: MidletEX and its classes come through MicroEmulator's
 * MIDlet class loader (so tests reach them by reflection), keys and taps go
 * through the emulated display's event queue, one MIDlet at a time.
 * Surefire points user.home at target/home, where MicroEmulator keeps its
 * file RMS and FileConnection roots.
 */
public final class Phone {

    /**
     * These are the same codes the screens compare against, for example SeekBar's -5 for FIRE and
     * -3 and -4 for LEFT and RIGHT.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    /**
     * Milliseconds that every waitFor allows before failing.
     */
    private static final long TIMEOUT = 10000;

    private Phone() {
    }

    /**
     * Starts MidletEX on a 240x320 phone with FileConnection. RMS is in memory
     * unless the arguments say "--rms", "file".
     */
    public static void start(String... args) {
        // Five slots hold the fixed options and one holds the MIDlet class name, which must come
        // last. The caller's arguments go between them.
        String[] all = new String[args.length + 6];
        all[0] = "--impl";
        all[1] = "org.microemu.cldc.file.FileSystem";
        all[2] = "--resizableDevice";
        all[3] = "240";
        all[4] = "320";
        System.arraycopy(args, 0, all, 5, args.length);
        all[all.length - 1] = MidletEX.class.getName();
        Headless.main(all);
        // Waits until a Displayable is shown, so callers can press keys right away.
        waitFor("a screen", new Condition() {
            public boolean holds() {
                return current() != null;
            }
        });
    }

    /** Destroys the MIDlet and ends its threads and timers. */
    public static void stop() {
        Common.dispose();
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext());
    }

    /** The folder of the file RMS, deleted to make the next start a first run. */
    public static File rmsFolder() {
        return new File(System.getProperty("user.home"), ".microemulator/suite-null");
    }

    public static void press(int keyCode) {
        // Every press is followed at once by its release. No key repeat is sent, so keyRepeated is
        // never reached through press.
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    public static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    /** The Displayable shown, or null once the MIDlet has quit. */
    public static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access == null || access.getDisplayAccess() == null) {
            return null;
        }
        return access.getDisplayAccess().getCurrent();
    }

    /** The screen that the shown canvas (a GameApp) shows. */
    public static Object screen() {
        Displayable current = current();
        // The class is compared by name because GameApp comes from the MIDlet class loader, not
        // the test's.
        return current != null && current.getClass().getName().equals("unnamed.GameApp")
                ? field(current, "screen") : null;
    }

    /** Waits until the shown screen is of the named class, and returns it. */
    public static Object waitForScreen(final String simpleName) {
        waitFor("screen " + simpleName, new Condition() {
            public boolean holds() {
                Object screen = screen();
                return screen != null && screen.getClass().getSimpleName().equals(simpleName);
            }
        });
        return screen();
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Polls every 20 ms for up to TIMEOUT. The failure names what was on screen at that
        // moment.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                Object screen = screen();
                throw new AssertionError("no " + what + " within " + TIMEOUT + " ms; shown: " + current()
                        + (screen != null ? " with " + screen : ""));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Paints the shown Displayable as the phone would; what it throws is thrown. */
    public static Image paint() {
        Image image = Image.createImage(240, 320);
        Displayable current = current();
        try {
            // Searched up the class chain by reflection, because the canvas class comes from the
            // MIDlet loader and Canvas.paint is protected.
            Method paint = find(current.getClass(), "paint", Graphics.class);
            paint.invoke(current, image.getGraphics());
        } catch (InvocationTargetException e) {
            throw new AssertionError("paint failed", e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return image;
    }

    /** Reads a field of an object of the MIDlet, declared in its class or above. */
    public static Object field(Object object, String name) {
        // The first class in the chain that declares the name wins, so a subclass field hides a
        // superclass field of the same name.
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + object.getClass());
    }

    private static Method find(Class c, String name, Class parameter) throws NoSuchMethodException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameter);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static DisplayAccess display() {
        // Needs a running MIDlet; unlike current(), there is no null check here.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
