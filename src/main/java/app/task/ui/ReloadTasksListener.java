/*
 * Selection listener that calls newTask on the LocalTasksTab it was created with and ignores the
 * event.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadTasksListener extends SelectionAdapter{
	
	final LocalTasksTab owner;
	
	ReloadTasksListener(LocalTasksTab owner){
		this.owner=owner;
	}
		
	@Override
	public void widgetSelected(SelectionEvent e){
		owner.newTask();
	}
}
