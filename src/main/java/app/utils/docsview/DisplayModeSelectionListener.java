/*
 * On each widget selection, calls the host's onAdd with the fixed mode VALUE_AS_TEXT, whatever the
 * event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisplayModeSelectionListener extends SelectionAdapter {

    final DocumentsView host;

    DisplayModeSelectionListener(DocumentsView host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.onAdd(ValueDisplayMode.VALUE_AS_TEXT);
    }

}
