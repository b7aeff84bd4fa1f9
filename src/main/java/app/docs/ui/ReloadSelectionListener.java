/*
 * On selection, refreshes the host of the panel's owning tab, then recomputes the panel's enabled
 * state.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter
{
	final SchemaPanel owner;	
	ReloadSelectionListener(SchemaPanel owner)
	{
		super();
		this.owner=owner;
	}
	@Override public void widgetSelected(SelectionEvent event) 
	{
		owner.owner.refreshHost();
		owner.updateEnabledState();
	}	
}
