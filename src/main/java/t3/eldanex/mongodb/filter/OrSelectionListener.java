/*
 * On selection, sets the owner's parent panel operator to OR; it only ever sets OR and never
 * toggles.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OrSelectionListener extends SelectionAdapter {
	final LogicalGroupPanel owner;
	OrSelectionListener(LogicalGroupPanel owner) { this.owner = owner; }

	@Override
	public void widgetSelected(SelectionEvent e) { owner.parentPanel.setOperator(LogicalOperator.OR); }
}
