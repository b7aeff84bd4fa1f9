package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected value of the static documents view (onAdd with ValueDisplayMode.VALUE).
 */
class StaticViewCopyValueListener extends SelectionAdapter {

    final StaticDocumentsView owner;

    StaticViewCopyValueListener(StaticDocumentsView aview) {
        this.owner = aview;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        // The mode is fixed to VALUE; the event detail is not read.
        this.owner.onAdd(ValueDisplayMode.VALUE);

    }
}
