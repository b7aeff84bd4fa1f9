/*
 * Header listener for the task tree that, on a click without Ctrl, cycles the column's sort mode
 * and then re-sorts by that column.
 */
package app.task2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeColumn;

class SortColumnListener extends SelectionAdapter {

	final TreeColumn column;
	final TaskTreePanel treeViewer;

	SortColumnListener(TaskTreePanel treeViewer, TreeColumn column) {
		super();
		this.treeViewer = treeViewer;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Ctrl-clicks are ignored. Both sort calls are queued with asyncExec, so they run in order
		// after the current selection event finishes.
		if((event.stateMask & SWT.CTRL) == 0) {
			final Display display = Display.getCurrent();
			final TreeColumn column = this.column;
			display.asyncExec(() -> {
				treeViewer.cycleSortMode(column);
				treeViewer.sortByColumn(column);
			});
		}
	}
}
