/*
 * Checks the player's rules on a MIDlet running in the emulated phone: LRC stamps and tags, the
 * lyric file's text encoding, the four play modes, and the record that saves the skin and
 * playlist. The Songs and Phone helpers drive it, and the test reads fields and calls methods by
 * reflection. Each test starts from emptied file roots and stops the phone afterwards, so no song,
 * screen or player carries over. Only the parser test works on an object directly; the others
 * write WAV files, start the player screen and poll its state.
 */
package com.renvitia.newlyricitem;

import static com.renvitia.newlyricitem.Phone.FIRE;
import static com.renvitia.newlyricitem.Phone.RIGHT;
import static com.renvitia.newlyricitem.Phone.SOFT_LEFT;
import static com.renvitia.newlyricitem.Phone.SOFT_RIGHT;
import static com.renvitia.newlyricitem.Phone.press;
import static com.renvitia.newlyricitem.Songs.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: LRC parsing and the choice of its encoding, the
 * order of the play modes, the layout of the playlist record.
 */
public class RulesTest {

    @Before
    public void songs() {
        Songs.clear();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void lrcLinesAreSortedByStampAndFollowTheTime() {
        Songs.start(); // fonts come from the emulated phone
        LyricParser lrc = new LyricParser();
        // The input has a byte order mark, two tags, one line with two stamps, a stamp with a
        // one-digit minute, and a line with no stamp. A count of three means a at 1.00, c at 3.00
        // and a at 5.50; the "bad" and unstamped lines are not kept.
        lrc.parse("\uFEFF[ti:T]\r\n[ar:A]\r\n[00:03.00]c\r\n[00:01.00][00:05.50]a\r\n[1:02.00]bad\r\nno stamp\r\n");
        assertEquals(3, lrc.lineCount());
        assertEquals("A", lrc.getTag("ar"));
        // A tag that is absent reads as the empty string.
        assertEquals("", lrc.getTag("al"));
        lrc.seek(50); // 0.5 s: before the first line
        // Before the first stamp the current line is empty, and lineAt(0) and lineAt(1) are the
        // next lines in stamp order: a at 1.00, then c at 3.00.
        assertEquals(Arrays.asList("", "a", "c"), Arrays.asList(lrc.currentLine(), lrc.lineAt(0), lrc.lineAt(1)));
        lrc.seek(300); // 3 s: on a stamp
        // A seek exactly on 3.00 makes c current. Only a at 5.50 follows it, so lineAt(1) is
        // empty.
        assertEquals(Arrays.asList("c", "a", ""), Arrays.asList(lrc.currentLine(), lrc.lineAt(0), lrc.lineAt(1)));
        lrc.seek(600); // after the last
        assertEquals(Arrays.asList("a", ""), Arrays.asList(lrc.currentLine(), lrc.lineAt(0)));
    }

    @Test
    public void lrcIsReadAsUtf8WithBomOrValidElseGb2312() throws Exception {
        String text = "[ar:\u6b4c\u624b]";
        // The same artist tag is stored three ways: GB2312, UTF-8 without a mark, and UTF-8 with a
        // mark. Each one must decode to the same two characters.
        byte[][] files = {text.getBytes("GB2312"), text.getBytes("UTF-8"),
                ("\uFEFF" + text).getBytes("UTF-8")};
        Object screen = Songs.start();
        for (int i = 0; i < files.length; i++) {
            String song = Songs.write("c/" + i + ".wav", Songs.wav(2000));
            // The lyric file has the song's base name in the same folder, which is how the player
            // is expected to find it.
            Songs.write("c/" + i + ".lrc", files[i]);
            Songs.call(screen, "playSource", song);
            assertEquals("\u6b4c\u624b", get(screen, "songInfo.artist"));
        }
    }

    @Test
    public void playModesGoOnLoopTheListRepeatOrStop() throws Exception {
        String a = Songs.write("c/a.wav", Songs.wav(400));
        String b = Songs.write("c/b.wav", Songs.wav(400));
        String c = Songs.write("c/c.wav", Songs.wav(400));
        Object screen = Songs.startWith(a, b, c);
        // In the starting mode the list plays once in order from the first song, then play stops.
        assertEquals(Arrays.asList(a, b, c), played(screen, a, 3));
        assertStops(screen); // the list played through
        Songs.call(get(screen, "playModeButton"), "perform"); // 1: loop the list
        assertEquals(Arrays.asList(b, c, a, b), played(screen, b, 4));
        // Resetting between modes means the next played() call starts from a fresh player.
        Songs.call(screen, "resetPlayer");
        Songs.call(get(screen, "playModeButton"), "perform"); // 2: repeat one
        assertEquals(Arrays.asList(b, b, b), played(screen, b, 3));
        Songs.call(screen, "resetPlayer");
        Songs.call(get(screen, "playModeButton"), "perform"); // 3: the one song, then stop
        assertEquals(Arrays.asList(a), played(screen, a, 1));
        assertStops(screen);
    }

    private static void assertStops(final Object screen) throws Exception {
        Phone.waitFor("the end", () -> get(screen, "currentSource") == null);
        // The sleep is longer than one 400 ms song, so a song that started late would show up in
        // the second check.
        Thread.sleep(600);
        assertEquals(null, get(screen, "currentSource"));
    }

    /** Plays a song and returns the songs that the next players play. */
    private static List played(Object screen, String first, int count) throws Exception {
        Songs.call(screen, "playSource", first);
        List songs = new ArrayList();
        Object player = null;
        // The loop polls every 5 ms and gives up after 5 s. On a timeout it returns a shorter
        // list, and the caller's assertEquals then fails and shows what did play.
        for (long end = System.currentTimeMillis() + 5000; songs.size() < count && System.currentTimeMillis() < end;) {
            Object now = get(screen, "player");
            Object song = get(screen, "currentSource");
            // A song counts only when a new player object reaches STARTED (400). A repeated song
            // therefore counts once for each player the screen makes.
            if (now != null && now != player && song != null && (Integer) Songs.call(now, "getState") == 400) {
                songs.add(song);
                player = now;
            }
            Thread.sleep(5);
        }
        return songs;
    }

    @Test
    public void playlistRecordHoldsSkinCountAndUrlsAndIsReadAtStart() throws Exception {
        // Removing the file-backed store makes this a first run, so the record is written fresh.
        Songs.delete(Phone.rmsFolder());
        String a = Songs.write("c/a.wav", Songs.wav(10));
        Object screen = Songs.start("--rms", "file");
        press(FIRE); // the list button: choose the one song
        Object chooser = Phone.waitForScreen("MainScreen");
        Phone.waitFor("the songs", () -> get(chooser, "data") != null);
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        Phone.waitForScreen("PlayerScreen");
        press(RIGHT); // the skin button
        press(FIRE);
        // The skin index is the first int, written big-endian, so its low byte is byte 3. The wait
        // ends when that byte becomes 1.
        Phone.waitFor("the skin saved", () -> record()[3] == 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The expected layout is the skin index, the song count, and then one writeUTF string per
        // URL.
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF(a);
        assertArrayEquals(bytes.toByteArray(), record());
        Phone.stop();

        // A restart on the same store must read the record back into the playlist and the skin
        // index.
        Phone.start("--rms", "file");
        Object again = Phone.waitForScreen("PlayerScreen");
        assertEquals(new Vector(Arrays.asList(a)), get(again, "playlist.model.items"));
        assertEquals(1, Songs.statik(again, "com.renvitia.newlyricitem.AppData", "getSkinIndex()"));
    }

    /** Record 1 of the store LyricItemRms. */
    static byte[] record() {
        try {
            RecordStore store = RecordStore.openRecordStore("LyricItemRms", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // If the store or record is missing, four zero bytes come back, so record()[3] reads 0
            // while a test is still waiting.
            return new byte[4];
        }
    }
}
