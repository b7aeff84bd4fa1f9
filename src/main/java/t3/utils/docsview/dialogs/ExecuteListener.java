package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts the owner's session when the control is selected.
 */
class ExecuteListener
	extends SelectionAdapter
{
	ExecuteListener(InsertDocumentDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{owner.session.execute();}

	final InsertDocumentDialog owner;
}
