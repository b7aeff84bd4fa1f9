/*
 * Reorders the rows of the indexed fields table by drag and drop, then writes the new order into
 * the dialog model. drop records which field was hit and where, before the inherited drop calls
 * performDrop with the text from FieldDragSource. performDrop turns that text back into a row
 * index, finds the dragged and target fields by name, and moves one next to the other. It then
 * resets the viewer input and updates the owner definition.
 */
package app.eldanex.gui.index.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

import app.utils.FieldListOps;
import app.utils.document.DocumentField;

class FieldDropAdapter extends ViewerDropAdapter {

    /**
     * Field under the cursor at the last drop that landed on a DocumentField; performDrop rejects
     * the drop while this is null.
     */
    private DocumentField dropTarget = null;

    /**
     * One of the ViewerDropAdapter location constants, filled in by drop.
     */
    private int dropLocation = -1;

    final IndexDialogModel document;

    final IndexedFieldsPanel owner;

    /**
     * Constructor for FieldDropAdapter.
     *
     * @param p IndexedFieldsPanel
     * @param v Viewer
     * @param m IndexDialogModel
     */
    FieldDropAdapter(final IndexedFieldsPanel p,
            final Viewer v,
            final IndexDialogModel m) {

        super(v);
        this.owner = p;
        this.document = m;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.jface.viewers.ViewerDropAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void drop(final DropTargetEvent event) {
        // These must be captured here because performDrop receives only the dropped data, not the
        // event.
        Object obj = determineTarget(event);

        if (obj instanceof DocumentField) {
            DocumentField f = (DocumentField) obj;
            dropLocation = determineLocation(event);
            this.dropTarget = f;
        }

        // The inherited drop calls performDrop, so both fields above are already set when it runs.
        super.drop(event);
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.Object)
     */
    @Override
    public boolean performDrop(final Object arg0) {

        // Non-text data is rejected, as is a drop that never hit a field row.
        if (dropTarget == null || !(arg0 instanceof String)) {
            return false;
        }

        String data = (String) arg0;
        if (dropLocation == 4) {
            // Drops that are not on an item are not allowed.
            return false;
        }

        // Only text produced by FieldDragSource is accepted; other dragged text, or a prefix
        // followed by a non-number, makes the drop fail.
        if (!data.startsWith("$3T_shuffle$")) {
            return false;
        }

        int dragIndex;
        try {
            dragIndex = Integer.parseInt(
                    data.substring("$3T_shuffle$".length()));
        } catch (NumberFormatException nfe) {
            return false;
        }

        // The list is rebuilt from the table items, so it follows the current on-screen order
        // rather than the model.
        List<DocumentField> fields = new ArrayList<>();
        for (TableItem ti : owner.fieldTable.getItems()) {
            fields.add((DocumentField) ti.getData());
        }

        TableItem dragItem = owner.fieldTable.getItem(dragIndex);

        // Fields are matched by the text in the first column; with duplicate names the first match
        // in table order is used.
        Optional<DocumentField> search = fields.stream()
                .filter(f -> dragItem.getText(0).equals(f.getName()))
                .findFirst();

        DocumentField dragField = null;
        if (search.isPresent()) {
            dragField = search.get();
        }

        DocumentField dropField = null;
        search = fields.stream()
                .filter(f -> dropTarget.getName().equals(f.getName()))
                .findFirst();
        if (search.isPresent()) {
            dropField = search.get();
        }

        // If either name has no matching row, nothing is moved or written to the model.
        if (null == dragField || null == dropField) {
            return false;
        }

        // In ViewerDropAdapter, 3 means directly on the item and 2 means after it; both place the
        // dragged field after the target.
        if (dropLocation == 3 || dropLocation == 2) {
            // Put the dragged item immediately after the drop target 
            FieldListOps.moveAfter(fields, dragField, dropField);

        } else if (dropLocation == 1) {
            // Put the dragged item before the drop target 
            FieldListOps.moveBefore(fields, dragField, dropField);
        }

        // The reordered list becomes the new viewer input, so the table shows the moved row before
        // the model is updated.
        owner.fieldViewer.setInput(fields);
        owner.fieldViewer.refresh();

        // Writes the new field order into the index definition owned by the dialog model.
        owner.updateModel(document.getOwner());

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object,
     * int, org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public boolean validateDrop(final Object target,
            final int operation,
            final TransferData transferType) {
        // Drops over empty table space have no target and are refused here, before performDrop
        // runs.
        return (target != null);
    }

}
