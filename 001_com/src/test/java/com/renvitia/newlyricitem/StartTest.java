/*
 * Checks the first run on a file-backed record store. The user agreement appears, its scroll bar
 * can be tapped, and accepting it leads to the player screen. A restart then goes straight through
 * the splash to the player. Declining quits the MIDlet and stores nothing, so no agreement file is
 * left.
 */
package com.renvitia.newlyricitem;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * LyricShow3 starts: the user agreement on a first run, then the player screen.
 */
public class StartTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void firstRunAgreementLeadsToPlayerScreenAndIsRemembered() {
        Songs.delete(Phone.rmsFolder());
        Phone.start("--rms", "file");
        Object text = ((Vector) Songs.get(Phone.waitForScreen("AgreementScreen"), "items")).lastElement();
        Phone.tap(235, 280); // low on the scroll bar: a page further on
        Phone.waitFor("a page further on", () -> (Integer) Songs.get(text, "scrollLine") > 0);
        Phone.tap(235, 40); // its top edge: the first page
        Songs.waitFor(text, "scrollLine", 0);
        Phone.paint();

        Phone.press(Phone.SOFT_LEFT);

        Phone.waitForScreen("PlayerScreen");
        Phone.paint();
        Phone.stop();

        // The store from the accepted run is kept, so this start must skip the agreement.
        Phone.start("--rms", "file");

        Phone.waitForScreen("SplashScreen");
        Phone.waitForScreen("PlayerScreen");
    }

    @Test
    public void declinedAgreementQuits() {
        Songs.delete(Phone.rmsFolder());
        Phone.start("--rms", "file");
        Phone.waitForScreen("AgreementScreen");

        Phone.press(Phone.SOFT_RIGHT);

        Phone.waitFor("the MIDlet to quit", new Phone.Condition() {
            public boolean holds() {
                return Phone.screen() == null;
            }
        });
        // Declining must not create the agreement's record store file.
        assertFalse(new File(Phone.rmsFolder(), "LyricShow3AgreementRms.rs").exists());
    }
}
