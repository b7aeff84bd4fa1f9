/*
 * Selection listener that passes the dialog model's owning index definition to the table host's
 * applyChanges on every selection event.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
    final IndexListEditor tableHost;
    final IndexDialogModel editor;

    RefreshSelectionListener(IndexListEditor tableHost, IndexDialogModel editor)
    {
        this.tableHost = tableHost;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        tableHost.applyChanges(editor.getOwner());
    }
}
