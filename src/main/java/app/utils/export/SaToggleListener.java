package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the state of the owner's applyAllButton into its applyToAll flag on every selection event.
 */
class SaToggleListener extends SelectionAdapter {
    
    final NameInputPanel exportDialog;
    
    SaToggleListener(final NameInputPanel exportDialog2) {
        exportDialog = exportDialog2;

    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if(exportDialog.applyAllButton.getSelection()) {
            exportDialog.applyToAll = true;
        } else {
            exportDialog.applyToAll = false;
        }
    }
};
