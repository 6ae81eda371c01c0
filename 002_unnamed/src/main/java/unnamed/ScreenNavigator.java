/*
 * Shows one BaseScreen at a time in a single scrolling list, and keeps a history of screens for
 * going back. showScreen hides whatever is up, calls onShow on the new screen, updates history,
 * restores the saved selection and repaints. Progress and alert overlays use the same path but
 * never become currentScreen. Flags record which overlay is up, so the next showScreen hides the
 * overlay rather than the screen beneath it, and selection changes are not forwarded while it
 * shows. A screen is pushed onto history only when it was shown with addToHistory and is later
 * replaced; goBack pops it, and reaching the home page resets history.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public class ScreenNavigator extends ScrollList {

    private BaseScreen currentScreen = null;
    /**
     * True when the current screen was shown with addToHistory; the next different screen then
     * pushes it onto history before replacing it.
     */
    private boolean replaceOnNavigate = false;
    /**
     * Back stack of screens. Entry 0 survives capping, and resetHistory reseeds it with the home
     * page.
     */
    private Vector history = new Vector(10);
    /**
     * One progress overlay shared by all navigators; showNetworkResult gives it the request to
     * display.
     */
    private static RequestScreen progressScreen = new RequestScreen();
    private boolean hasPendingMessage = false;
    private AlertScreen alertScreen = null;
    /**
     * Set by the showAlert, showMessage and showConfirm methods after their showScreen call, and
     * cleared by the next showScreen when it hides the alert.
     */
    private boolean alertShown = false;
    private boolean keepHistory = true;
    private Timer refreshTimer = null;
    /**
     * Read on every showScreen to decide whether the repeating refresh task should run.
     */
    protected boolean timerEnabled = false;

    public void setKeepHistory(boolean enabled) {
        this.keepHistory = enabled;
    }

    public void show(BaseScreen screen) {
        this.showScreen(screen, true);
    }

    public void showScreen(BaseScreen screen, boolean addToHistory) {
        // Hide current screen
        if(this.hasPendingMessage) {
            // An overlay is hidden instead of currentScreen, which stays set beneath it and is not
            // hidden again here.
            progressScreen.onHide();
            this.hasPendingMessage = false;
        }
        else if(this.alertShown) {
            this.alertShown = false;
            if(screen == alertScreen) this.clearItems(); else alertScreen.onHide(); // a new alert is already alertScreen
        }
        else if(this.currentScreen != null) {
            this.currentScreen.onHide();
        }

        // Navigating to the home screen resets the history
        if(addToHistory && GlobalState.homePage != null && GlobalState.homePage == screen) {
            this.resetHistory();
        }

        // Show the new screen
        try {
            // Exceptions from onShow are swallowed, so history, currentScreen, selection and
            // repaint are still updated for the new screen.
            screen.onShow(this);
        }
        catch(Exception e) {
        }

        // Update navigation history
        if(this.keepHistory && screen != this.currentScreen) {
            if(this.currentScreen != null && this.replaceOnNavigate) {
                this.pushHistory(this.currentScreen);
            }
            // Overlays are shown with false, which stops the screen after them from pushing
            // anything. Because overlays never become currentScreen, though, the underlying screen
            // can still be pushed when a real screen follows.
            this.replaceOnNavigate = addToHistory;
        }

        // Reset internal state and update current screen reference
        this.itemOffsets = null;
        if(screen != progressScreen && screen != alertScreen) {
            this.currentScreen = screen;

            // Restore selection index
            int selIdx = this.currentScreen.getSelection();
            // onShow has already filled the list, so a stored selection of 5 is applied only if
            // there are at least 6 items; negative values are ignored.
            if(selIdx < this.getItemCount() && selIdx >= 0) {
                this.setSelectedIndex(selIdx);
            }
        }

        this.repaintAll();

        // Start or cancel background refresh timer
        if(this.timerEnabled) {
            // Only one timer is ever created. Later calls leave it running until timerEnabled is
            // false at some showScreen.
            if(this.refreshTimer == null) {
                this.refreshTimer = new Timer();
                // Runs BacklightTask at once and then every 5000 ms.
                this.refreshTimer.schedule(new BacklightTask(this), 0, 5000);
            }
        }
        else if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    public void resetHistory() {
        // An empty history stays empty and is not seeded with the home page.
        if(!this.history.isEmpty()) {
            this.history.removeAllElements();
            this.history.addElement(GlobalState.homePage);
        }
    }

    private void pushHistory(BaseScreen screen) {
        // Cap the history, discarding the oldest entry after the first
        if(this.history.size() > 10) {
            this.history.removeElementAt(1);
        }
        this.history.addElement(screen);
        this.onHistoryChanged();
    }

    public void popScreen() {
        // The last remaining entry is never removed, so goBack can keep returning to it.
        if(this.history.size() > 1) {
            this.history.removeElementAt(this.history.size() - 1);
        }
    }

    /**
     * Takes the newest history entry, then pops it unless it is the only one. restoreSelection
     * calls resetSelection on the screen first. With empty history it falls back to the home page.
     */
    public void goBack(boolean restoreSelection) {
        if(this.history.size() > 0) {
            // Pop the last screen from history
            BaseScreen prev = (BaseScreen) this.history.elementAt(this.history.size() - 1);
            this.popScreen();
            // Cleared so the screen being left is not pushed back onto history by the showScreen
            // below.
            this.replaceOnNavigate = false;
            if(restoreSelection) {
                prev.resetSelection();
            }
            this.showScreen(prev, true);
        }
        else {
            // No history, go to home screen
            this.showScreen(GlobalState.homePage, true);
        }
    }

    private void onHistoryChanged() {}

    public void showAlert(String okBtn, String cancelBtn, SelectionListener listener, AlertType type, String msg) {
        this.alertScreen = new AlertScreen();
        this.alertScreen.setOkText(okBtn);
        this.alertScreen.setCancelText(cancelBtn);
        this.alertScreen.setListener(listener);
        this.alertScreen.setAlertType(type);
        this.alertScreen.setDetail(msg);
        this.showScreen(this.alertScreen, false);
        // Set after showScreen, because showScreen clears alertShown when it hides a previous
        // alert.
        this.alertShown = true;
    }

    public void showMessage(String title, Vector lines) {
        this.alertScreen = new AlertScreen();
        this.alertScreen.setAlertType(AlertType.INFO);
        this.alertScreen.setTitle(title);
        this.alertScreen.setItems(lines);
        this.showScreen(this.alertScreen, false);
        this.alertShown = true;
    }

    public void showConfirm(String msg, SelectionListener listener, Vector items) {
        this.alertScreen = new AlertScreen();
        this.alertScreen.setAlertType(AlertType.CONFIRMATION);
        this.alertScreen.setTitle(msg);
        this.alertScreen.setItems(items);
        this.alertScreen.setListener(listener);
        this.showScreen(this.alertScreen, false);
        this.alertShown = true;
    }

    public void refreshScreen() {
        if(this.currentScreen != null) {
            this.showScreen(this.currentScreen, false);
        }
    }

    public void showNetworkResult(HttpRequest request) {
        progressScreen.setRequest(request);
        this.showScreen(progressScreen, false);
        // Set after showScreen, for the same reason as alertShown: showScreen clears this flag
        // when it hides an earlier progress overlay.
        this.hasPendingMessage = true;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    protected void changeSelection(int oldIndex, int newIndex) {
        super.changeSelection(oldIndex, newIndex);
        // Forward to the current screen unless an overlay is showing
        if(this.currentScreen != null && !this.hasPendingMessage && !this.alertShown) {
            this.currentScreen.onSelectionChanged(oldIndex, newIndex);
        }
    }

    public BaseScreen getCurrentScreen() {
        return this.currentScreen;
    }
}
