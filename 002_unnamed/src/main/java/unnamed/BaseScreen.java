/*
 * Base behaviour shared by the app's screens. onShow binds a ScreenNavigator and installs the
 * title, menu and background image, and onHide tears this down while keeping the selected index.
 * onSelect handles the shared soft-key commands. The background image is loaded once and held in a
 * static field.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class BaseScreen implements SelectionListener, ResultListener {

	protected String					title		= "畅易行";
	protected SoftKeyMenu			menu;
	protected ScreenNavigator		screen;
	protected Hashtable			cache;
	/**
	 * These command items are static, so every screen shares the same instances; onSelect compares
	 * them by reference, so a subclass must reuse them rather than build new items with the same
	 * labels.
	 */
	protected static ToggleItem	backCommand	= new ToggleItem("后退");
	protected static ToggleItem	exitCommand	= new ToggleItem("退出");
	protected static ToggleItem	helpCommand	= new ToggleItem("帮助");
	protected static ToggleItem	aboutCommand	= new ToggleItem("关于");
	protected static ToggleItem	settingsCommand	= new ToggleItem("设置");
	protected static ToggleItem	separatorCommand	= new ToggleItem("-");
	private static Image			background	= null;
	private int						selection	= 0;

	public int getSelection() {
		return selection;
	}

	public void resetSelection() {
		selection = 0;
	}

	public BaseScreen() {
	}

	public void onSelect(ToggleItem source) {

		if (source == backCommand) {
			screen.goBack(false);
		}
		else if (source == exitCommand) {
			AppState.midlet.notifyDestroyed();
		}
		else if (source == helpCommand) {

		}
		else if (AlertScreen.okCommand == source) {
			AppState.navigator.show(AppState.currentScreen);
		}
		else if (source == aboutCommand) {
		}
		else if (source == settingsCommand) {

		}
	}

	public void onShow(ScreenNavigator sn) {
		// Alert and request screens are kept out of AppState.currentScreen, so the OK command in
		// onSelect returns to the last ordinary screen shown.
		if (!(this instanceof AlertScreen) && !(this instanceof RequestScreen)) {
			AppState.currentScreen = this;
		}

		screen = sn;
		cache = new Hashtable();
		screen.setTitle(title);
		screen.setMenu(menu);
		screen.setBackgroundImage(loadBackground());
	}
	
	protected Image loadBackground() {

		// The image is loaded on first use and cached statically; if loading fails, null is
		// returned and the next call tries again.
		if (background == null) {
			try {
				background = Image.createImage("/home_bg.png");
			}
			catch (IOException e) {
				return null;
			}
		}
		return background;
	}
	
	public void onSelectionChanged(int oldIndex, int newIndex) {
	}

	public void onHide() {

		if (cache != null) {
			cache.clear();
			cache = null;
		}
		if (screen != null) {
			screen.setBackgroundImage(null);
			// The index is saved before the items are cleared, so getSelection still reports it
			// after the screen is hidden.
			selection = screen.getSelectedIndex();
			// Each item is deactivated before clearItems removes it from the navigator.
			for (Enumeration en = screen.getItems(); en.hasMoreElements();) {
				Component c = (Component) en.nextElement();
				c.setActive(false);
				c = null;
			}

			screen.clearItems();
			screen.setTitle("");
			screen.setMenu(null);

			screen = null;
		}
	}

	public void onResult(TextButton component) {
	}
}
