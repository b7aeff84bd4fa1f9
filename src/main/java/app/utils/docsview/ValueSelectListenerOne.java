package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the documents view to showing plain values.
 */
class ValueSelectListenerOne extends SelectionAdapter {

    final StaticDocumentsView owner;

    ValueSelectListenerOne(StaticDocumentsView aview) {
        this.owner = aview;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onAdd(ValueDisplayMode.VALUE);

    }
}
