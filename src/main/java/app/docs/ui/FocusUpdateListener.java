/*
 * Calls the tab's refreshHost whenever a widget this listener is attached to gains focus. Losing
 * focus does nothing.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusUpdateListener extends FocusAdapter
{
	final AnalysisTab controller;
	FocusUpdateListener(AnalysisTab controller)
	{
		super();
		this.controller=controller;
	}
	@Override public void focusGained(FocusEvent event)
	{
		controller.refreshHost();
	}
}
