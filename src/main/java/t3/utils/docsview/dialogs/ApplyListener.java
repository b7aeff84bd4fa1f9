/*
 * Forwards every selection of the attached widget to the owning MaskingUnit's validateInput,
 * without reading the event.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener
	extends SelectionAdapter
{
	ApplyListener(MaskingUnit owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.validateInput();
	}

	final MaskingUnit owner;
}
