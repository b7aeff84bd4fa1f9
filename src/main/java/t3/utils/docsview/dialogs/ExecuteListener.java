package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toggles word wrap of the owner's editor when the check box is clicked.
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
	{owner.editor.toggleWordWrap();}

	final InsertDocumentDialog owner;
}
