package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Marks the aggregation as having unsaved changes, but only once the controller is fully
 * initialized.
 */
class ApplyIfReadyListener extends SelectionAdapter {
	final AggregationComposite controller;

	ApplyIfReadyListener(AggregationComposite aggregationComposite) {
		this.controller = aggregationComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (controller.isInitialized()) {
			controller.setModified(true);
		}
	}
}
