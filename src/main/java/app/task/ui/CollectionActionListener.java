/*
 * Forwards each button selection to the tab's unscheduleTasks method and does nothing else.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the tab passed to the constructor and calls it on every widgetSelected event.
 */
class CollectionActionListener extends SelectionAdapter
{
	final LocalTasksTab target;
	
	CollectionActionListener( LocalTasksTab target )
	{
        super();

		this.target = target;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		target.unscheduleTasks();
	}
}
