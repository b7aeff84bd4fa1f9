package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the output panel's results when the menu item is chosen.
 */
class ClearSelectionListener2
	extends SelectionAdapter
{
	final ScriptMenuListener owner;

	ClearSelectionListener2(ScriptMenuListener owner_)
	{
		owner = owner_;
	}

	@Override
	public void widgetSelected(SelectionEvent event_)
	{
		owner.panel.clearResults();
	}
}
