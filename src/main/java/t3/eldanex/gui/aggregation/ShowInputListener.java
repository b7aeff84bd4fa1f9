/*
 * Runs the pipeline up to its bound stage's input via the context menu listener's owner, using the
 * index at click time; a null stage is ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowInputListener extends SelectionAdapter 
{
	final StageEntry stage;
	final PipelineContextMenuListener panelHolder;

	ShowInputListener(PipelineContextMenuListener actionsBar, StageEntry stageEntry) {
		this.panelHolder = actionsBar;
		this.stage = stageEntry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		if(stage != null)
			panelHolder.owner.pipeline.runInputToStage(stage.getIndex());
	}
}
