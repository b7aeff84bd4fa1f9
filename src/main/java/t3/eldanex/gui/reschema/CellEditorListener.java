/*
 * Handles edits in a field-name cell editor for one row element. Any value change marks the edit
 * dirty, and applying a dirty edit runs the page's change callback. Cancelling removes a
 * still-unnamed field from its parent and from the viewer, then unlocks the page and updates its
 * source buttons.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.ObjectField;

class CellEditorListener implements ICellEditorListener {
    boolean dirty;
    final Object element;
    final FieldNameEditingSupport host;

    CellEditorListener(FieldNameEditingSupport host, Object element) {
        this.host = host;
        this.element = element;
        this.dirty = false;
    }

    @Override
    public void applyEditorValue() {
        // Applying an unchanged edit does not run the callback, so opening and closing the editor
        // without typing reports nothing.
        if (dirty) {
            host.page.onChange.run();
        }
    }

    @Override
    public void cancelEditor() {
        final ObjectField field = (ObjectField) element;
        // A null or empty name means the field was never named, so cancelling discards it entirely
        // instead of leaving a blank row.
        if (Strings.isNullOrEmpty(field.getName())) {
            final ObjectField root = (ObjectField) field.getParentField();
            root.removeChild(field);
            host.page.sourceViewer.remove(element);
        }
        host.page.locked = false;
        host.page.updateSourceButtons();
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        dirty = true;
    }
}
