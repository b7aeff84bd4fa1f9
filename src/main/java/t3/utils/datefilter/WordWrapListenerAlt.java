/*
 * Toggles word wrap on the owning dialog's viewer each time the widget is selected, reading the
 * viewer field at event time.
 */
package t3.utils.datefilter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WordWrapListenerAlt extends SelectionAdapter {

	final JsonDocViewerDialog owner;

	WordWrapListenerAlt(JsonDocViewerDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.viewer.toggleWordWrap();
	}
}
