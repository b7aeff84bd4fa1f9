/*
 * Resets the view through onReset each time the widget it is attached to is selected; the event
 * details are not read.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that resets the view.
 */
class ViewCloseSelectionAdapter extends SelectionAdapter
{
	final DocumentViewBase view;

	ViewCloseSelectionAdapter( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt ) {
		view.onReset();
	}
}
