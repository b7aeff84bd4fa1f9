/*
 * Toggles syntax colouring for whichever result mode is active, whether table, tree or JSON
 * editor. It writes the flipped scheme back to the application properties, saves them, and
 * refreshes the data-type menu items.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.color.ColorScheme;
import app.utils.settings.AppProperties;
import t3.utils.settings.EditorTextSettings;

class ToggleSettingAdapter extends SelectionAdapter {

	final DocumentViewBase owner;
	ToggleSettingAdapter(DocumentViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppProperties appProperties = AppProperties.getInstance();
		if (owner.isTableView()) {
			ColorScheme objColors = AppProperties.getInstance().getTableViewColorDefinitions();
			// The old state is read before the flip, so its negation is the new state that the
			// footer flag receives.
			boolean objColorsActive = objColors.isColorsEnabled();
			objColors.setColorsEnabled(!objColorsActive);
			AppProperties.getInstance().setTableViewColorDefinitions(objColors);
			// In table mode, footers follow the colour setting: turning colours on shows the
			// footers.
			owner.resultsView.getTableView().setShowFooters(!objColorsActive);
			owner.resultsView.getTableView().refreshView();
		} else if (owner.isTreeView()) {
			ColorScheme objColors = AppProperties.getInstance().getTreeViewColorDefinitions();
			boolean objColorsActive = objColors.isColorsEnabled();
			objColors.setColorsEnabled(!objColorsActive);
			AppProperties.getInstance().setTreeViewColorDefinitions(objColors);
			owner.resultsView.getTreeView().setValueStyled(!objColorsActive);
			owner.resultsView.getTreeView().refreshView();
		} else if (owner.isJsonView()) {
			// JSON mode writes the scheme to both the app properties and the editor text settings
			// so the two agree, and refreshes no view here.
			EditorTextSettings settings = EditorTextSettings.getInstance();
			ColorScheme colors = settings.getEditorColorDefinitions();
			colors.setColorsEnabled(!colors.isColorsEnabled());
			AppProperties.getInstance().setEditorColorDefinitions(colors);
			settings.setEditorColorDefinitions(colors);
		}
		// Properties are saved in every case, even when none of the three modes matched.
		appProperties.saveProperties();
		owner.updateDataTypeMenuItems();
	}
}
