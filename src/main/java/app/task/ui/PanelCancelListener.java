/*
 * Toolbar button listener: each selection calls openFile on the runner of the TaskToolBar it was
 * built with.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelCancelListener extends SelectionAdapter{

	final TaskToolBar panel;
	
	PanelCancelListener(TaskToolBar panel){
		this.panel=panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e){
		panel.runner.openFile();
	}	
}
