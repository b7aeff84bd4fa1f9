/*
 * Moves its bound stage down through the pipeline reached via the context menu listener's owner; a
 * null stage makes the selection do nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageDownListener extends SelectionAdapter
{
	final StageEntry stage;
	final PipelineContextMenuListener panelHolder;
	
	MoveStageDownListener(PipelineContextMenuListener actionsBar, StageEntry stageEntry) {
		this.panelHolder = actionsBar;
		this.stage = stageEntry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		if(stage != null) {
			panelHolder.owner.pipeline.moveStageDown(stage);
		}
	}
}
