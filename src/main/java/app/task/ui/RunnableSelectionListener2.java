package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that runs the given action on every selection.
 */
class RunnableSelectionListener2 extends SelectionAdapter
{
	final Runnable action;

	RunnableSelectionListener2( Runnable action )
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
