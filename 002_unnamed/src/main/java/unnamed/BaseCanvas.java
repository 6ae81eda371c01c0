/*
 * Lets GameCanvas hand drawing and input to a screen, which can be a ScrollList or a
 * ScreenNavigator page. The constructor builds the canvas (master) from this screen, then sizes
 * the title bar from that canvas's width and the theme's row height. show() makes the screen
 * current through AppContext. Title, menu and full-screen setters store their value and call an
 * on*Changed hook, which repaints by default. Subclasses supply paintList and override the handle*
 * input methods. getInnerHeight shrinks the content area by the bars unless the screen is full
 * screen, where paintForeground draws the menu over the content instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 应用屏幕 (J4ME 的 DeviceScreen, 经过修改).
 * <p>
 * GameCanvas 把绘制和输入交给它: 标题栏, 软键菜单, 尺寸, 绘制, 按键和指针事件, 重绘请求.
 * ScrollList 在其上排列组件, ScreenNavigator 再在其上切换页面.
 */
public abstract class BaseCanvas {

    /**
     * 背光设置: 4 打开, -1 关闭 ('0' 键切换).
     */
    protected static final FlagHolder lightSetting = new FlagHolder();

    static {
        // The field is static, so every screen shares this backlight value and it starts at 4
        // (on).
        lightSetting.set((byte) 4);
    }

    /**
     * 软键菜单.
     */
    protected SoftKeyMenu menu;

    /**
     * 显示本屏幕的画布.
     */
    final GameCanvas master;

    /**
     * 标题栏 (带GPS状态图标).
     */
    private final TitleBar titleBar;

    private String title;

    private boolean fullScreen = false;

    public BaseCanvas() {
        // master must exist before the title bar, whose width is read from it.
        this.master = new GameCanvas(this);
        this.titleBar = new TitleBar(this.master.getWidth(),
                AppContext.getTheme().getRowHeight(), AppContext.getTheme());
    }

    /**
     * 将本屏幕设为当前显示.
     */
    public void show() {
        AppContext.setCurrent(this);
        this.repaintAll();
    }

    /**
     * 屏幕是否正在显示.
     */
    public boolean isRunning() {
        return this.master.isShown();
    }

    // ---------------------------------------------------------------- 菜单和标题

    public boolean hasMenu() {
        return this.menu != null;
    }

    public void setMenu(final SoftKeyMenu menu) {
        // The old menu is closed only when a different menu replaces it; passing the same menu
        // again leaves it open.
        if (this.menu != null && this.menu != menu) {
            this.menu.closeMenu();
        }
        this.menu = menu;
        this.onMenuChanged(menu);
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
        this.onTitleChanged(title);
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public void setFullScreen(final boolean mode) {
        this.fullScreen = mode;
        // The hook gets the inverse of mode: full screen means the bars are hidden.
        this.onVisibilityChanged(!mode);
    }

    /**
     * 标题栏是否可见.
     */
    public boolean isTopBarVisible() {
        // With no title the bar is hidden, even outside full screen.
        return !this.fullScreen && this.title != null;
    }

    /**
     * 菜单栏是否可见: 有菜单就显示 (全屏时叠加在内容底部).
     */
    public boolean isMenuVisible() {
        return this.menu != null;
    }

    /**
     * RouteScreen 在路线算好时 (onStop, 刚换上 导航/模拟导航/取消线路 的菜单) 传 false, 地图自己的菜单回来时
     * (restoreMenu) 传 true. 两种菜单都要显示并接按键, 所以它不隐藏菜单栏, 只重绘.
     */
    public void setMenuEnabled(final boolean enabled) {
        // enabled is not used; only a repaint happens.
        this.repaintAll();
    }

    /**
     * 收起菜单 (false) 并重绘.
     */
    public void setMenuVisible(final boolean visible) {
        if (!visible && this.menu != null) {
            this.menu.closeMenu();
        }
        this.repaintAll();
    }

    /**
     * 关闭弹出的菜单.
     */
    public void closeOverlay() {
        if (this.menu != null) {
            this.menu.closeMenu();
        }
        this.repaintAll();
    }

    // ---------------------------------------------------------------- 尺寸

    public int getScreenWidth() {
        return this.master.getWidth();
    }

    public int getScreenHeight() {
        return this.master.getHeight();
    }

    public int getInnerWidth() {
        return this.getScreenWidth();
    }

    /**
     * 去掉标题栏和菜单栏后的高度.
     */
    public int getInnerHeight() {
        int h = this.getScreenHeight();
        // In full screen neither bar takes space, because the menu is drawn over the content.
        // Otherwise, with a 320 high screen, row height 20, item height 24 and both bars shown,
        // the result is 320 - 20 - 24 = 276.
        if (!this.fullScreen) {
            final Theme t = AppContext.getTheme();
            if (this.isTopBarVisible()) {
                h -= t.getRowHeight();
            }
            if (this.isMenuVisible()) {
                h -= t.getItemHeight();
            }
        }
        return h;
    }

    // ---------------------------------------------------------------- 绘制

    /**
     * 绘制背景和内容.
     */
    protected void paintScreen(final Graphics g) {
        this.paintBackground(g);
        this.paintList(g);
    }

    protected abstract void paintList(Graphics g);

    protected void paintBackground(final Graphics g) {
        AppContext.getTheme().paintBackground(g);
    }

    /**
     * 内容之上的绘制: 全屏时叠加菜单栏.
     */
    protected void paintForeground(final Graphics g) {
        if (this.fullScreen && this.isMenuVisible()) {
            final Theme t = AppContext.getTheme();
            final int w = this.getScreenWidth();
            final int h = t.getItemHeight();
            final int by = this.getScreenHeight() - h;
            // The translation lets the menu paint from (0, 0) in a strip at the bottom. Undoing it
            // afterwards keeps later drawing in screen coordinates.
            g.translate(0, by);
            g.setColor(t.getHalfAlpha());
            g.fillRect(0, 0, w, h);
            this.paintMenuBar(g, w, h);
            g.translate(0, -by);
        }
    }

    protected void paintTopBar(final Graphics g, final String title, final int width, final int height) {
        // A null title leaves the bar's last title in place. The title is set only when it
        // changes.
        if (title != null && !title.equals(this.titleBar.getTitle())) {
            this.titleBar.setTitle(title);
        }
        this.titleBar.paint(g);
    }

    protected void paintMenuBar(final Graphics g, final int width, final int height) {
        if (this.menu != null) {
            this.menu.paint(g, width, height);
        }
    }

    /**
     * 区域是否与剪裁区相交.
     */
    public static boolean intersectsClip(final Graphics g, final int x, final int y, final int w, final int h) {
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        // The comparisons are strict, so a region that only touches the clip edge does not count.
        // For example, with clip x 0 and width 100, a region at x 100 gives 100 < 100, which is
        // false.
        return x < cx + g.getClipWidth() && x + w > cx && y < cy + g.getClipHeight() && y + h > cy;
    }

    // ---------------------------------------------------------------- 重绘

    public void repaintAll() {
        this.master.repaint();
    }

    /**
     * 重绘内容区中的一块 (坐标相对内容区).
     */
    public void repaintRegion(final int x, final int y, final int w, final int h) {
        // Region coordinates start below the title bar, so y is shifted by its height when the bar
        // shows. For example, y 10 with row height 20 repaints from y 30.
        int top = 0;
        if (this.isTopBarVisible()) {
            top = AppContext.getTheme().getRowHeight();
        }
        this.master.repaint(x, y + top, w, h);
    }

    /**
     * 重绘; now 为 true 时等待绘制完成.
     */
    public void refresh(final boolean now) {
        this.repaintAll();
        if (now) {
            // serviceRepaints blocks until the pending paint has run.
            this.master.serviceRepaints();
        }
    }

    // ---------------------------------------------------------------- 事件钩子

    protected void onHide() {
        // A hidden screen closes its menu so it does not reopen on return.
        if (this.menu != null) {
            this.menu.closeMenu();
        }
    }

    protected void onVisibilityChanged(final boolean visible) {
        this.repaintAll();
    }

    protected void onMenuChanged(final SoftKeyMenu softKeys) {
        this.repaintAll();
    }

    protected void onTitleChanged(final String title) {
        this.repaintAll();
    }

    // ---------------------------------------------------------------- 输入

    /**
     * 按键按下 (事件线程).
     */
    public void onKeyPressed(final int keyCode) {
        // The public on* entry points only forward to the protected handle* methods, which
        // subclasses override. The defaults just repaint.
        this.handleKeyPressed(keyCode);
    }

    /**
     * 按键松开 (事件线程).
     */
    public void onKeyReleased(final int keyCode) {
        this.handleKeyReleased(keyCode);
    }

    /**
     * 按键重复 (计时器).
     */
    public void onKeyRepeated(final int keyCode) {
        this.handleKeyRepeated(keyCode);
    }

    protected void handleKeyPressed(final int keyCode) {
        this.repaintAll();
    }

    protected void handleKeyRepeated(final int keyCode) {
        this.repaintAll();
    }

    protected void handleKeyReleased(final int keyCode) {
        this.repaintAll();
    }

    public void onPointerPressed(final int x, final int y) {
        this.handlePointerPressed(x, y);
    }

    public void onPointerDragged(final int x, final int y) {
        this.handlePointerDragged(x, y);
    }

    public void onPointerReleased(final int x, final int y) {
        this.handlePointerReleased(x, y);
    }

    protected void handlePointerPressed(final int x, final int y) {
        this.repaintAll();
    }

    protected void handlePointerDragged(final int x, final int y) {
        this.repaintAll();
    }

    protected void handlePointerReleased(final int x, final int y) {
        this.repaintAll();
    }
}
