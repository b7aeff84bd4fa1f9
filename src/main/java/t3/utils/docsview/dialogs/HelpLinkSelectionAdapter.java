/*
 * When the help link is clicked, shows a popup beside the link with the help text of the selected
 * scope option, taken from the option's second slot. With no valid selection, the popup shows an
 * empty string.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.CollectionStats;
import app.utils.gui.FormLayouts;

class HelpLinkSelectionAdapter extends SelectionAdapter {
    final FieldDialogBase dialog;
    HelpLinkSelectionAdapter(FieldDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String tooltip = "";
        int index = dialog.scopeCombo.getSelectionIndex();
        if ((index >= 0) && (index < dialog.scopeOptions.size())) {
            tooltip = (String) ((CollectionStats) dialog.scopeOptions.get(index)).second;
        }

        Shell s = FormLayouts.createPopupNearControl(dialog.getShell(), tooltip, 200, 100, dialog.helpLink);
        s.setVisible(true);
        s.setFocus();
    }
}
