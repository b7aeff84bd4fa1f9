/*
 * Consumes the Escape key on an ObjectIdView's text control while its info popup is visible,
 * closing the popup so Escape does nothing else.
 */
package t3.utils.docsview.bson;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class EscapeListener implements TraverseListener {

	final ObjectIdView view;

	EscapeListener(ObjectIdView view) {
		this.view = view;
	}

	@Override
	public void keyTraversed(TraverseEvent event) {
		if (SWT.TRAVERSE_ESCAPE == event.detail && null != view.popup3 && view.popup3.isVisibleTooltip()) {
			event.doit = false;
			view.deactivate();
		}
	}
};
