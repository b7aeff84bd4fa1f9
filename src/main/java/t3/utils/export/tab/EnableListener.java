/*
 * Selection handler that turns incremental execution on in the section by calling
 * setIncrementalEnabled(true); it never turns it off.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableListener extends SelectionAdapter {
	final IncrementalExecutionDialog section;
	EnableListener(IncrementalExecutionDialog section) {
		this.section = section;
	}
	
	public void widgetSelected(SelectionEvent event) {
		section.setIncrementalEnabled(true);
	}

}
