/*
 * Selection listener that asks its owner view to add an entry in VALUE_AS_TEXT display mode on
 * every selection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueAsTextListener extends SelectionAdapter {
    final DocumentViewBase owner;

    ValueAsTextListener(DocumentViewBase owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        this.owner.onAdd(ValueDisplayMode.VALUE_AS_TEXT);
    }
}
