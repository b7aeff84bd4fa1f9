/*
 * Selection listener that, unless the dialog model is read-only, enables the panel's remove button
 * exactly when the indexed-fields panel reports a selected item.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyButtonEnabler extends SelectionAdapter
{
    final IndexDialogModel editor;
    final IndexedFieldsPanel panel;

    ApplyButtonEnabler(IndexedFieldsPanel panel, IndexDialogModel editor)
    {
        this.panel = panel;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if(!editor.isReadOnly())
        {
            // A null selection disables the button, so clearing the table selection also turns
            // remove off.
            panel.removeItem.setEnabled(null != panel.getSelectedItem());
        }
    }
}
