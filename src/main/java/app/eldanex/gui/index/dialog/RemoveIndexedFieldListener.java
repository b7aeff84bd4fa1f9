/*
 * On selection, removes the panel's selected field, disables the remove button, notifies the
 * model, and then rebuilds the field combo while keeping the text that was in it.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveIndexedFieldListener extends SelectionAdapter
{
    final IndexDialogModel editor;
    final IndexedFieldsPanel panel;

    RemoveIndexedFieldListener(IndexedFieldsPanel panel, IndexDialogModel editor)
    {
        this.panel = panel;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.removeSelectedField();

        // The selected row is gone after removal, so the button is disabled without asking the
        // panel for a selection.
        panel.removeItem.setEnabled(false);
        editor.notifyInfoChanged();

        // Saved before updateFieldCombo and written back after it, so the combo text survives the
        // rebuild.
        String name = panel.fieldCombo.getText();
        panel.updateFieldCombo();
        panel.fieldCombo.setText(name);
    }
}
