/*
 * Selection listener that deletes a sort field row: the row is disposed first, then removed from
 * its container with removeItem.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemRemoveListener extends SelectionAdapter {
	
	final SortFieldRow owner;
	
	ItemRemoveListener(final SortFieldRow owner) {
		this.owner = owner;
	}
	
	@Override public void widgetSelected(final SelectionEvent e) {
		owner.dispose();
		owner.container.removeItem(owner);
	}
}
