/*
 * Handles the answer to a make-top alert. On OK it calls clearTopOf, marks the chosen RouteRecord
 * as top and calls moveTopOf on the owner's list, in that order. It then saves, refreshes and
 * shows the favorites screen; any other choice only refreshes.
 */
package unnamed;

// 回调：确认保存当前位置
final class SetTopListener implements SelectionListener {
    private final RouteRecord listItem;
    private final FavoriteManager owner;
    
    SetTopListener(final FavoriteManager owner, final RouteRecord listItem) {
        this.owner = owner;
        this.listItem = listItem;
    }
    
    public void onSelect(final ToggleItem toggleItem) {
        if (AlertScreen.okCommand == toggleItem) {
            FavoriteManager.clearTopOf(this.owner);
            this.listItem.setTop(true);
            FavoriteManager.moveTopOf(this.owner, FavoriteManager.getItemsOf(this.owner));
            FavoriteManager.saveItemsOf(this.owner);
            AppState.navigator.refreshScreen();
            ScriptEngine.getInstance().favorite();
        }
        else {
            AppState.navigator.refreshScreen();
        }
    }
}
