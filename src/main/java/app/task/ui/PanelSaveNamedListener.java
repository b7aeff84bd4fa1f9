/*
 * Toolbar button listener that calls saveTask on the panel's runner with true, with whether the
 * task already has a non-empty name, and with null.
 */
package app.task.ui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelSaveNamedListener extends SelectionAdapter{

		final TaskToolBar panel;
		
		PanelSaveNamedListener(TaskToolBar panel){
			this.panel=panel;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e){
			panel.runner.saveTask(true,StringUtils.isNotEmpty(panel.runner.getTaskName()),null);
		}
}
