/*
 * Context-menu listener that calls deleteTasks on the owning tab, reached through the menu's owner
 * field, on every selection.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteTasksListener extends SelectionAdapter{
	
	final TaskContextMenu parent;
	
	DeleteTasksListener(TaskContextMenu parent){
		this.parent=parent;
	}
				
	@Override
	public void widgetSelected(SelectionEvent e){
		parent.owner.deleteTasks();
	}
}
