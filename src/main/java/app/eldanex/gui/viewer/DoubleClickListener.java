package app.eldanex.gui.viewer;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter
{
    DoubleClickListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    /**
     * Check where this event originated.
     * If it was the Metadata column, then defer to
     * {@link GridFsViewTab#editMetadata()}.
     * Otherwise, we are viewing the file.
     */
    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        // Column 4 of the focused cell opens the metadata editor; no focused cell or any other
        // column views the file.
        ViewerCell cell = panel.tableViewer.getColumnViewerEditor().getFocusCell();
        if ((cell != null) && (cell.getColumnIndex() == 4))
            panel.editMetadata();
        else panel.viewFile();
    }

    final GridFsViewTab panel;
}
