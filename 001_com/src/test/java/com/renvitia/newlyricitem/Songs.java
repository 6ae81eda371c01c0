package com.renvitia.newlyricitem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.microemu.microedition.ImplFactory;

/**
 * Songs and lyric files on MicroEmulator's FileConnection roots (folders under
 * target/home/.microemulator/filesystem), and the player screen's parts, read
 * by reflection.
 */
final class Songs {

    private Songs() {
    }

    /** Empties the FileConnection roots c and e. */
    static void clear() {
        // Deletes the whole filesystem folder, which holds every root and not only c and e.
        delete(new File(System.getProperty("user.home"), ".microemulator/filesystem"));
    }

    /** Writes a file under a root ("c/music/a.wav") and returns its URL. */
    static String write(String path, byte[] data) throws IOException {
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return "file:///" + path;
    }

    /** A WAV file of a tone, 8 kHz, 16 bits, mono. */
    static byte[] wav(int millis) throws IOException {
        // 8 samples per ms at 8 kHz, e.g. 10 ms gives 80 samples, 160 data bytes and a RIFF size
        // of 196.
        int n = millis * 8;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV is little-endian and DataOutputStream writes big-endian, hence reverseBytes. The 36
        // counts "WAVEfmt ", the 20-byte format block, "data" and its size.
        out.writeInt(Integer.reverseBytes(36 + 2 * n));
        out.writeBytes("WAVEfmt ");
        out.write(new byte[] {16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 16, 0});
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(2 * n));
        for (int i = 0; i < n; i++) {
            // A period of 6π ≈ 18.85 samples, about 424 Hz, with amplitude 4000 well inside a
            // short.
            out.writeShort(Short.reverseBytes((short) (4000 * Math.sin(i / 3.0))));
        }
        return bytes.toByteArray();
    }

    /** A second of a tone as MP3 (8 kbit/s). */
    static byte[] mp3() throws IOException {
        InputStream in = Songs.class.getResourceAsStream("/tone.mp3");
        byte[] data = new byte[4096];
        int n = in.read(data);
        in.close();
        // Keeps only the bytes the one read returned.
        return Arrays.copyOf(data, n);
    }

    /** The number of FileConnections opened and not closed yet. */
    static int openFiles() {
        return ((List) Phone.field(ImplFactory.getCGFImplementation("file:///"), "openConnection")).size();
    }

    /** Starts LyricShow3, accepts the agreement and returns the player screen. */
    static Object start(String... rmsArgs) {
        Phone.start(rmsArgs);
        Phone.waitForScreen("AgreementScreen");
        Phone.press(Phone.SOFT_LEFT);
        return Phone.waitForScreen("PlayerScreen");
    }

    /** Starts LyricShow3 with a playlist, as the song chooser sets it. */
    static Object startWith(String... urls) {
        Object screen = start();
        call(screen, "setPlaylist", new Vector(Arrays.asList(urls)));
        return screen;
    }

    /** Follows a path of fields: get(screen, "seekBar.positionMs"). */
    static Object get(Object object, String path) {
        for (String name : path.split("\\.")) {
            object = Phone.field(object, name);
        }
        return object;
    }

    /** A static field or (no-argument) method of a class of the MIDlet, as its class loader has it. */
    static Object statik(Object midletObject, String className, String member) {
        try {
            // Loaded through the MIDlet's class loader, so the test reads the MIDlet's own copy of
            // the class and its statics.
            Class c = midletObject.getClass().getClassLoader().loadClass(className);
            // A member ending in "()" is called as a static no-argument method. Anything else is
            // read as a public static field.
            return member.endsWith("()") ? c.getMethod(member.substring(0, member.length() - 2)).invoke(null)
                    : c.getField(member).get(null);
        } catch (Exception e) {
            throw new AssertionError(member, e);
        }
    }

    static Object call(Object object, String name, Object... args) {
        // Searches up the superclasses and calls the first method matching the name and argument
        // count. Argument types are not checked.
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(object, args);
                    } catch (Exception e) {
                        throw new AssertionError(name, e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Waits until a field path of an object holds a value (compared with equals). */
    static void waitFor(final Object object, final String path, final Object value) {
        // value must not be null; it is the receiver of equals.
        Phone.waitFor(path + " = " + value, () -> value.equals(get(object, path)));
    }

    /** Waits until the focus of a screen or bar is on a part of the player screen, named by its field. */
    static void waitForFocus(final Object screen, final String bar, final String part) {
        // Compared by identity with the part's field.
        Phone.waitFor("focus on " + part, () -> get(screen, bar + "focused") == get(screen, part));
    }

    /** The state of the player screen's player (Player.STARTED = 400, PREFETCHED = 300). */
    static void waitForState(final Object screen, final int state) {
        // The player is null until a song is loaded, so it is checked before getState.
        Phone.waitFor("player state " + state, () -> get(screen, "player") != null
                && (Integer) call(get(screen, "player"), "getState") == state);
    }

    static long mediaTime(Object screen) {
        return (Long) call(get(screen, "player"), "getMediaTime");
    }

    static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
