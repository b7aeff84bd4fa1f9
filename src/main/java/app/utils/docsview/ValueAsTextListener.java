package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the owner to showing values as text.
 */
class ValueAsTextListener extends SelectionAdapter {
    final DocumentViewBase2 owner;

    ValueAsTextListener(DocumentViewBase2 owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        this.owner.setDisplayMode(ValueDisplayMode.VALUE_AS_TEXT);
    }
}
