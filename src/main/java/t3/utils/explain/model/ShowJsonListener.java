/*
 * Toolbar listener that calls the tab's showJson when the View JSON button is selected.
 */
package t3.utils.explain.model;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowJsonListener extends SelectionAdapter {

	final ExplainTab explainTab;

	ShowJsonListener(ExplainTab explainTab) {
		super();
		this.explainTab = explainTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		explainTab.showJson();
	}

}
