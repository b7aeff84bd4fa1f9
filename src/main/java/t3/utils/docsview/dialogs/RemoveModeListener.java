package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the current-query editor and the options panel only in the remove-from-matching-query mode, then
 * lays out again so the hidden panel's space is given back.
 */
class RemoveModeListener extends SelectionAdapter {
    final Composite optionsPanel;
    final Composite layoutPanel;
    final ScopeDialog dialog;

    RemoveModeListener(ScopeDialog dialog,
            Composite optionsPanel,
            Composite layoutPanel) {
        this.dialog = dialog;
        this.optionsPanel = optionsPanel;
        this.layoutPanel = layoutPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean mfq = dialog.optionCombo.getSelectionIndex()
                == RemoveMode.REMOVE_FROM_DOCS_MATCHING_QUERY.getIndex();
        dialog.editor.setVisible(mfq);
        optionsPanel.setVisible(mfq);
        layoutPanel.layout(true);
    }

}
