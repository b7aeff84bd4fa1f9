/*
 * Opens the preferences dialog on the settings page that matches the view's current display mode
 * whenever its widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;

class ColorSchemeSelectionListener extends SelectionAdapter {

    final DocumentViewBase view;

    ColorSchemeSelectionListener(DocumentViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        SettingsCategory2 selectedCategory;
        // Modes are tested in the order tree, table, JSON. If none holds, the general COLORS page
        // opens instead.
        if (view.isTreeView()) {
            selectedCategory = SettingsCategory2.TREE_VIEW;
        } else if (view.isTableView()) {
            selectedCategory = SettingsCategory2.TABLE_VIEW;
        } else if (view.isJsonView()) {
            selectedCategory = SettingsCategory2.JSON_VIEW_EDITORS;
        } else {
            selectedCategory = SettingsCategory2.COLORS;
        }
        // The view's shell is passed as the dialog's parent.
        DialogLauncher.showPreferences(view.getShell(), selectedCategory);
    }
}
