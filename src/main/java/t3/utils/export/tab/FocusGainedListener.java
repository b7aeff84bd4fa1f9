/*
 * Focus handler that refreshes the export page's active tab each time the watched control gains
 * focus.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter {
	final ExportTab page;
	FocusGainedListener(ExportTab page) {
		this.page = page;
	}
	
	public void focusGained(FocusEvent event) {
		page.refreshActiveTab();
	}

}
