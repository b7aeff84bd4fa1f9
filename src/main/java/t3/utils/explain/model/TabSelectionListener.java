/*
 * Refreshes the host ExplainTab's layout and shows its planner notice whenever the selected tab
 * item holds that tab as its control.
 */
package t3.utils.explain.model;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
	
final ExplainTab tab;

TabSelectionListener(ExplainTab tab) {
	this.tab = tab;
}

@Override
public void widgetSelected(SelectionEvent e) {
	// Events whose item is not a CTabItem, including a null item, are ignored.
	if (!(e.item instanceof CTabItem ti)) return;

	// react only when the selected tab shows this control
	if (ti.getControl() == tab) {
		tab.refreshLayout();
		tab.showPlannerNotice();
	}
}

}
