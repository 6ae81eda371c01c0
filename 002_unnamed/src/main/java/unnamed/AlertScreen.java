/*
 * Reusable alert screen: callers set a type, an optional title, detail text, extra components,
 * button labels and a listener, then show it. onShow turns that state into a title, soft-key
 * buttons and a vertically centred stack of components. onHide puts the type, detail, items,
 * listener, title and both labels back to their defaults, so the next alert starts from scratch.
 * The OK and cancel commands are static and shared by all instances, so a relabelled button keeps
 * its text until onHide.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;

public class AlertScreen extends BaseScreen {
	public static ToggleItem okCommand = new ToggleItem("确定");

	public static ToggleItem cancelCommand = new ToggleItem("取消");

	private AlertType alertType = AlertType.INFO;

	private SelectionListener listener = null;

	private String detail = null;

	private Vector items = null;

	public static Font titleFont = Font.getFont(
			Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public AlertScreen() {
		this.title = "";
		this.menu = new SoftKeyMenu(this);
		this.menu.setRightItem(okCommand);
	}

	/**
	 * Both buttons only refresh the navigator; any other command goes to the base screen's
	 * handling.
	 */
	public void onSelect(ToggleItem _action) {
		if (okCommand == _action) {
			this.screen.refreshScreen();
		} else if (cancelCommand == _action) {
			this.screen.refreshScreen();
		} else {
			super.onSelect(_action);
		}
	}

	public void onShow(ScreenNavigator _screen) {
		super.onShow(_screen);
		_screen.setKeepHistory(false);
		// The cancel button appears only for confirmations, and onHide removes it again.
		if (this.alertType == AlertType.CONFIRMATION) {
			this.menu.setLeftItem(cancelCommand);
		}
		// A title left empty gets a default that matches the alert type.
		if ("".equals(this.title)) {
			if (this.alertType == AlertType.INFO) {
				this.title = "提示";
			} else if (this.alertType == AlertType.WARNING) {
				this.title = "请注意";
			} else if (this.alertType == AlertType.ERROR) {
				this.title = "错误";
			} else if (this.alertType == AlertType.CONFIRMATION) {
				this.title = "请确认";
			}
		}
		_screen.setTitle(this.title);
		if (this.listener != null) {
			this.menu.setListener(this.listener);
		}
		Component _component = null;
		// Detail text becomes a TextBlock appended to the item list before the heights are summed,
		// so it takes part in the centring.
		if (this.detail != null) {
			TextBlock _textBlock = new TextBlock(this.detail);
			_textBlock.setAlignment(1);
			addItem(_textBlock);
		}
		if (this.items != null) {
			// The spacer is half the free height: add each preferred height plus one gap, drop the
			// trailing gap, and subtract the total from the screen height. Two items 40 and 20
			// high with gap 4 on a 320-high screen sum to 64 and give a spacer of 128.
			int _height = _screen.getScreenHeight();
			Component _center = null;
			int _space = 0;
			for (int _x = 0; _x < this.items.size(); _x++) {
				_space += ((Component) this.items.elementAt(_x))
						.getPreferredSize(AppContext.getTheme(),
								_screen.getScreenWidth(),
								_screen.getScreenHeight())[1]
						+ _screen.getItemGap();
			}
			_space -= _screen.getItemGap();
			_component = new Spacer((_height - _space) / 2);
			_screen.addItem(_component);
			for (int _y = 0; _y < this.items.size(); _y++) {
				_component = (Component) this.items.elementAt(_y);
				_screen.addItem(_component);
			}
		}
	}

	public void onHide() {
		setOkText("确定");
		setCancelText("取消");
		this.menu.setLeftItem(null);
		setAlertType(AlertType.INFO);
		setDetail(null);
		this.items = null;
		setListener(null);
		setTitle("");
		super.onHide();
	}

	public void setOkText(String _ok) {
		if (_ok != null && !"".equals(_ok)) {
			okCommand.setLabel(_ok);
		}
	}

	public void setCancelText(String _cancel) {
		if (_cancel != null && !"".equals(_cancel)) {
			cancelCommand.setLabel(_cancel);
		}
	}

	public void setAlertType(AlertType _alertType) {
		this.alertType = _alertType;
	}

	public void setDetail(String _detail) {
		this.detail = _detail;
	}

	private void addItem(Component _item) {
		if (this.items == null) {
			this.items = new Vector();
		}
		this.items.addElement(_item);
	}

	public void setItems(Vector _items) {
		this.items = _items;
	}

	public void setListener(SelectionListener _listener) {
		this.listener = _listener;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}
}
