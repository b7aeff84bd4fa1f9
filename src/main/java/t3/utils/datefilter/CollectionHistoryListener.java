/*
 * Copies the button's selection state into the dialog callback's override on each selection,
 * passing the Collection History choice made in JsonEditorDialog on to that callback.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CollectionHistoryListener extends SelectionAdapter {
    final Button button;
    final JsonEditorDialog delegate;

    CollectionHistoryListener(JsonEditorDialog delegate, Button b) {
        this.delegate = delegate;
        this.button = b;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.delegate.callback.setOverride(this.button.getSelection());
    }
}
