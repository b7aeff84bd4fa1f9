/*
 * Menu selection handler that asks the owning panel's pipeline to run output from the index of the
 * stage entry it holds.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexSelectListener extends SelectionAdapter {
	final PipelineContextMenuListener panel;
	final StageEntry item;

	IndexSelectListener(PipelineContextMenuListener panel, StageEntry item) {
		this.panel = panel;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A null entry makes the click a no-op.
		if (item != null)
			panel.owner.pipeline.runOutputFromStage(item.getIndex());
	}
}
