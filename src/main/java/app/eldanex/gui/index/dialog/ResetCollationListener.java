package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Discards unsaved edits by clearing the selection and reloading the list from the model.
 */
class ResetCollationListener extends SelectionAdapter {

    final ToolItem item;

    final IndexDialogModel document;

    final IndexListEditor dialog;

    /**
     * Constructor for ResetCollationListener.
     *
     * @param b IndexListEditor
     * @param i ToolItem
     * @param m IndexDialogModel
     */
    ResetCollationListener(final IndexListEditor b,
            final ToolItem i,
            final IndexDialogModel m) {

        super();
        this.dialog = b;
        this.item = i;
        this.document = m;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {

        dialog.clearSelection();
        // With no selection the item that depends on it must be disabled.
        item.setEnabled(false);

        dialog.loadFromModel(document.getOwner());

        // The combo text is saved because rebuilding its entries would otherwise lose what the
        // user typed.
        String selItem = dialog.fieldCombo.getText();
        dialog.updateFieldCombo();
        dialog.fieldCombo.setText(selItem);
    }
}
