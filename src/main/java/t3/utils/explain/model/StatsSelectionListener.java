/*
 * Reacts to a widget selection by asking the host ExplainTab to explain its current explainable
 * again, in execution-stats mode.
 */
package t3.utils.explain.model;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.explain.ActionMode;

class StatsSelectionListener extends SelectionAdapter {
	
final ExplainTab tab;

StatsSelectionListener(ExplainTab host) {
	this.tab = host;
}

@Override
public void widgetSelected(SelectionEvent e) {
	tab.explain(tab.explainable, ActionMode.EXECUTION_STATS);
}

}
