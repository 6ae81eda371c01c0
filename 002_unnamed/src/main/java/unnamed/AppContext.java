/*
 * Keeps the display, the theme and the current canvas in static fields. init builds the one
 * ScreenNavigator, makes it current, and stores it under three AppState names. setCurrent switches
 * the display to a screen's master canvas. flush and refresh repaint whatever is current, and
 * flush waits for the paint to finish.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * 界面管理 (J4ME 的 UIManager): 显示, 主题, 当前屏幕.
 * <p>
 * init 必须在 ScreenNavigator 类加载之前调用: 它的静态 RequestScreen 创建的 SoftKeyMenu 要取主题.
 */
public class AppContext {

    private static AppContext instance;

    private static Display display;

    private static Theme theme;

    /**
     * 当前显示的屏幕.
     */
    private static BaseCanvas current;

    /**
     * 创建显示, 主题和唯一的屏幕栈, 并设置 AppState 中屏幕栈的各个别名.
     */
    public static void init(final MIDlet midlet) {
        // getInstance returns null until init has run.
        instance = new AppContext();
        display = Display.getDisplay(midlet);
        theme = new Theme();
        final ScreenNavigator nav = new ScreenNavigator();
        // The navigator becomes current here without a display switch; the display changes only
        // through setCurrent.
        current = nav;
        AppState.navigator = nav;
        AppState.context = nav;
        AppState.screens = nav;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return display;
    }

    public static Theme getTheme() {
        return theme;
    }

    public static BaseCanvas getCanvas() {
        return current;
    }

    /**
     * 显示屏幕的画布.
     */
    static void setCurrent(final BaseCanvas screen) {
        current = screen;
        // Before init, setCurrent only records the screen.
        if (display != null) {
            display.setCurrent(screen.master);
        }
    }

    /**
     * 重绘当前屏幕并等待绘制完成.
     */
    public void flush() {
        if (current != null) {
            // true makes the repaint wait for completion, while refresh passes false and returns
            // at once.
            current.refresh(true);
        }
    }

    /**
     * 请求重绘当前屏幕.
     */
    public void refresh() {
        if (current != null) {
            current.refresh(false);
        }
    }

    /**
     * 地图文字的字体.
     */
    public Font getFont() {
        // This needs init to have run, since theme is set only there.
        return theme.getSmallFont();
    }
}
