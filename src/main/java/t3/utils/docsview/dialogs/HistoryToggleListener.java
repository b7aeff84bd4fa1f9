package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Passes the checkbox state straight to the override of the owner's history options on every click.
 */
class HistoryToggleListener
	extends SelectionAdapter
{
	HistoryToggleListener(ScopeDialog owner, Button checkbox)
	{
		super();
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.historyOptions.setOverride(checkbox.getSelection());
	}

	final ScopeDialog owner;
	final Button checkbox;
}
