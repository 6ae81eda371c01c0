/*
 * Holds child components in insertion order and tracks at most one focused child. Key and pointer
 * input goes first to the focused child. Unhandled pointer events then go to the other focusable
 * children, and the first one that takes an event gains focus; unhandled key presses may move
 * focus through prevKeys and nextKeys. Anything left is wrapped in an EventWrapper and passed to
 * the container's own processEvent, where subclass handlers see it. Focus is held only while the
 * container has focus: setActive(false) parks it in pendingFocus, and setActive(true) restores it
 * or picks the first focusable child.
 */
package unnamed;

import java.util.Vector;

public abstract class FocusContainer extends Component implements KeyListener,
		ReleaseListener, RepeatListener, PointerListener, FocusListener, Listener {
	private Vector items;
	/**
	 * Key codes that step focus back and forward; they start empty, so key navigation does nothing
	 * until a subclass fills them.
	 */
	protected int[] prevKeys;
	protected int[] nextKeys;
	protected Component focused;
	/**
	 * Focus target saved while the container is inactive and applied on the next setActive(true).
	 */
	private Component pendingFocus;
	
	public FocusContainer() {
		prevKeys = new int[0];
		nextKeys = new int[0];
		items = new Vector();
		addHandler(new ReleaseHandler(this));
		addHandler(new RepeatHandler(this));
		addHandler(new PointerHandler(this));
		addHandler(new PointerReleaseHandler(this));
		addHandler(new KeyHandler(this));
		addHandler(new PointerDragHandler(this));
		addHandler(new ChangeHandler(this));
		addHandler(new FocusHandler(this));
	}
	
	public final void addItem(Component item) {
		items.addElement(item);
		// Only the first focusable item added while the container has focus and nothing is focused
		// takes focus automatically.
		if (focused == null && hasFocus()) {
			if (item.isFocusable()) {
				item.setFocused(true);
				focused = item;
			}
		}
	}
	
	private void moveFocus(int offset) {
		int index, i;
		
		// With nothing focused, the offset is ignored and the first focusable item is chosen.
		if (focused == null) {
			for (i = 0; i < items.size(); i++) {
				if (itemAt(i).isFocusable()) {
					focused = itemAt(i);
					focused.setFocused(true);
					break;
				}
			}
			return;
		}
		
		i = items.indexOf(focused) + offset;
		// Tries at most size items, wrapping at both ends; for example, with three items, the
		// focused one at index 2 and offset 1, it tries 0, then 1, then 2 itself.
		for (index = 0; index < items.size(); index++) {
			if (i >= items.size()) {
				i = 0;
			}
			if (i < 0) {
				i = items.size() - 1;
			}
			if (requestFocus(itemAt(i))) break;
			i += offset;
		}
	}
	
	private Component itemAt(int index) {
		return (Component) items.elementAt(index);
	}

	public final boolean requestFocus(Component component) {
		int i;
		if (hasFocus()) {
			// Membership is checked by identity, so a distinct component that is merely equal is
			// refused.
			if (component != null) {
				for (i = 0; i < items.size(); i++)
					if (items.elementAt(i) == component) break;
				if (i == items.size()) {
					return false;
				}
				if (component.isFocusable()) {
					if (focused != null) focused.setFocused(false);
					focused = component;
					focused.setFocused(true);
				}
			} else {
				if (focused != null) focused.setFocused(false);
				focused = null;
				return false;
			}
			// True whenever the item is focusable, even if it was already the focused one.
			return component.isFocusable();
		} else {
			// Not active yet: remember the request until activation
			pendingFocus = component;
			return false;
		}
	}
	
	public void paint(Painter g) {
		int index = items.indexOf(focused);
		
		for (int i = 0; i < items.size(); i++) {
			// Disabled items are skipped, and the focused item is drawn after the loop so it ends
			// up on top.
			if (itemAt(i) != focused && itemAt(i).isEnabled() && i != index)
				itemAt(i).paint(g);
		}
		if (focused != null && focused.isEnabled())
			focused.paint(g);
	}

	public final void setActive(boolean active) {
		if (active) {
			if (focused == null) {
				Component component;
				if (pendingFocus != null) {
					requestFocus(pendingFocus);
				} else {
					for (int i = 0; i < items.size(); i++) {
						component = (Component) items.elementAt(i);
						if (component.isFocusable()) {
							requestFocus(component);
							break;
						}
					}
				}
			}
		} else {
			// The focused child is remembered before focus is cleared, so reactivation restores
			// the same child.
			pendingFocus = focused;
			if (focused != null) {
				focused.setFocused(false);
				focused = null;
			}
		}
	}

	public final boolean pointerPressed(int x, int y) {
		return dispatchPointerEvent(new Coord(x, y));
	}

	public final boolean pointerReleased(int x, int y) {
		return dispatchPointerEvent(new PointerReleaseEvent(x, y));
	}

	public final boolean pointerDragged(int x, int y) {
		return dispatchPointerEvent(new PointerDragEvent(x, y));
	}
	
	private boolean dispatchPointerEvent(UiEvent event) {
		if (focused != null &&
				focused.processEvent(event))
			return true;
		int index = items.indexOf(focused);
		for (int i = 0; i < items.size(); i++) {
			// Focusable children are tried in list order, and the first that accepts the event
			// takes focus.
			if (itemAt(i).isFocusable() &&
					i != index &&
					itemAt(i).processEvent(event)) {
				requestFocus(itemAt(i));
				return true;
			}
		}
		return forwardEvent(event);
	}

	public final boolean keyReleased(int keyCode) {
		return dispatchKey(new KeyReleaseEvent(keyCode), keyCode);
	}
	
	public final boolean keyPressed(int keyCode) {
		return dispatchKey(new KeyPress(keyCode), keyCode);
	}

	public final boolean keyRepeated(int keyCode) {
		return dispatchKey(new KeyRepeatEvent(keyCode), keyCode);
	}

	private boolean dispatchKey(UiEvent event, int keyCode) {
		if (focused != null &&
				focused.processEvent(event))
			return true;
		return handleNavigation(event, keyCode);
	}

	private boolean handleNavigation(UiEvent event, int keyCode) {
		// Only events whose type is KeyHandler can move focus; all others go straight to
		// forwardEvent.
		if (event.getType() == KeyHandler.class) {
			if (ImageLoader.contains(keyCode, prevKeys)) {
				moveFocus(-1);
				return true;
			} else if (ImageLoader.contains(keyCode, nextKeys)) {
				moveFocus(1);
				return true;
			}
		}
		return forwardEvent(event);
	}
	
	// Passes an event no item handled on, wrapped
	private boolean forwardEvent(UiEvent event) {
		return processEvent(new EventWrapper(event));
	}

	public void onChange(Object sender) {
		// Every item gets a ChangeEvent with a null argument, whatever the sender.
		for (int i = 0; i < items.size(); i++) {
			((Component) items.elementAt(i)).processEvent(new ChangeEvent(null));
		}
	}
}
