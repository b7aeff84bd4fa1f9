/*
 * Supplies per-element cell editors for a column. Every method has a default, so an implementation
 * that overrides nothing yields no editor, refuses all edits and drops any value given.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface to provide cell editors.
 */
public interface CellEditorProvider {

    default CellEditor createEditor(Object element, Composite table) {
        return null;
    }

    default boolean canEdit(Object element) {
        return false;
    }

    default Object getValue(Object element) {
        return null;
    }

    default void setValue(Object element, Object value) {

    }
}
