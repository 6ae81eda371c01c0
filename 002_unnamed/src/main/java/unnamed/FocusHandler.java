package unnamed;

class FocusHandler implements SelectionListener {
	private final SettingsScreen owner;

	FocusHandler(SettingsScreen owner) {
		this.owner = owner;
	}

	public void onSelect(ToggleItem item) {

		if (AlertScreen.okCommand == item) {
			GlobalState.navigator.goBack(false);
		}
	}
}
