/*
 * Each selection event tells the owning document view to hide all embedded fields; the event
 * itself is not inspected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionSelectionListener extends SelectionAdapter {

    final DocumentViewBase owner;

    RunActionSelectionListener(DocumentViewBase ctrl) {
        this.owner = ctrl;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.hideAllEmbeddedFields();
    }
}
