package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The "Remove weight" button: removes the selected weight row and writes the table back into the
 * model.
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

        dialog.removeSelectedField();
        // With no selection the item that depends on it must be disabled.
        item.setEnabled(false);

        dialog.applyChanges(document.getOwner());

        // The combo text is saved because rebuilding its entries (the removed name comes back as
        // a choice) would otherwise lose what the user typed.
        String selItem = dialog.fieldNameCombo.getText();
        dialog.refreshFieldChoices();
        dialog.fieldNameCombo.setText(selItem);
    }
}
