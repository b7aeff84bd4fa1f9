/*
 * Handles clicks on the sparse checkbox of IndexOptionsPanel and keeps sparse and partial indexes
 * mutually exclusive. Turning sparse on while the partial checkbox is checked unchecks sparse
 * again and shows a warning, without touching the model. Otherwise the checkbox state is copied
 * into the index model and the panel is notified.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.MessageDialogs;

class SparseOptionListener extends SelectionAdapter {
    final Composite parent;
    final IndexOptionsPanel optionsPanel;

    SparseOptionListener(final IndexOptionsPanel indexOptionsPanel, final Composite parent) {
        this.optionsPanel = indexOptionsPanel;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (optionsPanel.sparseButton.getSelection() && optionsPanel.partialFilterPanel.getPartialCheckbox().getSelection()) {
            optionsPanel.sparseButton.setSelection(false);
            MessageDialogs.showWarning(parent.getShell(), "Sparse Index",
                    "You also have the \"partial index\" option selected.\n\nPlease note that you cannot combine sparse and partial indexes.");
        } else {
            // Unchecking sparse always reaches this branch, even while partial is selected.
            optionsPanel.indexModel.setSparse(optionsPanel.sparseButton.getSelection());
            optionsPanel.notifyModified();
        }
    }
}
