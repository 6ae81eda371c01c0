/*
 * Builds an about page from three skin images and two white text labels, each centred across a
 * 240-pixel width. The primary action shows the screen passed in at construction, so the caller
 * decides where "back" leads.
 */
package com.renvitia.newlyricitem;

import unnamed.GameApp;
import unnamed.ImageBox;
import unnamed.Label;

public final class AboutScreen extends BaseScreen {
    // 返回时显示的界面
    private BaseScreen returnTarget;

    public AboutScreen(GameApp app, BaseScreen returnTarget) {
        super(app);
        this.returnTarget = returnTarget;
        addItem(new ImageBox(AppData.loadImage("/skin/about.png"), 0, 0));
        addItem(new ImageBox(AppData.loadImage("/skin/helpback.png"), 0, 27));
        addItem(new ImageBox(AppData.loadImage("/words/return.png"), 167, 295));
        String str1 = "同步歌词秀 3.0";
        String str2 = "renvitia";
        // Both labels are centred by AppData.centerText over 240 pixels and placed at heights 80
        // and 180, in white (255, 255, 255).
        addItem(new Label(str1, AppData.centerText(str1, Styles.defaultFont, 240), 80, 255, 255, 255));
        addItem(new Label(str2, AppData.centerText(str2, Styles.defaultFont, 240), 180, 255, 255, 255));
    }

    /**
     * Returns true after switching screens.
     */
    protected final boolean onPrimary() {
        display.show(returnTarget);
        return true;
    }
}
