/*
 * A background task that waits 1.5 seconds and then moves the given splash screen on to the main
 * screen.
 */
package com.renvitia.newlyricitem;

final class DelayedStart implements Runnable {
    private SplashScreen screen;

    DelayedStart(SplashScreen owner) {
        screen = owner;
    }

    public final void run() {
        try {
            // 延迟1.5秒后进入主界面
            Thread.sleep(1500);
            // If the sleep is interrupted, the exception is swallowed and this switch never
            // happens.
            SplashScreen.pushMainScreen(screen);
        } catch (Exception e) {
        }
    }
}
