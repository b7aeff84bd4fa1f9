/*
 * Forwards each selection of its widget to the owning view's restoreDefaultView and does nothing
 * else.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    SaveSelectionListener(DocumentViewBase v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.restoreDefaultView();
    }
}
