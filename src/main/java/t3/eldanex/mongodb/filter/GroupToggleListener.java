/*
 * Selection listener that flips the group's simple mode and mirrors it in the toggle. It saves the
 * value as the query builder auto-completion setting and then rebuilds the group's items.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.settings.AppProperties;

class GroupToggleListener extends SelectionAdapter {

	final ConditionGroup owner;
	
	GroupToggleListener(final ConditionGroup owner) {
		this.owner = owner;
	}
	
	@Override public void widgetSelected(SelectionEvent arg0) {
		owner.simpleMode = !owner.simpleMode;
		owner.toggle.setSelection(owner.simpleMode);
		AppProperties.getInstance().setQueryBuilderAutoCompletion(owner.simpleMode);
		AppProperties.getInstance().saveProperties();
		owner.refreshItems();
	}
}
