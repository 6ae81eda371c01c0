package unnamed;

// 回调：确认保存当前位置
final class ConfirmSaveListener implements SelectionListener {
    private final RouteRecord listItem;
    private final FavoriteManager owner;
    
    ConfirmSaveListener(final FavoriteManager owner, final RouteRecord listItem) {
        this.owner = owner;
        this.listItem = listItem;
    }
    
    public void onSelect(final ToggleItem toggleItem) {
        if (AlertScreen.okCommand == toggleItem) {
            FavoriteManager.clearTopOf(this.owner);
            this.listItem.setReady(true);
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
