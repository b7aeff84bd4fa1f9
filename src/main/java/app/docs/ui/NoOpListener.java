/*
 * Listener bound to an export view whose handler does nothing with any event it receives.
 */
package app.docs.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class NoOpListener implements Listener {
	
    final ExportView panel;
	
    NoOpListener(ExportView panel) {
        this.panel = panel;
    }
    
		@Override
		public void handleEvent(Event event) {
		}

}
