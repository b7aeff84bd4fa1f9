/*
 * Shows the collection import tab's preview when the user double-clicks the control this listener
 * is attached to.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter
{
    final CollectionImportTab panel;

    EditDoubleClickListener(CollectionImportTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        panel.showPreview();
    }

}
