/*
 * Selection listener that starts the DATA_MASKING task through runActionCurrent on the tree view's
 * application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.TaskType;

class DataMaskingListener extends SelectionAdapter {
	
	final ConnectionTreeView view;
	
	DataMaskingListener(final ConnectionTreeView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.appWindow.runActionCurrent(TaskType.DATA_MASKING);
	}

}
