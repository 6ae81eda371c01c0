package com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs 畅易行 in MicroEmulator inside the test JVM, as MicroEmulator's headless launcher does:
 * MainMidlet and its classes come through MicroEmulator's MIDlet class loader (so tests reach them
 * by reflection), keys go through the emulated display's event queue, one MIDlet at a time. The
 * server's address is given as the README's start command gives it, by the MIDlet's properties in
 * a JAD (written to user.home). Surefire points user.home at target/home (the file RMS).
 */
public final class Phone {

    /**
     * Key codes as the emulated device sends them: negative for arrows, fire and soft keys; a
     * digit key uses its character code, as 53 for '5'.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    /**
     * Each waitFor fails after 15 s.
     */
    private static final long TIMEOUT = 15000;

    private Phone() {
    }

    /** Starts MainMidlet on a 240x320 phone, its server on 127.0.0.1:port, with an empty file RMS. */
    public static void start(int port) throws IOException {
        // The .microemulator folder under user.home holds the file RMS; deleting it empties every
        // record store.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        restart(port);
    }

    /** Starts MainMidlet again on the file RMS that the last run left (a new start of the phone's program). */
    public static void restart(int port) throws IOException {
        File jad = new File(System.getProperty("user.home"), "server.jad");
        // user.home may not exist yet.
        jad.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(jad);
        // JAD lines are "Name: value"; the MIDlet reads these two as its properties.
        out.write(("Server-Host: 127.0.0.1\nServer-Port: " + port + "\n").getBytes("UTF-8"));
        out.close();
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "file",
                "--propertiesjad", jad.getPath(), MainMidlet.class.getName() });
        // The first screen comes after Headless.main returns, so it is waited for.
        waitFor("a screen", new Condition() {
            public boolean holds() {
                return screen() != null;
            }
        });
    }

    /** Presses a key as the display does, handing each event to the canvas itself and letting its key thread
     *  take it before the next is sent (that thread keeps one waiting event: one sent while another waits
     *  replaces it); on another Displayable, as press does. The canvas is painted first, as the user sees it
     *  before pressing: lists and menus lay themselves out when painted. */
    public static void key(int keyCode) {
        final Object canvas = current();
        // Only the program's own canvas takes keys directly; TextBoxes and other Displayables go
        // through the display.
        if (canvas == null || !canvas.getClass().getName().equals("unnamed.GameCanvas")) {
            press(keyCode);
            return;
        }
        paint();
        Condition taken = new Condition() {
            public boolean holds() {
                // pendingTask is null once the key thread has taken the event; waiting after the
                // press too keeps the release from replacing it.
                return field(field(canvas, "uiDispatcher"), "pendingTask") == null;
            }
        };
        invoke(canvas, "keyPressed", Integer.valueOf(keyCode));
        waitFor("the key to be taken", taken);
        invoke(canvas, "keyReleased", Integer.valueOf(keyCode));
        waitFor("the key to be taken", taken);
    }

    /** Types text into the editor (the TextBox) that the program shows, and confirms it (its OK command). */
    public static void enter(String text) {
        waitFor("the editor", new Condition() {
            public boolean holds() {
                return current() instanceof TextBox;
            }
        });
        ((TextBox) current()).setString(text);
        command(Command.OK);
    }

    /** Runs the command of a type (Command.OK, CANCEL...) of the shown Screen, as its soft key does. */
    public static void command(int type) {
        Displayable shown = current();
        Vector commands = (Vector) invoke(shown, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getCommandType() == type) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) commands.elementAt(i), shown);
                return;
            }
        }
        throw new AssertionError("no command of type " + type + " on " + shown);
    }

    /** A class of the MIDlet (package unnamed), from its class loader. */
    public static Class midletClass(String simpleName) {
        try {
            // Needs a shown Displayable for its class loader, so it fails once the MIDlet has
            // quit.
            return Class.forName("unnamed." + simpleName, true, current().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method (any access) of an object of the MIDlet, or a static one of a Class; what it throws is thrown. */
    public static Object invoke(Object target, String name, Object... args) {
        // The first method with the name and number of arguments wins, from the class up, so
        // overloads of the same arity cannot be told apart. A single null argument needs a cast to
        // Object, or Java passes it as the array itself.
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    try {
                        methods[i].setAccessible(true);
                        return methods[i].invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        Throwable t = e.getCause();
                        // Unchecked exceptions are rethrown unchanged so tests can expect them;
                        // checked ones and Errors come back as AssertionError.
                        if (t instanceof RuntimeException) {
                            throw (RuntimeException) t;
                        }
                        throw new AssertionError(t);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + target);
    }

    /** Destroys the MIDlet and ends its threads and timers. */
    public static void stop() {
        // Ends the emulator's threads and timers before the MIDlet context goes.
        Common.dispose();
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext());
    }

    /** Presses a key and lets it go 100 ms later, as a finger does. */
    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        display.keyReleased(keyCode);
    }

    /** The Displayable shown, or null once the MIDlet has quit. */
    public static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access == null || access.getDisplayAccess() == null) {
            return null;
        }
        return access.getDisplayAccess().getCurrent();
    }

    /** The page (BaseScreen) that the screen stack shows: an alert over a page, else the page. */
    public static Object screen() {
        Displayable current = current();
        if (current == null || !current.getClass().getName().equals("unnamed.GameCanvas")) {
            return null;
        }
        Object navigator = field(current, "screen");
        // An alert is drawn over the current page, so while alertShown is true the alert is what
        // the user sees.
        return field(navigator, Boolean.TRUE.equals(field(navigator, "alertShown")) ? "alertScreen" : "currentScreen");
    }

    /** Waits until the shown page is of the named class, and returns it. */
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
        while (!condition.holds()) {
            // The condition is always tested once before the deadline is checked; the message
            // names the page shown to help read the failure.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " within " + TIMEOUT + " ms; shown: " + screen());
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
        // Same size as the device started in restart.
        Image image = Image.createImage(240, 320);
        Displayable current = current();
        try {
            // getDeclaredMethod looks only in the shown object's own class, so drawScreen must be
            // declared there; with nothing shown this fails as an AssertionError.
            Method paint = current.getClass().getDeclaredMethod("drawScreen", Graphics.class);
            paint.setAccessible(true);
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
        // The nearest declaration wins, so a field hidden in a subclass is the one read.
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

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path, so those are just deleted; a
        // failed delete is ignored.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
