/*
 * Checks the player screen inside the emulator. Each test starts with Songs.clear, starts the
 * MIDlet through Songs with any songs it has written, and drives it with key presses and taps from
 * Phone. It then waits, through Songs and Phone, for fields of the screen, read by reflection, to
 * reach expected values. After each test Phone.stop destroys the MIDlet, so every test begins with
 * a fresh start. Time checks use media times, where 2000000 is two steps of one second.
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
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The player screen's jobs, on songs in MicroEmulator's FileConnection roots,
 * played through MMAPI by MicroEmulator's player and the stubs' silent mixer.
 */
public class PlayerTest {

    /**
     * The state values that waitForState waits for while playing and while held still.
     */
    private static final int STARTED = 400;
    private static final int PAUSED = 300;

    @Before
    public void songs() {
        Songs.clear();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void upAndDownMoveTheFocusAndTheRightSoftKeyOpensMore() {
        Object screen = Songs.start();
        Songs.waitForFocus(screen, "", "controlBar");
        // Four UP presses go round the four parts and back to controlBar. DOWN then goes one part
        // back, to seekBar.
        for (String part : new String[] {"lyricView", "songInfo", "seekBar", "controlBar"}) {
            press(UP);
            Songs.waitForFocus(screen, "", part);
        }
        press(DOWN);
        Songs.waitForFocus(screen, "", "seekBar");

        // The right soft key opens MoreScreen, and pressing it there returns to PlayerScreen.
        press(SOFT_RIGHT);
        Phone.waitForScreen("MoreScreen");
        press(SOFT_RIGHT);
        Phone.waitForScreen("PlayerScreen");
    }

    @Test
    public void controlBarPlaysPausesStopsAndSwitchesLyricsAndPlayMode() throws Exception {
        Object screen = Songs.startWith(Songs.write("c/a.wav", Songs.wav(4000)));
        // The focus starts on the control bar's play button.
        press(FIRE);
        Songs.waitForState(screen, STARTED);
        Object player = get(screen, "player");

        press(FIRE); // pause
        Songs.waitForState(screen, PAUSED);
        long paused = (Long) get(screen, "mediaTime");
        assertTrue(paused > 0);
        Songs.waitForFocus(screen, "controlBar.", "playButton");
        press(FIRE); // play on from there
        Songs.waitForState(screen, STARTED);
        // Pausing and playing again keeps the same player and continues from the paused time.
        assertTrue(player == get(screen, "player") && Songs.mediaTime(screen) >= paused);

        press(RIGHT);
        Songs.waitForFocus(screen, "controlBar.", "stopButton");
        press(FIRE);
        Songs.waitForState(screen, PAUSED);
        // Stop leaves the player held still at time 0 rather than closed.
        assertEquals(0L, Songs.mediaTime(screen));

        press(RIGHT); // past pause and stop, which cannot be chosen now
        press(RIGHT);
        Songs.waitForFocus(screen, "controlBar.", "lyricButton");
        press(FIRE);
        Songs.waitFor(screen, "lyricView.loaded", true);
        press(RIGHT);
        press(RIGHT);
        Songs.waitForFocus(screen, "controlBar.", "playModeButton");
        // Each FIRE steps to the next play mode: 1, 2 and 3, then back to 0, so there are four
        // modes.
        for (int mode : new int[] {1, 2, 3, 0}) {
            press(FIRE);
            Songs.waitFor(screen, "playModeButton.index", mode);
        }
    }

    @Test
    public void playsWavAndMp3ToTheirEnd() throws Exception {
        String wav = Songs.write("c/a.wav", Songs.wav(700));
        final String mp3 = Songs.write("e/b.mp3", Songs.mp3());
        final Object screen = Songs.startWith(wav, mp3);
        // Baseline count of open files, compared once the list has ended.
        int open = Songs.openFiles();
        press(FIRE);
        Songs.waitFor(screen, "currentSource", wav);
        // The next song of the list starts without a key once the WAV ends.
        Songs.waitFor(screen, "currentSource", mp3); // after END_OF_MEDIA
        // A media time past 200000 shows that the MP3 really played, not just opened.
        Phone.waitFor("the MP3 to play", () -> Songs.mediaTime(screen) > 200000);
        // After the last song the screen has no current source and is held still.
        Phone.waitFor("the end of the list", () -> get(screen, "currentSource") == null);
        Songs.waitForState(screen, PAUSED);
        assertEquals(open + 1, Songs.openFiles()); // the MP3's, until its player closes
    }

    @Test
    public void fireSeeksInStepsOfOneSecondAndPlaysFromThere() throws Exception {
        Object screen = Songs.startWith(Songs.write("c/a.wav", Songs.wav(5000)));
        press(FIRE);
        Songs.waitForState(screen, STARTED);
        // By the cycle of the first test, three UPs go controlBar, lyricView, songInfo, seekBar.
        press(UP);
        press(UP);
        press(UP);
        Songs.waitForFocus(screen, "", "seekBar");

        // FIRE on the seek bar holds playback still while the position is moved.
        press(FIRE);
        Songs.waitForState(screen, PAUSED);
        long from = (Long) get(screen, "seekBar.positionMs");
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(LEFT);
        // Three RIGHTs and one LEFT net two steps, so the position grows by 2000000.
        Songs.waitFor(screen, "seekBar.positionMs", from + 2000000);
        String time = (String) get(screen, "seekBar.timeLabel.content");
        // The start point is not 0, so the label may read 2 to 4 seconds.
        assertTrue(time, time.matches("00:00:0[2-4]"));

        // A second FIRE plays from the chosen position.
        press(FIRE);
        Songs.waitForState(screen, STARTED);
        assertTrue(Songs.mediaTime(screen) >= from + 2000000);
    }

    @Test
    public void lyricsFollowThePlayingTimeAndTagsShowInTheSongInfo() throws Exception {
        String song = Songs.write("c/m/a.wav", Songs.wav(3000));
        // A lyric file with the same name as the song, holding artist and album tags and three
        // lines one second apart.
        Songs.write("c/m/a.lrc", "[ar:Artist]\n[al:Album]\n[00:00.00]one\n[00:01.00]two\n[00:02.00]three\n"
                .getBytes("UTF-8"));
        Object screen = Songs.startWith(song);
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(FIRE); // lyrics on
        // Turning the lyrics on enables the inner lyric view.
        Songs.waitFor(screen, "lyricView.lyricView.enabled", true);
        Object lyrics = get(screen, "lyricView.lyricView.lyricLines");
        Phone.waitFor("line two", () -> "two".equals(Songs.call(lyrics, "currentLine")));
        // While two is the current line, lineAt(0) must give the line after it.
        assertEquals("three", Songs.call(lyrics, "lineAt", 0));
        Phone.waitFor("line three", () -> "three".equals(Songs.call(lyrics, "currentLine")));
        // The song info takes its artist and album from the lyric file's tags.
        assertEquals("Artist", get(screen, "songInfo.artist"));
        assertEquals("Album", get(screen, "songInfo.album"));
    }

    @Test
    public void chooseModeAndTapsPlayASongOfThePlaylist() throws Exception {
        String a = Songs.write("c/a.wav", Songs.wav(3000));
        String b = Songs.write("c/b.wav", Songs.wav(3000));
        Object screen = Songs.startWith(a, b);
        // UP from controlBar reaches lyricView, where the left soft key opens the choosing mode.
        press(UP);
        Songs.waitForFocus(screen, "", "lyricView");
        press(SOFT_LEFT);
        // DOWN moves to the second song, and FIRE plays it.
        press(DOWN);
        press(FIRE);
        Songs.waitFor(screen, "currentSource", b);

        Phone.tap(100, 70); // the first row: chosen
        Phone.tap(100, 70); // chosen again: played
        Songs.waitFor(screen, "currentSource", a);
    }

    @Test
    public void aSongThatCannotPlayShowsTheNoticeUntilAKey() throws Exception {
        String a = Songs.write("c/a.wav", Songs.wav(3000));
        // 100 zero bytes as an AMR file, which the player cannot play.
        Object screen = Songs.startWith(a, Songs.write("c/x.amr", new byte[100]));
        press(FIRE);
        Songs.waitForState(screen, STARTED);
        press(UP);
        press(SOFT_LEFT);
        // Chooses the AMR song.
        press(DOWN);
        press(FIRE);
        Songs.waitForFocus(screen, "", "noFileSplash");
        // The notice takes the focus and is shown.
        assertTrue((Boolean) get(screen, "noFileSplash.enabled"));

        // Any key closes the notice and gives the focus back to lyricView.
        press(LEFT);
        Songs.waitForFocus(screen, "", "lyricView");
        assertEquals(false, get(screen, "noFileSplash.enabled"));
        press(UP);
        press(FIRE); // the song played before plays again
        Songs.waitForState(screen, STARTED);
        assertEquals(a, get(screen, "currentSource"));
    }

    @Test
    public void pausesWhenTheMidletIsPausedOrTheCanvasHiddenAndPlaysOn() throws Exception {
        final Object screen = Songs.startWith(Songs.write("c/a.wav", Songs.wav(5000)));
        press(FIRE);
        Songs.waitForState(screen, STARTED);
        // Pausing the MIDlet must hold the song still.
        MIDletBridge.getMIDletAccess().pauseApp();
        Songs.waitForState(screen, PAUSED);
        long paused = (Long) get(screen, "mediaTime");
        press(FIRE); // play, which has the focus now
        Songs.waitForState(screen, STARTED);
        assertTrue(Songs.mediaTime(screen) >= paused);

        Object canvas = Phone.current();
        // Showing another Displayable hides the canvas, which must also hold the song still.
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("call"));
        Songs.waitForState(screen, PAUSED);
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        // With the canvas back, FIRE plays on.
        press(FIRE);
        Songs.waitForState(screen, STARTED);
    }
}
