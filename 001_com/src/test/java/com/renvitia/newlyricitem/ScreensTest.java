/*
 * Drives the backlight, the song chooser, skin changes and the More menu through key presses and
 * taps on the emulated phone, then checks the results by reading fields by reflection. Each test
 * clears the file roots first and stops the phone afterwards.
 */
package com.renvitia.newlyricitem;

import static com.renvitia.newlyricitem.Phone.DOWN;
import static com.renvitia.newlyricitem.Phone.FIRE;
import static com.renvitia.newlyricitem.Phone.LEFT;
import static com.renvitia.newlyricitem.Phone.RIGHT;
import static com.renvitia.newlyricitem.Phone.SOFT_LEFT;
import static com.renvitia.newlyricitem.Phone.SOFT_RIGHT;
import static com.renvitia.newlyricitem.Phone.UP;
import static com.renvitia.newlyricitem.Phone.press;
import static com.renvitia.newlyricitem.Songs.get;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The backlight, the song chooser, the skins and the More menu.
 */
public class ScreensTest {

    @Before
    public void songs() {
        Songs.clear();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void backlightIsKeptOnEveryTenSeconds() throws Exception {
        final Object screen = Songs.start();
        // The wait begins only after nine seconds, so the light level is checked close to the
        // ten-second mark.
        Thread.sleep(9000);
        Phone.waitFor("the backlight", () -> (Integer) Songs.statik(screen, "com.nokia.mid.ui.DeviceControl", "lightLevel") == 65);
    }

    @Test
    public void songChooserScansEveryRootMarksAndSavesThePlaylist() throws Exception {
        String[] songs = new String[11];
        for (int i = 0; i < 10; i++) {
            songs[i] = Songs.write("c/m/" + i + ".wav", Songs.wav(10));
        }
        // One MP3 under root e and ten WAVs under root c make the chooser scan both roots.
        songs[10] = Songs.write("e/x.mp3", Songs.mp3());
        Songs.write("c/m/3.lrc", "[00:00.00]x".getBytes());
        Object player = Songs.start();
        // The open-connection count is taken before the scan and compared after it, so the scan
        // must close every FileConnection it opens.
        int open = Songs.openFiles();
        press(FIRE); // the list button
        Object chooser = Phone.waitForScreen("MainScreen");
        Phone.waitFor("the songs", () -> get(chooser, "data") != null);
        assertEquals(open, Songs.openFiles());
        Vector entries = (Vector) get(chooser, "data.model.items");
        assertEquals(entries.toString(), 11, entries.size());
        for (Object entry : entries) {
            // At first only song 3 is marked, the one with a .lrc file beside it.
            assertEquals(get(entry, "value").equals(songs[3]), get(entry, "selected"));
        }
        Songs.waitFor(chooser, "pageCounter.content", "1/2");
        for (int i = 0; i < 11; i++) {
            // SOFT_LEFT marks rather than toggles: song 3 was already marked and still ends up in
            // the playlist.
            press(SOFT_LEFT); // mark
            press(DOWN);
        }
        Songs.waitFor(chooser, "pageCounter.content", "2/2");
        press(SOFT_RIGHT);
        Phone.waitForScreen("PlayerScreen");
        // The playlist is compared as a set, because only its contents are checked, not its order.
        assertEquals(new HashSet(Arrays.asList(songs)), new HashSet((Vector) get(player, "playlist.model.items")));

        press(RIGHT); // past skin and lyric (pause and stop cannot be chosen) to the list button
        press(RIGHT);
        press(RIGHT);
        Songs.waitForFocus(player, "controlBar.", "listButton");
        press(FIRE); // the playlist is marked; unmark it all
        Object again = Phone.waitForScreen("MainScreen");
        Phone.waitFor("the songs", () -> get(again, "data") != null);
        // When the chooser opens over a marked playlist, all eleven songs are among its matches.
        assertEquals(11, ((Vector) get(again, "matches")).size());
        press(RIGHT); // a page on, then back
        Songs.waitFor(again, "pageCounter.content", "2/2");
        press(LEFT);
        Songs.waitFor(again, "pageCounter.content", "1/2");
        for (int i = 0; i < 11; i++) {
            // Here FIRE unmarks each entry, so saving leaves the playlist empty.
            press(FIRE);
            press(DOWN);
        }
        press(SOFT_RIGHT);
        Phone.waitForScreen("PlayerScreen");
        assertEquals(0, ((Vector) get(player, "playlist.model.items")).size());
    }

    @Test
    public void skinChangeReloadsEveryItemAndIsSaved() throws Exception {
        final Object screen = Songs.startWith(Songs.write("c/a.wav", Songs.wav(10)));
        // These are six image fields from different parts of the screen. The check uses reference
        // inequality, so each part must hold a new object after the skin change.
        final String[] items = {"playButton.icon", "songInfo.infoBar", "lyricView.skin", "seekBar.pointerImage",
                "controlBar.skinImage.image", "playlist.listBar.image"};
        final Object[] before = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            before[i] = get(screen, items[i]);
        }
        press(RIGHT);
        Songs.waitForFocus(screen, "controlBar.", "skinButton");
        press(FIRE);
        Phone.waitFor("skin 1", () -> (Integer) Songs.statik(screen, "com.renvitia.newlyricitem.AppData", "getSkinIndex()") == 1);
        for (int i = 0; i < items.length; i++) {
            final int item = i;
            Phone.waitFor(items[i] + " reloaded", () -> get(screen, items[item]) != before[item]);
        }
        // The new skin index is saved in the record's low byte, as the first int.
        assertEquals(1, RulesTest.record()[3]);
    }

    @Test
    public void moreMenuShowsHelpAboutAndExits() {
        Songs.start();
        press(SOFT_RIGHT);
        Phone.waitForScreen("MoreScreen");
        press(FIRE);
        Object help = get(Phone.waitForScreen("HelpScreen"), "focused");
        press(RIGHT);
        Songs.waitFor(help, "pageIndex", 1);
        press(LEFT);
        // A second LEFT from page 0 wraps around to page 2, so the help screen has three pages.
        press(LEFT);
        Songs.waitFor(help, "pageIndex", 2);
        press(DOWN);
        // One DOWN scrolls nine lines, and UP returns to the top.
        Songs.waitFor(help, "scrollLine", 9);
        press(UP);
        Songs.waitFor(help, "scrollLine", 0);
        Phone.tap(30, 10); // the first tab
        Songs.waitFor(help, "pageIndex", 0);

        press(SOFT_RIGHT);
        Phone.waitForScreen("MoreScreen");
        press(DOWN);
        press(FIRE);
        Phone.waitForScreen("AboutScreen");
        press(SOFT_RIGHT);
        Phone.waitForScreen("MoreScreen");
        // After returning from About, the menu still has its focus there, so one more DOWN reaches
        // the item that quits.
        press(DOWN);
        press(FIRE);
        Phone.waitFor("the MIDlet to quit", () -> Phone.screen() == null);
    }
}
