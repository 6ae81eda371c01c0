/*
 * Handles the answer to a delete-history confirmation. On the OK command it removes the bound
 * record, refreshes the screen, then goes home if no history is left or back to the history view
 * otherwise; any other command only refreshes.
 */
package unnamed;

final class HistoryDeleteListener implements SelectionListener {

    private final RouteRecord item;
    private final HistoryManager history;

    HistoryDeleteListener(final HistoryManager history, final RouteRecord item) {
        this.history = history;
        this.item = item;
    }

    public void onSelect(final ToggleItem c) {
        if (AlertScreen.okCommand == c) {
            history.removeEntry(item);
            AppState.navigator.refreshScreen();
            if (history.isEmpty()) {
                ScriptEngine.getInstance().goHome();
            } else {
                ScriptEngine.getInstance().historyDest();
            }
        } else {
            // cancel
            AppState.navigator.refreshScreen();
        }
    }
}
