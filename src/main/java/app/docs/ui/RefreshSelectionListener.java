/*
 * On selection, refreshes the tab's host first and then opens an analysis file through the same
 * tab.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
	final AnalysisTab controller;	
	RefreshSelectionListener(AnalysisTab controller)
	{
		super();
		this.controller=controller;
	}
	@Override public void widgetSelected(SelectionEvent event)
	{
		controller.refreshHost();
		controller.openAnalysisFile();
	}	
}
