/*
 * Handles the answer to a confirm-clear alert for a FavoriteManager's list. On OK it empties the
 * item Vector, saves and refreshes, then shows the home screen if isEmptyOf reports an empty list
 * or the favorites screen otherwise; any other choice only refreshes.
 */
package unnamed;

// 回调：删除所有
final class ClearListListener implements SelectionListener {
    private final FavoriteManager owner;
    
    ClearListListener(final FavoriteManager owner) {
        this.owner = owner;
    }
    
    public void onSelect(final ToggleItem toggleItem) {
        if (AlertScreen.okCommand == toggleItem) {
            FavoriteManager.getItemsOf(this.owner).removeAllElements();
            FavoriteManager.saveItemsOf(this.owner);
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
