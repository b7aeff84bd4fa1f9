package t3.eldanex.gui.reschema;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.document.DocumentField;

/**
 * Drag source for target fields; the dragged fields are passed via the panel's pendingFields
 * rather than the transfer data.
 */
class ColumnDragSource extends DragSourceAdapter {
    final ReschemaPanel page;

    ColumnDragSource(ReschemaPanel reschemaPanel) {
        this.page = reschemaPanel;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        List<DocumentField> descriptors = page.selectedTargets();

        // The drag is refused when nothing is selected or any selected field is _id.
        if (!descriptors.isEmpty() && !descriptors.stream().anyMatch(qq -> qq.getName().equals("_id"))) {
            page.pendingFields = descriptors;
        } else {
            // nothing selected or _id field selected
            e.doit = false;
        }
    }

    public void dragSetData(DragSourceEvent e) {
        // provide the data of the requested type.
        if (!TextTransfer.getInstance().isSupportedType(e.dataType)) {
            e.doit = false;
            return;
        }

        // just placeholder, real data will be supplied through descriptor list
        e.data = "_";
    }

    public void dragFinished(DragSourceEvent event) {
        // drop pending descriptors
        page.pendingFields = null;
    }
}
