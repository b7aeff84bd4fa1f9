/*
 * When the schema panel gains focus, its owner refreshes the host, notifying the parent manager
 * and re-laying out the tab.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshHandler extends FocusAdapter {
	
    final SchemaPanel owner;
	
    FocusRefreshHandler(SchemaPanel owner) {
        this.owner = owner;
    }
	
	@Override
	public void focusGained(FocusEvent e) {
		owner.owner.refreshHost();
	}

}
