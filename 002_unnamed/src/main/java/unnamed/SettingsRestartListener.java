/*
 * Navigates back only when the selected item is AlertScreen's OK command; any other item does
 * nothing.
 */
package unnamed;

class SettingsRestartListener implements SelectionListener {
	private final SettingsScreen owner;

	SettingsRestartListener(SettingsScreen owner) {
		this.owner = owner;
	}

	public void onSelect(ToggleItem item) {

		if (AlertScreen.okCommand == item) {
			GlobalState.navigator.goBack(false);
		}
	}
}
