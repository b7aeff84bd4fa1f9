package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a new stage before the stage held by this listener; the item must be non-null, since it is
 * read without a check.
 */
class ToggleSelectListener extends SelectionAdapter {
	final AggregationComposite search;
	final StageEntry item;

	ToggleSelectListener(AggregationComposite search, StageEntry item) {
		this.search = search;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		search.insertStage(item.stageNumber, true);
	}
}
