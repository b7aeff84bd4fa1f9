package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the override of the dialog's capture flags from the checkbox each time it is clicked.
 */
class MaskingToggleListener
	extends SelectionAdapter
{
	MaskingToggleListener(MaskingUnit owner, Button checkbox)
	{
		super();
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.captureFlags.setOverride(checkbox.getSelection());
	}

	final MaskingUnit owner;
	final Button checkbox;
}
