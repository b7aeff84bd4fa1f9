/*
 * Supplies drag data for a row of the indexed fields table, encoding the selected row index as
 * text.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class FieldDragSource extends DragSourceAdapter {

    final IndexedFieldsPanel owner;

    /**
     * Constructor for FieldDragSource.
     *
     * @param p IndexedFieldsPanel
     */
    FieldDragSource(final IndexedFieldsPanel p) {
        super();
        this.owner = p;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.swt.dnd.DragSourceAdapter#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
     */
    @Override
    public void dragSetData(final DragSourceEvent event) {

        // The payload is the fixed prefix followed by the selected row index; for example, row 2
        // gives the prefix then "2". FieldDropAdapter checks that prefix and parses the number
        // back.
        String data = "$3T_shuffle$"
                + String.valueOf(owner.fieldTable.getSelectionIndex());

        // Data is only filled in when the drop side asks for plain text.
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = data;
        }
    }

}
