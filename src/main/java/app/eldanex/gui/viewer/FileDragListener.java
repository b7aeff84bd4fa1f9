package app.eldanex.gui.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gridfs.GridFsEntry;

/**
 * Drags the names of the selected files as text, one name a line.
 */
class FileDragListener extends DragSourceAdapter
{
    FileDragListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void dragStart(DragSourceEvent event)
    {
        // Nothing to drag without a selected file.
        event.doit = !selectedNames().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event)
    {
        // Only the text type is filled, for example "a.txt\nb.txt" for two files.
        if (TextTransfer.getInstance().isSupportedType(event.dataType))
            event.data = String.join("\n", selectedNames());
    }

    private List<String> selectedNames()
    {
        List<String> names = new ArrayList<>();
        for (TableItem item : panel.tableViewer.getTable().getSelection())
        {
            // Rows without a GridFsEntry are skipped.
            if (item.getData() instanceof GridFsEntry)
                names.add(((GridFsEntry) item.getData()).getName());
        }
        return names;
    }

    final GridFsViewTab panel;
}
