package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Also copies the selected value of the static documents view (onAdd with ValueDisplayMode.VALUE).
 */
class StaticViewValueCopyListener extends SelectionAdapter {

    final StaticDocumentsView owner;

    StaticViewValueCopyListener(StaticDocumentsView rview) {
        this.owner = rview;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Same action as StaticViewCopyValueListener; the mode is always VALUE and the event is
        // not read.
        this.owner.onAdd(ValueDisplayMode.VALUE);
    }
}
