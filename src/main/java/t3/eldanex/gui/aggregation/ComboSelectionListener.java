/*
 * Applies the template named by a combo selection to the owning stage tab and refreshes that
 * stage's results.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class ComboSelectionListener extends SelectionAdapter {
	final AggregationStageTab owner;

	ComboSelectionListener(AggregationStageTab aggregationStageTab) {
		this.owner = aggregationStageTab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		String val = ((Combo) event.getSource()).getText();
		// The custom and empty entries name no template, so the handler stops before marking the
		// builder modified.
		if (val.equals(SourceKind.CUSTOM.toString()) || val.equals(SourceKind.EMPTY.toString())) {
			return;
		}
		owner.builder.setModified(true);
		owner.selectTemplate(val);
		owner.builder.refreshStageResults(owner.stage.getIndex(), false);
	}
}
