/*
 * Button listener that records the interaction, then opens the target in a collection tab only for
 * MongoDB Shell with a FindQuery target.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.mapping.aggregate.FindQuery;

class CollectionTabListener extends SelectionAdapter {

	final QueryCodeWidget owner;

	CollectionTabListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onUserInteraction();
		if (owner.isMongoDbShell() && owner.target instanceof FindQuery) {
			owner.openInCollectionTab();
		}
	}

}
