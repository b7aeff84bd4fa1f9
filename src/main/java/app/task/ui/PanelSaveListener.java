/*
 * Toolbar button listener: each selection calls save(true) on the runner of the TaskToolBar it was
 * built with.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSaveListener extends SelectionAdapter{

		final TaskToolBar panel;
		
		PanelSaveListener(TaskToolBar panel){
			this.panel=panel;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e){
			panel.runner.save(true);
		}
}
