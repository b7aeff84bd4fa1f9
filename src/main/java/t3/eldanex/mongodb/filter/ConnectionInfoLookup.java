/*
 * Drag source for a sort field row, sending the string produced by the supplier given to
 * DragStringSource. dragStart switches the container into projection mode, highlights the row,
 * clears the drag source and redraws; dragFinished undoes the projection mode and highlight,
 * clears the drag source again and redraws.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ConnectionInfoLookup extends DragStringSource
{
    final SortFieldRow row;

    ConnectionInfoLookup(SortFieldRow row, Supplier supplier)
    {
        super(supplier);
        this.row = row;
    }

    @Override
    public void dragStart(DragSourceEvent event)
    {
        row.container.getCallbacks().setProjection(true);
        event.image = IconRegistry2.getIcon(GuiIcon.DragRule);
        row.container.setHighlight(row);
        // The drag source is cleared rather than set to this row, so during the drag the highlight
        // alone marks the dragged row.
        row.container.setDragSource((UndoMenuListener) null);
        row.container.redraw();
    }

    @Override
    public void dragFinished(DragSourceEvent event)
    {
        // SWT calls dragFinished after both completed and cancelled drags, so projection mode and
        // the highlight are reset either way.
        row.container.getCallbacks().setProjection(false);
        row.container.setHighlight(null);
        row.container.setDragSource((UndoMenuListener) null);
        row.container.redraw();
    }
}
