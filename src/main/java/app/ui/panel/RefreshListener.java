/*
 * Refreshes the owning path bar on both selection and change events from the explorer.
 */
package app.ui.panel;

class RefreshListener implements ExplorerListener {

	final SelectionPathBar owner;

	RefreshListener(SelectionPathBar owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect() {
		owner.refresh();
	}

	@Override
	public void onChange() {
		owner.refresh();
	}
}
