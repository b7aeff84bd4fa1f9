/*
 * Hides the JSON import tab's preview when the user double-clicks the control this listener is
 * attached to.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ReloadDoubleClickListener extends MouseAdapter
{
    final JsonImportTab dialog;

    ReloadDoubleClickListener(JsonImportTab dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        dialog.hidePreview();
    }

}
