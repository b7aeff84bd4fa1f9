/*
 * Context-menu handler that calls renameFile, starting an in-place edit of the single selected
 * file's name cell.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFileListener extends SelectionAdapter
{
    RenameFileListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.renameFile();
    }

    final GridFsViewTab panel;
}
