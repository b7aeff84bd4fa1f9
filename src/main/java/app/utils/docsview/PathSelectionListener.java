/*
 * On each selection, asks the owning static documents view to run onAdd in field-path display
 * mode.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathSelectionListener extends SelectionAdapter {

    final StaticDocumentsView owner;

    PathSelectionListener(StaticDocumentsView parent) {
        this.owner = parent;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onAdd(ValueDisplayMode.FIELD_PATH);
    }
}
