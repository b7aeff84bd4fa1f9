/*
 * Selection listener that asks the schedule dialog to refresh its summary whenever the attached
 * widget is selected.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelRefreshListener extends SelectionAdapter{

	final ScheduleDialog owner;
	
	PanelRefreshListener(ScheduleDialog owner){
		this.owner=owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e){
		owner.refreshSummary();
	}

}
