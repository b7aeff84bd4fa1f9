package app.utils.docsview;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;

/**
 * Drag source for the document tree that refuses to start a drag while the shared ViewHandler reports
 * busy.
 */
class TreeDragListener extends DragStringSource {

    final ViewHandler dragGate;
    final DocumentTreeView treeController;

    /** Set when the last drag was refused because the gate was busy. */
    private boolean dragIgnored;

    TreeDragListener(DocumentTreeView treeController, Supplier supplier, ViewHandler dragGate) {

        super(supplier);
        this.treeController = treeController;
        this.dragGate = dragGate;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // A null event leaves dragIgnored at whatever the previous drag set it to.
        if (null != event) {
            if (!dragGate.isBusy()) {
                this.dragGate.onStart();
                dragIgnored = false;
            } else {
                dragIgnored = true;
            }
        }
    }


    @Override
    public void dragFinished(DragSourceEvent event) {

        // Only a drag this listener actually started, and that ended with no drop, calls back into
        // the gate.
        if (event.detail == DND.DROP_NONE && !dragIgnored) {
            this.dragGate.onStart();
        }
    }

}
