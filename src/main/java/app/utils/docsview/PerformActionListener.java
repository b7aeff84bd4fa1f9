/*
 * Ties a widget's selection to the owning view, so each selection calls cancelOperation on that
 * view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PerformActionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    PerformActionListener(DocumentViewBase v) {
        super();
        this.owner = v;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        this.owner.cancelOperation();
    }
}
