/*
 * Runs the pipeline up to the input of its bound stage, reading the stage's index when clicked
 * rather than when the listener was built.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InputStageSelectListener extends SelectionAdapter {
	final AggregationComposite controller;
	final StageEntry stage;

	InputStageSelectListener(AggregationComposite aggregationComposite, StageEntry stageEntry) {
		this.controller = aggregationComposite;
		this.stage = stageEntry;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		controller.runInputToStage(stage.getIndex());
	}
}
