/*
 * Full-screen MIDP canvas that forwards device input to a BaseCanvas screen and paints that screen
 * with an optional top bar and bottom menu bar. Key presses are mapped to internal codes and
 * handed to the UI dispatcher as HandleReleaser tasks. A Timer running a KeyRepeatTask repeats the
 * key until the matching release, a hide or the next press cancels it. Pointer events go to the
 * menu, are swallowed by the top bar, or reach the screen with y shifted into content coordinates.
 * The constructor starts two worker threads, one for event tasks and one for UI tasks.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 主应用画布.
 */
final class GameCanvas extends Canvas {

	/**
	 * 黑莓手机.
	 */
	private static boolean isRim;

	/**
	 * J9虚拟机.
	 */
	private static boolean isJ9;

	/**
	 * 平台名称含有intent.
	 */
	private static boolean isIntent;

	static {

		// 读取客户端平台名称.
		final String platform = String.valueOf(System.getProperty("microedition.platform"))
				.toLowerCase();

		// Failures are caught as Throwable, so a missing class or a linkage error just clears the
		// flag.
		try {

			// 尝试加载RIM类，如果成功.
			// 我们知道这一定是RIM设备.
			Class.forName("net.rim.device.api.ui.UiApplication");

			// 标记为RIM设备.
			GameCanvas.isRim = true;
		} catch (final Throwable e) {

			// 标记非RIM设备.
			GameCanvas.isRim = false;
		}

		try {

			// 检测J9虚拟机
			Class.forName("java.lang.J9VMInternals");

			// 标记为J9设备.
			GameCanvas.isJ9 = true;
		} catch (final Throwable e) {

			// 标记非J9设备.
			GameCanvas.isJ9 = false;
		}

		// The platform string is lowercased above, so the match ignores case; a missing property
		// becomes "null" through String.valueOf and leaves the flag false.
		if (platform.indexOf("intent") > -1) {
			GameCanvas.isIntent = true;
		} else {
			GameCanvas.isIntent = false;
		}

	}

	/**
	 * 应用屏幕.
	 */
	private final BaseCanvas screen;

	/**
	 * 按键重复计时器.
	 * 
	 */
	private Timer timer;

	/**
	 * 事件队列线程.
	 * 
	 */
	TaskThread eventQueue;

	/**
	 * 事件分派器.
	 * 
	 */
	AsyncTask eventDispatcher;

	/**
	 * 界面队列线程.
	 * 
	 */
	TaskThread uiQueue;

	/**
	 * 界面分派器.
	 * 
	 */
	AsyncTask uiDispatcher;

	private byte[] buffer = new byte[0];

	private KeyRepeatTask repeatTask = null;

	/**
	 * 构造函数.
	 * 
	 * @param screen
	 *            屏幕.
	 */
	public GameCanvas(final BaseCanvas screen) {

		// 初值.
		this.timer = null;

		this.repeatTask = null;

		this.buffer = new byte[0];

		// Each AsyncTask wraps its own TaskThread, and both threads start here so tasks can be
		// queued as soon as input arrives.
		this.eventQueue = new TaskThread();
		this.eventDispatcher = new AsyncTask(this.eventQueue);
		this.uiQueue = new TaskThread();
		this.uiDispatcher = new AsyncTask(this.uiQueue);
		this.uiQueue.start();
		this.eventQueue.start();

		// 应用屏幕.
		this.screen = screen;
		this.setFullScreenMode(true);
	}

	/**
	 * 取消重复.
	 */
	private synchronized void cancelRepeat() {
		// Timer and repeatTask are cleared together under the same lock keyPressed uses to create
		// them, so they are set or cleared as a pair.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
			this.repeatTask = null;
		}
	}

	/**
	 * 键盘按下事件.
	 * 
	 * @param keyCode
	 *            键代码.
	 */
	protected final void keyPressed(final int keyCode) {
		this.cancelRepeat();

		// Integer.MAX_VALUE marks a key with no mapping, and such keys are ignored.
		int n = this.mapKeyCode(keyCode);
		if (n == Integer.MAX_VALUE) {
			return;
		}

		if (this.timer != null && this.repeatTask != null
				&& this.repeatTask.getKeyCode() != n) {
			return;
		}

		// The press goes in the first HandleReleaser argument with Integer.MIN_VALUE in the
		// release slot; keyReleased uses the opposite order.
		this.uiDispatcher.setTask(new HandleReleaser(this,
				n, Integer.MIN_VALUE));

		synchronized (this) {
			this.repeatTask = new KeyRepeatTask(this,
					n);
			// A fresh Timer is created for each press because a cancelled Timer cannot be
			// scheduled again. With slowKeyRepeat the first repeat comes after 300 ms and then
			// every 100 ms; otherwise it starts at once and repeats every 50 ms.
			this.timer = new Timer();
			this.timer.schedule(this.repeatTask,
					AppState.slowKeyRepeat ? 300L : 0L,
					AppState.slowKeyRepeat ? 100L : 50L);
		}
	}

	/**
	 * 键盘松开事件.
	 * 
	 * @param keyCode
	 *            键代码.
	 */
	protected final void keyReleased(final int keyCode) {

		final int n = this.mapKeyCode(keyCode);

		// A release is ignored when no repeat is running or when it belongs to a different key
		// than the one repeating, so releasing a second key does not stop the held one.
		if (this.timer == null || this.repeatTask != null
				&& this.repeatTask.getKeyCode() != n) {
			return;
		}

		this.cancelRepeat();

		// Repetition is cancelled even for unmapped keys, but only mapped keys produce a release
		// task.
		if (n == Integer.MAX_VALUE) {
			return;
		}

		this.uiDispatcher.setTask(new HandleReleaser(this,
				Integer.MIN_VALUE, n));
	}

	/**
	 * 将键码映射到标准MIDP游戏键.<br>
	 * <ul>
	 * <li>如果已经是一个已知的游戏动作, 直接复用.</li>
	 * </ul>
	 * 
	 * @param keyCode
	 *            键代码.
	 * @return 映射的键代码.
	 */
	private int mapKeyCode(final int keyCode) {

		// On platforms whose name contains "intent", key code 13 returns -8 directly.
		if (GameCanvas.isIntent && keyCode == 13) {
			return -8;
		}

		// 实体按键.
		if (keyCode > 6) {
			return keyCode;
		}
		int n = keyCode;
		try {
			n = this.getGameAction(keyCode);
		} catch (final Exception ex) {
			// 忽略它并保留已知的键代码值.
			return keyCode;
		}
		// 非0的游戏动作取负返回.
		if (n != 0) {
			// A known game action is returned negated, so action 1 becomes -1.
			return -1 * n;
		}
		// 几个额外的映射.
		if (keyCode == -6 || keyCode == -21 || keyCode == -1) {
			return -21;
		}
		if (keyCode == -7) {
			return -22;
		}
		if (keyCode == -22) {
			return Integer.MIN_VALUE;
		}
		if (keyCode == -8) {
			return -22;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * 指针按下.
	 * 
	 * @param x
	 *            x坐标.
	 * @param y
	 *            y坐标.
	 */
	protected final void pointerPressed(final int x, final int y) {
		boolean isProcessed = false;

		final Theme t = AppContext.getTheme();

		// When the menu is open it takes every tap; when it is closed, only taps below the content
		// height plus one row height reach it.
		if (this.screen.isMenuVisible()) {
			// 水平菜单可见, 指针事件发送到菜单.
			if (this.screen.menu.isOpen()) {
				this.screen.menu.handlePointer(x, y);
				isProcessed = true;
			} else if (y > (this.screen.getInnerHeight() + t.getRowHeight())) {
				this.screen.menu.handlePointer(x, y);
				isProcessed = true;
			}
		}

		final boolean hasTopBar = this.screen.isTopBarVisible();
		if (!isProcessed && hasTopBar) {
			// Taps within the first row height from the top fall on the top bar and are consumed
			// without being forwarded.
			if (y < t.getRowHeight()) {
				isProcessed = true;
			}
		}

		// 否则, 将点击事件传递给屏幕.
		if (!isProcessed) {
			// With a row height of 20, a tap at y=25 reaches the screen as y=5.
			int yy = y;
			if (hasTopBar) {
				// 栏目向下移动了.
				yy = y - t.getRowHeight();
			}

			this.screen.onPointerPressed(x, yy);
		}

		// The base Canvas handler still receives the unshifted coordinates.
		super.pointerPressed(x, y);
	}

	/**
	 * 指针拖动事件.
	 * 
	 * @param x
	 *            x坐标.
	 * @param y
	 *            y坐标.
	 */
	protected final void pointerDragged(final int x, final int y) {
		int yy = y;

		if (this.screen.isTopBarVisible()) {
			// 栏目向下移动了.
			yy = y - AppContext.getTheme().getRowHeight();
		}

		this.screen.onPointerDragged(x, yy);

		super.pointerDragged(x, y);
	}

	/**
	 * 指针松开事件.
	 * 
	 * @param x
	 *            x坐标.
	 * @param y
	 *            y坐标.
	 */
	protected final void pointerReleased(final int x, final int y) {
		int yy = y;

		if (this.screen.isTopBarVisible()) {
			// 栏目向下移动了.
			yy = y - AppContext.getTheme().getRowHeight();
		}

		this.screen.onPointerReleased(x, yy);

		super.pointerReleased(x, y);
	}

	/**
	 * 隐藏通知事件.
	 */
	protected final void hideNotify() {
		// Stops key repetition so it does not continue while the canvas is hidden.
		this.cancelRepeat();
		super.hideNotify();
	}

	/**
	 * 绘制游戏屏幕.
	 * 
	 * @param g
	 *            图形上下文.
	 */
	protected final void paint(final Graphics g) {
		// 唤醒等待绘制的线程; 失败时交给事件线程重绘.
		try {
			synchronized (AppState.paintLock) { AppState.paintLock.notifyAll(); }
		} catch (final Exception ex) {
			this.eventDispatcher.setTask(new CanvasRepainter(this));
			return;
		}

		this.drawScreen(g);
	}

	/**
	 * 绘制屏幕.
	 * 
	 * @param g
	 *            图形上下文.
	 */
	public final void drawScreen(final Graphics g) {
		final Theme t;
		final int sw, sh;
		int b = 0, t2 = 0;
		String st = null;
		// Any Throwable during drawing is swallowed, so a failure leaves the frame partly drawn
		// instead of propagating out of paint.
		try {
			t = AppContext.getTheme();

			sw = this.getWidth();
			sh = this.getHeight();
			int w = sw;
			int h = sh;

			final int clipX = g.getClipX();
			final int clipY = g.getClipY();
			final int clipW = g.getClipWidth();
			final int clipH = g.getClipHeight();
			// Full-screen screens get no title, top bar or menu bar, so t2 and b stay 0 and the
			// whole canvas is content.
			if (!this.screen.isFullScreen()) {
				st = this.screen.getTitle();
				if (this.screen.isTopBarVisible()) {
					t2 = t.getRowHeight();
				}

				if (this.screen.isMenuVisible()) {
					b = t.getItemHeight();
				}
				// The content height excludes both bars: a 320-pixel canvas with a 20-pixel top
				// bar and a 30-pixel menu bar gives a 270-pixel area drawn from y=20.
				h = h - t2 - b;
				g.translate(0, t2);
				g.clipRect(0, 0, w, h);
			}

			// 我们可以绘制屏幕吗.
			if (BaseCanvas.intersectsClip(g, 0, 0, w, h)) {

				// 要求屏幕绘制它本身.
				this.screen.paintScreen(g);

				// 设置字体和颜色后绘制前景.
				g.setFont(t.getBodyFont());
				g.setColor(t.getTextColor());
				this.screen.paintForeground(g);
			}

			// The translation and the caller's clip are restored before each bar, so the bars are
			// drawn in absolute canvas coordinates.
			g.translate(0, -t2);
			g.setClip(clipX, clipY, clipW, clipH);
			// 如果上层状态栏可见
			if (t2 > 0 && BaseCanvas.intersectsClip(g, 0, 0, sw, t2)) {
				g.clipRect(0, 0, sw, t2);

				this.screen.paintTopBar(g, st, sw, t2);

				g.setClip(clipX, clipY, clipW, clipH);
			}

			// 如果横向菜单可见
			if (b > 0) {

				// The menu bar occupies the bottom b pixels, at y=290 in the 320-pixel example. It
				// is filled with the theme's half-alpha colour before the menu is painted over it.
				final int by = this.getHeight() - b;
				if (BaseCanvas.intersectsClip(g, 0, by, sw, b)) {

					g.translate(0, by);
					g.clipRect(0, 0, sw, b);

					// 绘制菜单背景
					g.setColor(t.getHalfAlpha());
					g.fillRect(0, 0, sw, b);

					this.screen.paintMenuBar(g, sw, b);

					// 清除变换.
					g.translate(0, -by);
					g.setClip(clipX, clipY, clipW, clipH);
				}
			}
		} catch (final Throwable e) {
		}

	}

	/**
	 * 获取底层屏幕.
	 * 
	 * @param canvas
	 *            画布.
	 * @return 底层屏幕.
	 */
	static BaseCanvas getScreen(final GameCanvas canvas) {
		// This static accessor lets other classes in the package reach the private screen.
		return canvas.screen;
	}

}
