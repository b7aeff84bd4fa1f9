/*
 * Forwards each button selection to the dialog's selectExport method and does nothing else.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Holds the dialog it was built with and calls it on every widgetSelected event.
 */
class CancelActionListener extends SelectionAdapter
{
	final NewTaskDialog target;
	
	CancelActionListener( NewTaskDialog target )
	{
        super();

		this.target = target;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		target.selectExport();
	}
}
