package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Mirrors the warn-on-mismatch checkbox into the edited mapping before refreshing, so updateWarnButton sees the new value.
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
		boolean value=owner.warnMismatchButton.getSelection();
		
		owner.mapping.setWarnOnMismatch(value);
		owner.updateWarnButton();
	}
}
