/*
 * Selection listener that, when its widget is selected, asks the owning toolbar's editor to dedent
 * its code.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener
	extends SelectionAdapter
{
	final EditorToolbar owner;

	ActionSelectionListener(EditorToolbar owner_)
	{
		owner = owner_;
	}

	@Override
	public void widgetSelected(SelectionEvent event_)
	{
		owner.editor.dedentCode();
	}
}
