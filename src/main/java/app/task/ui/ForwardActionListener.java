/*
 * Forwards each menu selection to unscheduleTasks on the tab reached through the menu's owner
 * field.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardActionListener extends SelectionAdapter
{
	final TaskContextMenu target;
	
	ForwardActionListener( TaskContextMenu target )
	{
        super();

		this.target = target;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		// The owner is read when the event fires, not when the listener is built.
		target.owner.unscheduleTasks();
	}
}
