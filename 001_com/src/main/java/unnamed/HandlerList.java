package unnamed;

import java.util.Vector;

/**
 * The handler chain every component starts with: an event goes to the
 * handlers of its type in the order they were added, until one handles it.
 */
final class HandlerList implements EventTarget {

    private Vector handlers = new Vector();
    private boolean focusable = true;
    private boolean focused;

    public final boolean handleEvent(UiEvent event) {
        Class type = event.getType();
        for (int i = 0; i < handlers.size(); i++) {
            EventHandler handler = (EventHandler) handlers.elementAt(i);
            // Handlers are matched by the event's type class, so subclasses of that handler also
            // receive the event. The first one that returns true ends the search.
            if (type.isInstance(handler) && handler.handleEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public final boolean tryFocus(boolean focus) {
        // Taking the focus away always succeeds; only giving it to an unfocusable component fails.
        if (focus && !focusable) {
            return false;
        }
        // The flag is set before the handlers are told, so hasFocus is already current inside
        // them.
        focused = focus;
        handleEvent(new FocusEvent(focus));
        return true;
    }

    public final void addHandler(EventHandler listener) {
        handlers.addElement(listener);
    }

    public final boolean hasFocus() {
        return focused;
    }

    public final boolean isFocusable() {
        return focusable;
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }
}
