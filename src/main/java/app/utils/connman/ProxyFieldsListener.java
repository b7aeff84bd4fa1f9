/*
 * Forwards every selection on its widget to the ConnectionDialog, which then updates its proxy
 * fields.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxyFieldsListener extends SelectionAdapter {

    final ConnectionDialog owner;

    ProxyFieldsListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateProxyFields();
    }

}
