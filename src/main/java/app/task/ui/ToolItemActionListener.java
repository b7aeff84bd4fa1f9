/*
 * Adapts a Runnable to an SWT selection listener and runs it on every widgetSelected event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolItemActionListener extends SelectionAdapter
{
	final Runnable action;

	ToolItemActionListener( Runnable action )
	{
        super();

		this.action = action;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		action.run();
	}
}
