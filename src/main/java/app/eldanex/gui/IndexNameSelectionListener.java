/*
 * On selection, recomputes the hint value, saves the composite's state, then fires its change
 * notification, so listeners see the already updated value.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexNameSelectionListener extends SelectionAdapter {
    final IndexHintComposite target;

    IndexNameSelectionListener(IndexHintComposite target) {
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        target.updateHintValue();
        target.saveOwnState();
        target.fireChanged();
    }
}
