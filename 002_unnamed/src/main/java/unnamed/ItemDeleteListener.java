/*
 * Handles the answer to a delete alert. On OK it removes the RouteRecord given at construction
 * through removeItemOf and refreshes, then shows the home screen if isEmptyOf reports an empty
 * list or the favorites screen otherwise; any other choice only refreshes.
 */
package unnamed;

// 回调：删除当前复选项
final class ItemDeleteListener implements SelectionListener {
    private final RouteRecord item;
    private final FavoriteManager owner;
    
    ItemDeleteListener(final FavoriteManager owner, final RouteRecord item) {
        this.owner = owner;
        this.item = item;
    }
    
    public void onSelect(final ToggleItem toggleItem) {
        if (AlertScreen.okCommand == toggleItem) {
            FavoriteManager.removeItemOf(this.owner, this.item);
            AppState.navigator.refreshScreen();
            if (FavoriteManager.isEmptyOf(this.owner)) {
                ScriptEngine.getInstance().goHome();
            }
            else {
                ScriptEngine.getInstance().favorite();
            }
        }
        else {
            AppState.navigator.refreshScreen();
        }
    }
}
