/*
 * Removes its bound stage through the controller when selected, but only after the controller's
 * delete confirmation returns true; otherwise the selection does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConditionalSelectStageListener extends SelectionAdapter {
	final AggregationComposite controller;
	final StageEntry stage;

	ConditionalSelectStageListener(AggregationComposite aggregationComposite, StageEntry stageEntry) {
		this.controller = aggregationComposite;
		this.stage = stageEntry;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (!controller.confirmDeleteStage())
			return;
		controller.removeStage(stage);
	}
}
