package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Marks the aggregation as having unsaved changes, but only when the controller reports it is
 * ready to apply.
 */
class ApplyIfReadyListener extends SelectionAdapter {
	final AggregationComposite controller;

	ApplyIfReadyListener(AggregationComposite aggregationComposite) {
		this.controller = aggregationComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (controller.isReadyToApply()) {
			controller.setModified(true);
		}
	}
}
