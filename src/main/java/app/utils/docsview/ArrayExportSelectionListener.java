package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tells the owning view of a change when the control is selected.
 */
class ArrayExportSelectionListener extends SelectionAdapter {

    final DocumentsView owner;

    ArrayExportSelectionListener(DocumentsView v) {
        super();
        this.owner = v;
    }

    /**
     * The event's details are not used; any selection of the control is reported to the owner as a
     * change.
     */
    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.onChange();
    }
}
