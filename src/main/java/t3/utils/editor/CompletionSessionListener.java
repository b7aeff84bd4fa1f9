/*
 * While a content assist session is open, installs two display-wide filters for mouse-down and
 * key-down events, and removes them when the session ends. Each change of the selected proposal is
 * forwarded to the owning configuration so its help text follows the selection.
 */
package t3.utils.editor;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;

class CompletionSessionListener implements ICompletionListener {

	final Listener enterListener;
	final Listener keyListener;
	final ContentAssistSourceConfiguration owner;

	CompletionSessionListener(ContentAssistSourceConfiguration owner,final Listener enterListener,final Listener keyListener) {
		this.owner=owner;
		this.enterListener=enterListener;
		this.keyListener=keyListener;
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
		// Display filters see events for every widget, including the proposal popup's table; the
		// listeners themselves ignore events from anything that is not a Table.
		owner.helper.getDisplay().addFilter(SWT.MouseDown, enterListener);
		owner.helper.getDisplay().addFilter(SWT.KeyDown, keyListener);
	}

	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
		// The same listener instances must be removed, or the filters would keep firing after the
		// popup closes.
		owner.helper.getDisplay().removeFilter(SWT.MouseDown, enterListener);
		owner.helper.getDisplay().removeFilter(SWT.KeyDown, keyListener);
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
		owner.updateHelpText(proposal);
	}

}
