package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Also switches the documents view to showing plain values.
 */
class ValueSelectListenerTwo extends SelectionAdapter {

    final StaticDocumentsView owner;

    ValueSelectListenerTwo(StaticDocumentsView rview) {
        this.owner = rview;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.onAdd(ValueDisplayMode.VALUE);
    }
}
