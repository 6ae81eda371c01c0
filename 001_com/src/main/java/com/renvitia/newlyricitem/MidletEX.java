/*
 * MIDlet entry point. The first start creates the app, records itself in AppData.midlet, schedules
 * BacklightTask to repeat every 10 seconds, shows the splash screen and starts AgreementScreen.
 * Pausing forwards to the player screen once one exists.
 */
package com.renvitia.newlyricitem;

import java.util.Timer;

import javax.microedition.midlet.MIDlet;

import unnamed.AgreementScreen;
import unnamed.GameApp;

public class MidletEX extends MIDlet {

    private GameApp app;

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        if (AppData.playerScreen != null) AppData.playerScreen.onPause();
    }

    protected void startApp() {
        // startApp runs again after each resume; the null check limits setup to the first call.
        if (app == null) {
            app = new GameApp();
            AppData.midlet = this;
            // 启动定时任务，每10秒执行一次
            new Timer().schedule(new BacklightTask(this), 10000, 10000);
            app.show(new SplashScreen(app));
            AgreementScreen.start("LyricShow3", this, app);
        }
    }

    /**
     * notifyDestroyed sits in finally, so it runs whether or not destroyApp throws.
     */
    public final void quit(boolean unconditional) {
        try {
            destroyApp(true);
        } catch (Exception e) {
            return;
        } finally {
            super.notifyDestroyed();
        }
    }
}
