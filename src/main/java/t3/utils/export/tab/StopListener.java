/*
 * Selection handler that asks the host's owner to clone the currently selected export units.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopListener extends SelectionAdapter {
	final ExportPageHost host;
	StopListener(ExportPageHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent event) {
		host.owner.cloneSelectedUnits();
	}
}
