/*
 * Selection listener that passes option18 to the window's setIndexHidden, reading the flag at
 * click time rather than at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexHiddenListener extends SelectionAdapter {
	
	final ConnectionTreeView view;
	final OptionFlags flags;
	
	IndexHiddenListener(final ConnectionTreeView view, final OptionFlags flags) {
		this.view = view;
		this.flags = flags;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.appWindow.setIndexHidden(flags.option18);
	}
	
}
