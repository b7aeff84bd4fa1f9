/*
 * Editing support for the name column of the indexed fields table that pushes each committed edit
 * into the dialog model.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.jface.viewers.TableViewer;

import t3.eldanex.gui.editors.NameEditingSupport;

class TableCollationEditor extends NameEditingSupport {

    final IndexDialogModel document;

    final IndexedFieldsPanel owner;

    /**
     * Constructor for TableCollationEditor.
     *
     * @param p IndexedFieldsPanel
     * @param v TableViewer
     * @param m IndexDialogModel
     */
    TableCollationEditor(final IndexedFieldsPanel p,
            final TableViewer v,
            final IndexDialogModel m) {

        super(v);
        this.owner = p;
        this.document = m;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    protected void setValue(Object element, Object value) {

        // The inherited setValue stores the new name first, so updateModel reads the edited value
        // when it copies the table into the owner definition.
        super.setValue(element, value);
        owner.updateModel(document.getOwner());
    }
}
