/*
 * Drag source for table text that calls the view actions' onStart when a drag begins unless the
 * actions are already busy, and calls it again when the drag ends with no drop.
 */
package app.utils.docsview.tableview;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragStringSource;

class TableDragListener extends DragStringSource {

    final DocsTableView owner;
    /**
     * Records whether the actions were already busy at drag start; if so, a finish without a drop
     * leaves them alone.
     */
    private boolean wasActive = false;

    TableDragListener(DocsTableView docsView, Supplier<?> gridViewLabelProvider) {
        super(gridViewLabelProvider);
        this.owner = docsView;
    }

    @Override
    public void dragStart(DragSourceEvent e) {
        if (e == null) {
            return;
        }

        if (owner.actions.isBusy()) {
            wasActive = true;
        } else {
            owner.actions.onStart();
            wasActive = false;
        }
    }

    public void dragFinished(DragSourceEvent e) {
        boolean nothingDropped = e.detail == DND.DROP_NONE;
        if (nothingDropped && !wasActive) {
            owner.actions.onStart();
        }
    }
}
