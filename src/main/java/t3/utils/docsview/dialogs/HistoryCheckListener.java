package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the Skip checkbox state into the owner's skipSelected field each time the box is clicked.
 */
class HistoryCheckListener
	extends SelectionAdapter
{
	HistoryCheckListener(ScopeDialog owner, Button checkbox)
	{
		super();
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.skipSelected = checkbox.getSelection();
	}

	final ScopeDialog owner;
	final Button checkbox;
}
