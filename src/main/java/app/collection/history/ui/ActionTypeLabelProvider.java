/*
 * Turns a table row's action type into column text: Delete and Update get their own labels, and
 * any other action type falls back to "Not Defined".
 */
package app.collection.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides a human-readable label for an action type.
 *
 */
class ActionTypeLabelProvider extends ColumnLabelProvider {

    /**
     * The owning tab.
     */
    final CollectionHistoryTab panel;

    ActionTypeLabelProvider(CollectionHistoryTab panel) {
        super();
        this.panel = panel;
    }

    /**
     * @see ColumnLabelProvider#getText(Object)
     */
    @Override
    public String getText(final Object element) {

        // The cast expects the viewer's elements to be ConflictRow instances; any other element
        // throws ClassCastException.
        final ConflictRow row = (ConflictRow) element;

        String operationType = "Not Defined";

        switch (row.document.getActionType()) {
            case Delete: operationType = "Delete";
            break;
            case Update: operationType = "Update";
        }

        return operationType;

    }

}
