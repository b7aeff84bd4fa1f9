/*
 * Keeps the override on the owning AddElementDialog's operation in step with a checkbox, passing
 * the box's state on every click.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class PanelHistoryToggleListener
	extends SelectionAdapter
{
	PanelHistoryToggleListener(AddElementDialog owner, Button checkbox)
	{
		super();
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The state is read when the event arrives, so the value stored is the one after the
		// click.
		owner.operation.setOverride(checkbox.getSelection());
	}

	final AddElementDialog owner;
	final Button checkbox;
}
