package t3.utils.export.tree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

    /**
     * Only cancel needs cleanup here. Apply and validity changes need nothing.
     */
    class TypeCellEditorListener implements ICellEditorListener {
        @Override
        public void applyEditorValue() {

        }

        FieldNameEditingSupport editor;
        Object element;

        TypeCellEditorListener(FieldNameEditingSupport editor, Object element) {
            this.editor = editor;
            this.element = element;
        }

        @Override
        public void cancelEditor() {
            SqlFieldEntry entry = (SqlFieldEntry) element;
            // An entry with no name yet is a freshly inserted row and is dropped. A named entry
            // has its name put back into the schema as an UNKNOWN-typed field.
            if (Strings.isNullOrEmpty(((SqlFieldEntry) element).getFieldName())) { // is cancelling for the first time, inserting new entry
                ((SqlFieldEntry) element).removeFromParent();
            }
            else { //  we cancel after double clicking to edit the name textbox
                editor.host.currentDocument.addChild(new DocumentField(entry.getFieldName(), FieldType.UNKNOWN));
            }

            // Rebuild from the root first, then refresh and notify, so the viewer shows the
            // removal or the re-added field.
            editor.host.onRootChanged(editor.host.rootNode);
            editor.treeViewer.refresh();

            editor.host.onSelectionChanged.accept(editor.host.rootNode);

            // Reset the editing flag before refreshToolbar so the controls see editing as
            // finished.
            editor.host.scanRequested = false;
            editor.host.refreshToolbar();
        }

        @Override
        public void editorValueChanged(boolean oldValidState, boolean newValidState) {

        }
    }
