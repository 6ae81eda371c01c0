/*
 * Handles the answer to a replace alert. On OK the old RouteRecord is removed from the owner's
 * Vector and the new one is appended at its end. The list is then saved and the new item is passed
 * to addItemOf; any other choice only refreshes the screen.
 */
package unnamed;

// 回调：替换当前复选项
final class ItemReplaceListener implements SelectionListener {
    private final RouteRecord oldItem;
    private final RouteRecord newItem;
    private final FavoriteManager owner;
    
    ItemReplaceListener(final FavoriteManager owner, final RouteRecord oldItem, final RouteRecord newItem) {
        this.owner = owner;
        this.oldItem = oldItem;
        this.newItem = newItem;
    }
    
    public void onSelect(final ToggleItem toggleItem) {
        if (AlertScreen.okCommand == toggleItem) {
            FavoriteManager.getItemsOf(this.owner).removeElement(this.oldItem);
            FavoriteManager.getItemsOf(this.owner).addElement(this.newItem);
            FavoriteManager.saveItemsOf(this.owner);
            FavoriteManager.addItemOf(this.owner, this.newItem);
        }
        else {
            AppState.navigator.refreshScreen();
        }
    }
}
