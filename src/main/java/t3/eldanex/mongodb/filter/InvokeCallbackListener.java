/*
 * Selecting the watched widget calls commit on the refresh target; the condition group passed in
 * is only stored.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InvokeCallbackListener extends SelectionAdapter {   
	final ConditionGroup panel;
		final RefreshTarget callbacks;
		InvokeCallbackListener(ConditionGroup panel, RefreshTarget cb) {
			super();
			this.panel = panel;
			this.callbacks = cb;
		}
	 
		@Override
		public void widgetSelected(SelectionEvent e) {
			callbacks.commit();
		}
	}
