/*
 * Calls applyUpdateMode on the owning MaskingUnit each time the attached widget is selected,
 * without reading the event.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener
	extends SelectionAdapter
{
	CancelListener(MaskingUnit owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.applyUpdateMode();
	}

	final MaskingUnit owner;
}
