package com;

import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.AppState;
import unnamed.DelayedStarter;
import unnamed.ScriptEngine;
import unnamed.Session;
import unnamed.SplashScreen;
import unnamed.StreamUtil;
import unnamed.SystemStore;

/// 畅易行's MIDlet: sets up the holders, the screens and the Session, shows the splash, and
/// DelayedStarter then runs the splash's loading, which ends on the home page.
/// The server's address comes from the MIDlet's properties Server-Host and Server-Port (JAD or manifest).
public class MainMidlet extends MIDlet {

    private SplashScreen splash;

    protected void startApp() {
        // startApp runs again on every resume. The splash is set only on the first run, so setup
        // happens once.
        if (this.splash != null) {
            return; // resumed after pauseApp: everything runs already
        }
        AppState.midlet = this;
        AppState.host = getAppProperty("Server-Host");
        AppState.port = getAppProperty("Server-Port");

        // Display, theme, the screen stack and its canvas; before anything loads ScreenNavigator
        AppContext.init(this);

        // Created after AppContext.init, so the screen stack and theme already exist when the
        // Session starts.
        Session session = new Session();
        AppState.session = session;
        session.startVoicePrompts();
        session.startUpdates();
        session.startServices();

        this.splash = new SplashScreen();
        AppState.navigator.show(this.splash);
        AppState.navigator.show();
        new DelayedStarter(this).start();
    }

    /// On the DelayedStarter thread: the progress bar, tip and 跳过 replace the bare picture, then
    /// the loading runs (it blocks, so it stays on this thread).
    public static void launch(MainMidlet m) {
        // The splash switches to its progress view and is repainted before startLoading.
        // startLoading blocks this thread until loading ends.
        m.splash.setShowSplash(false);
        AppState.navigator.refreshScreen();
        m.splash.startLoading();
    }

    /// |continueload: goes on to the home page (after the version page); until the declaration was
    /// agreed to (|agree stores isdeclare), the bundled declaration comes first.
    public void continueLoad() {
        // No stored isdeclare means the declaration was never agreed to. Any stored value counts
        // as agreed.
        if (SystemStore.getInstance().load("isdeclare") == null) {
            ScriptEngine.getInstance().openPage("declare.xml", null, null);
        } else {
            ScriptEngine.getInstance().goHome();
        }
    }

    /// A resource of the jar, whole.
    public static byte[] loadBytes(String r) {
        return StreamUtil.readAll(MainMidlet.class.getResourceAsStream(r));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // destroyApp can come before startApp finished, while session is still null.
        if (AppState.session != null) {
            AppState.session.shutdown();
        }
    }
}
