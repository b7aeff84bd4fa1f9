/*
 * Button listener that records the interaction, then opens the target in the aggregation editor
 * only when MongoDB Shell is selected and the target is an AggregateQuery.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.mapping.aggregate.AggregateQuery;

class AggregationEditorListener extends SelectionAdapter {

	final QueryCodeWidget owner;

	AggregationEditorListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onUserInteraction();
		if (owner.isMongoDbShell() && owner.target instanceof AggregateQuery) {
			owner.openInAggregationEditor();
		}
	}

}
