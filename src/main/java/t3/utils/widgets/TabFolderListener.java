/*
 * On every event it is registered for, lays out the panel folder again, with all descendants
 * recomputing their sizes.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TabFolderListener implements Listener {

	final IconTabFolder owner;
	final IconTabFolder panel;
	
	TabFolderListener(IconTabFolder t, IconTabFolder p) {
		this.owner = t;
		this.panel = p;
	}
	
	@Override
	public void handleEvent(Event event) {
		panel.layout(true, true);
	}
}
