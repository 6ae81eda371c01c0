package unnamed;

// 回调：确认保存当前位置
final class ConfirmSaveListener implements SelectionListener {
    private final LocationInfo listItem;
    private final FavoriteManager owner;
    
    ConfirmSaveListener(final FavoriteManager owner, final LocationInfo listItem) {
        this.owner = owner;
        this.listItem = listItem;
    }
    
    public void onSelect(final ToggleItem toggleItem) {
        if (AlertScreen.okCommand == toggleItem) {
            FavoriteManager.clearTopOf(this.owner);
            this.listItem.setReady(true);
            FavoriteManager.moveTopOf(this.owner, FavoriteManager.getItemsOf(this.owner));
            FavoriteManager.saveItemsOf(this.owner);
            AppState.navState.activate();
            ScriptEngine.getInstance().favorite();
        }
        else {
            AppState.navState.deactivate();
        }
    }
}
