package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that shows all embedded fields
 * in the view.
 */
class ViewPrintSelectionAdapter extends SelectionAdapter
{
	final DocumentViewBase view;

	ViewPrintSelectionAdapter( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt ) {
		// Always shows every embedded field; the event's content is not used.
		view.showAllEmbeddedFields();
	}
}
