/*
 * Listener for the context menu's Edit item: each selection calls editTask on the tab that owns
 * the menu.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTasksListener extends SelectionAdapter{
	
	final TaskContextMenu parent;
	
	RefreshTasksListener(TaskContextMenu parent){
		this.parent=parent;
	}
			
			
	@Override
	public void widgetSelected(SelectionEvent e){
		parent.owner.editTask();
	}
}
