/*
 * Opens the aggregation options dialog for the controller; only when it closes with OK does it
 * mark the aggregation modified, refresh stage 0 and then refresh the controller.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunDialogListener extends SelectionAdapter {
	final AggregationComposite controller;

	RunDialogListener(AggregationComposite aggregationComposite) {
		this.controller = aggregationComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AggregationOptionsDialog dlg = new AggregationOptionsDialog(controller.getShell(), controller);
		int result = dlg.open();
		if(result == Window.OK) {
			this.controller.setModified(true);
			this.controller.refreshStage(0);
			this.controller.refresh();
		}
	}
}
