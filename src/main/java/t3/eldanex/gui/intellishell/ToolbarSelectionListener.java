/*
 * Selection listener that toggles the owning editor's visual query builder each time its widget is
 * selected.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener
	extends SelectionAdapter
{
	final IntelliShellEditor owner;

	ToolbarSelectionListener(IntelliShellEditor owner_)
	{
		owner = owner_;
	}

	@Override
	public void widgetSelected(SelectionEvent event_)
	{
		owner.toggleVisualQueryBuilder();
	}
}
