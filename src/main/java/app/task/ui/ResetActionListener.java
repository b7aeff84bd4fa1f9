/*
 * On each selection, applies the stored task action and then refreshes the schedule dialog's
 * summary.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.task.TaskAction;

class ResetActionListener extends SelectionAdapter
{
	final TaskAction action;
	final ScheduleDialog owner;
	
	ResetActionListener( ScheduleDialog owner, TaskAction action )
	{
        super();

        this.owner = owner;
		this.action = action;
	}
	
	@Override
	public void widgetSelected( SelectionEvent event )
	{
		// The action is applied before the refresh, so the summary shows its effect.
		action.apply();
		owner.refreshSummary();
	}
}
