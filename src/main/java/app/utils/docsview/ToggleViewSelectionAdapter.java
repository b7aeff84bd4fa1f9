package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

/**
 * Toggles the data type icons of whichever of the tree or table view is active and saves the
 * setting; the views repaint when the settings are saved.
 */
class ToggleViewSelectionAdapter extends SelectionAdapter {
	final DocumentViewBase owner;

	ToggleViewSelectionAdapter(DocumentViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppProperties appProperties = AppProperties.getInstance();
		// The table view is checked first. With neither view active, the unchanged settings are
		// still saved.
		if (owner.isTableView()) {
			appProperties.setShowTypeIconsTableView(!appProperties.isShowTypeIconsTableView());
		} else if (owner.isTreeView()) {
			appProperties.setShowTypeIconsTreeView(!appProperties.isShowTypeIconsTreeView());
		}
		appProperties.saveProperties();
		// The menu items are updated after the save so that they show the stored value.
		owner.updateDataTypeMenuItems();
	}
}
