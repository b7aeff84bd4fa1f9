package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that removes its field rule editor from the parent panel, then notifies the
 * panel through onChanged.
 */
class RemoveListener extends SelectionAdapter {
	
	final FieldRuleEditor owner;
	
	RemoveListener(final FieldRuleEditor owner) {
		this.owner = owner;
	}
	
	@Override public void widgetSelected(final SelectionEvent event) {
		owner.parentPanel.removeItem(owner);
		owner.parentPanel.onChanged();
	}
}
