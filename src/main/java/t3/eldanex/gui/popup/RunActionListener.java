/*
 * Selection handler that opens the selected operation's output path through the file explorer
 * helper.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.FileExplorer;

class RunActionListener extends SelectionAdapter {
	
	final OperationsPane pane;

	RunActionListener(OperationsPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		pane.getSelectedOperation().ifPresent(task -> {
			if (task.getOutputPath() != null) {
				// Operations without an output path are skipped; any exception from preparing or
				// running the open is logged as a warning and not rethrown.
				try {
					FileExplorer.prepareOpen(task.getOutputPath())
						.run();
				} catch (Exception e1) {
					Logger.warn(e1);
				}
			}
		});
	}
}
