/*
 * Drag side of reordering stages in a table. It sends the selected row's index as text, and holds
 * the owner's suppressDrop flag true from drag start until the drag finishes; DropHandler requires
 * that flag before it accepts a drop.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Table;

class RowDragSource extends DragSourceAdapter {

    final PipelineEditor owner;
    final Table table;

    RowDragSource(PipelineEditor owner, Table table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        int index = table.indexOf(table.getSelection()[0]);
        // A selection not found in the table gives -1, which cancels the drag by setting doit to
        // false.
        if (Integer.valueOf(index).intValue() == -1) {
            event.doit = false;
            return;
        } else {
        // Marks a drag from this table as active so that drops are accepted
            owner.suppressDrop = true;
        }
        table.setFocus();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        int index = table.indexOf(table.getSelection()[0]);
        // Sent as a decimal string, so row 3 becomes "3", which DropHandler.performDrop parses
        // back.
        event.data = Integer.valueOf(index).toString();
    }

    @Override
    public void dragFinished(DragSourceEvent de) {
        owner.suppressDrop = false;
    }
}
