package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the entire script of the listener's editor when the menu item is chosen.
 */
class RunScriptListener
	extends SelectionAdapter
{
	final ScriptMenuListener owner;

	RunScriptListener(ScriptMenuListener owner_)
	{
		owner = owner_;
	}

	@Override
	public void widgetSelected(SelectionEvent event_)
	{
		// scriptEditor is read from the owner at each selection rather than stored here.
		owner.scriptEditor.runScript();
	}
}
