/*
 * Selection handler that asks the host's owner to confirm removing the units currently in its
 * selected-units list.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReselectListener extends SelectionAdapter {
	final ExportPageHost host;
	ReselectListener(ExportPageHost host) {
		this.host = host;
	}
	
	public void widgetSelected(SelectionEvent event) {
		host.owner.confirmRemoveUnits(host.owner.selectedUnitsList());
	}
}
