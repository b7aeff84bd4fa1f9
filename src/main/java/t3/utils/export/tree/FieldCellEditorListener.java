package t3.utils.export.tree;

import com.google.api.client.util.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

    /**
     * Registered by FieldEditingSupport.getCellEditor, which sets scanRequested to true. JFace skips
     * setValue on cancel, so cancelEditor must reset the flag.
     */
    class FieldCellEditorListener implements ICellEditorListener {
        @Override
        public void applyEditorValue() {

        }

        FieldEditingSupport editor;
        Object element;

        FieldCellEditorListener(FieldEditingSupport editor, Object element) {
            this.editor = editor;
            this.element = element;
        }

        @Override
        public void cancelEditor() {
            CsvFieldEntry entry = (CsvFieldEntry) element;
            // A blank name means the row was just inserted and never named, so it is removed.
            if (Strings.isNullOrEmpty(entry.getFieldName())) { // is cancelling for the first time, inserting new entry
                ((CsvFieldEntry) element).removeFromParent();
            }
            else { //  we cancel after double clicking to edit the name textbox
                // A named entry has its name put back into the schema as an UNKNOWN-typed field.
                editor.model.currentDocument.addChild(new DocumentField(entry.getFieldName(), FieldType.UNKNOWN));
            }

            // Rebuild from the root first, then refresh and notify, so the viewer matches the
            // model.
            editor.model.onRootChanged(editor.model.rootNode);
            editor.treeViewer.refresh();

            editor.model.onSelectionChanged.accept(editor.model.rootNode);

            // Reset the editing flag before refreshToolbar so the controls see editing as
            // finished.
            editor.model.scanRequested = false;
            editor.model.refreshToolbar();
        }

        @Override
        public void editorValueChanged(boolean oldValidState, boolean newValidState) {

        }
    }
