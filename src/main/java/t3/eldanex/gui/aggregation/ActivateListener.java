/*
 * Selection listener that, on every selection, asks the controller to add a new stage at the end,
 * passing true as the flag.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivateListener extends SelectionAdapter {
	final AggregationComposite controller;

	ActivateListener(AggregationComposite aggregationComposite) {
		this.controller = aggregationComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		controller.addStageAtEnd(true);
	}
}
