/*
 * Selection listener bound to one option button: each time the button is selected, it asks the tab
 * controller to apply option values for that button.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.OptionButton;

class OptionSelectionChangeListener extends SelectionAdapter
{
	final OptionButton selectedItem;
	final AbstractImportTab controller;
	
	OptionSelectionChangeListener(AbstractImportTab controller, OptionButton selectedItem)
	{
		this.controller = controller;
		this.selectedItem = selectedItem;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The button is fixed at construction, so each button needs its own listener.
		controller.applyOptionValues(selectedItem);
	}
}
