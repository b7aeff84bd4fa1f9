/*
 * Lets a table cell choose an index type from a read-only combo box. The constructor filters a
 * fixed candidate list down to the types that IndexType reports as available for the given
 * ServerVersion. The combo items, the selection position read for a field and the position
 * returned on commit are all indexes into that same filtered array. On commit, onUpdate receives
 * the field and the chosen type's description.
 */
package t3.eldanex.gui.editors;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.eldanex.gui.index.util.IndexType;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;

public class IndexTypeEditingSupport extends EditingSupport {

    /**
     * Fixed candidate order; the available types appear in the combo in this order.
     */
    private static final IndexType[] INDEX_TYPES = new IndexType[] {
        IndexType.ASCENDING, IndexType.DESCENDING, IndexType.HASHED, IndexType.TEXT,
        IndexType.SPHERE_2D, IndexType.D2, IndexType.GEOHAYSTACK };

    private final TableViewer viewer;
    private final BiConsumer onUpdate;
    private final ServerVersion serverVersion;
    /**
     * Starts empty and is filled by refreshChoices during construction. It changes only when
     * refreshChoices runs again.
     */
    private IndexType[] availableTypes = new IndexType[0];

    public IndexTypeEditingSupport(TableViewer viewer,
            BiConsumer onUpdate, ServerVersion version) {
        super(viewer);
        this.viewer = viewer;
        this.serverVersion = version;
        this.onUpdate = onUpdate;
        refreshChoices();
    }

    public void refreshChoices() {
        this.availableTypes = Arrays.stream(INDEX_TYPES)
                .filter(t -> t.isAvailableInCurrentVersion(serverVersion))
                .toArray(IndexType[]::new);
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        // Builds a new editor on each call from the descriptions of availableTypes, so combo item
        // i corresponds to availableTypes[i].
        ComboBoxCellEditor editor = new ComboBoxCellEditor(viewer.getTable(),
                Arrays.stream(availableTypes)
                .map(IndexType::getDescription)
                .toArray(String[]::new), SWT.DROP_DOWN | SWT.READ_ONLY);
        return editor; 
    }

    @Override
    protected boolean canEdit(final Object element) {
        return true;
    }

    @Override
    protected Object getValue(final Object element) {
        // Returns the combo position of the field's current value. A non-field element selects
        // position 0, the first available type.
        if (element instanceof DocumentField) {
            final DocumentField field = (DocumentField) element;
            return indexOfValue(field.getValue());
        } else
            return 0;
    }

    /**
     * Compares each type's getValue with the field value using equals. If nothing matches, the
     * result is 0, so the editor opens on the first type.
     */
    private int indexOfValue(Object value) {
        for (int i = 0; i < availableTypes.length; i++) {
            if (availableTypes[i].getValue().equals(value))
                return i;
        }
        return 0;
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        if (element instanceof DocumentField) {
            final DocumentField field = (DocumentField) element;
            if (value instanceof Integer) {
                final Integer intValue = (Integer) value;
                // Maps the chosen position back through availableTypes; onUpdate receives the
                // description, not the type's value.
                onUpdate.accept(field, availableTypes[(int) intValue].getDescription());
                // Refreshes the row so that its label reflects the update.
                viewer.update(element, null);
            }          
        }
    }

}
