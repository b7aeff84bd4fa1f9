/*
 * Starts a drag of the model's selected export units and keeps them in the shared context's
 * pendingUnits until the drag finishes. Only the text transfer type is served, and its payload is
 * a fixed placeholder string, so the units themselves travel only through the context field.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class MappingDragSourceListener extends DragSourceAdapter {

    final ExportContext owner;

    MappingDragSourceListener(ExportContext migrationMapping) {
        this.owner = migrationMapping;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        List units = owner.model.getSelectedUnits();
        // An empty selection cancels the drag before pendingUnits is touched.
        if (units.isEmpty()) {
            event.doit = false;
            return;
        }
        owner.pendingUnits = units;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.doit = false;
            return;
        }
        event.data = "_";
    }
    
    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared whether the drop succeeded or not.
        owner.pendingUnits = null;
    }
}
