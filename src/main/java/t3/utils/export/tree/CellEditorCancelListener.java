package t3.utils.export.tree;

import org.eclipse.jface.viewers.ICellEditorListener;

/**
 * Lowers the host's scanRequested flag, raised when the mapping editor opened, when editing is
 * cancelled (JFace skips setValue then).
 */
class CellEditorCancelListener implements ICellEditorListener {
    final MappingEditingSupport editor;
    final Object element;

    CellEditorCancelListener(MappingEditingSupport editor, Object element) {
        this.editor = editor;
        this.element = element;
    }

    @Override
    public void applyEditorValue() {
        // The flag is also cleared when a value is applied, so it drops however editing ends.
        editor.host.scanRequested = false;
    }

    @Override
    public void cancelEditor() {
        editor.host.scanRequested = false;
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
    }
}
