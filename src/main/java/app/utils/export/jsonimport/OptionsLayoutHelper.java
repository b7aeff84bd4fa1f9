/*
 * Selection listener bound to one OptionButton. On each selection it passes that button to the
 * owning tab's applyOptionValues, so the tab knows which option changed.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.OptionButton;

class OptionsLayoutHelper extends SelectionAdapter {
	final OptionButton action;
	final AbstractImportTab owner;
	
	OptionsLayoutHelper(AbstractImportTab owner, OptionButton action) {
		this.action = action;
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applyOptionValues(action);
	}
	
}
