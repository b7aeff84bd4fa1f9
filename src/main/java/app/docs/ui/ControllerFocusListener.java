/*
 * Calls refreshHost on the tab reached through the SchemaPanel's owner field whenever the listened
 * widget gains focus.
 */
package app.docs.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ControllerFocusListener extends FocusAdapter
{
	final SchemaPanel owner;
	ControllerFocusListener(SchemaPanel owner)
	{
		super();
		this.owner=owner;
	}
	@Override public void focusGained(FocusEvent event)
	{
		owner.owner.refreshHost();
	}	
}
