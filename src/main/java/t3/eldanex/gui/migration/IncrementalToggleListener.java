package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the checkbox into the options before refreshing, so updateControls sees the new value.
 */
class IncrementalToggleListener extends SelectionAdapter
{
	final OptionsPanel owner;

	IncrementalToggleListener(OptionsPanel owner)
	{
		this.owner=owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		boolean value=owner.checkbox.getSelection();
		
		owner.options.setIncrementalExecution(value);
		owner.updateControls();
	}
}
