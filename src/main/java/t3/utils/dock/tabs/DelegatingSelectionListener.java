/*
 * Selection listener that, on every selection, calls abortRestore on the ExecutionContext it was
 * built with.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegatingSelectionListener extends SelectionAdapter {
	
	final ExecutionContext context;
	
	DelegatingSelectionListener(ExecutionContext context) {
		this.context = context;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		context.abortRestore();
	}
	
}
