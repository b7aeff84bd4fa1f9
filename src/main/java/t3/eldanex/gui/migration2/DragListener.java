/*
 * Drives a drag from the owner's unit list: a drag starts only when units are selected, and that
 * selection is kept in owner.auxItems until the drag ends.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class DragListener extends DragSourceAdapter {
    final MigrationMainTab owner;

    DragListener(MigrationMainTab owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        List selected = owner.ctx.getSelectedUnits();
        if(selected.isEmpty()) {
            // With nothing selected, SWT is told not to start the drag.
            event.doit = false;
            return;
        }
        owner.auxItems = selected;
    }

    public void dragSetData(DragSourceEvent event) {
        // Only text transfer gets data; the items themselves travel through auxItems.
        if(TextTransfer.getInstance().isSupportedType(event.dataType))
            event.data = "_"; //$NON-NLS-1$
        else
            event.doit = false;
    }

    public void dragFinished(DragSourceEvent event) {
        owner.auxItems = null;
    }
}
