/*
 * On each selection, calls onDispose on the view held since construction; the event details are
 * not read.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that disposes the view.
 */
class ViewSaveSelectionAdapter extends SelectionAdapter
{
	final DocumentViewBase view;

	ViewSaveSelectionAdapter( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt ) {
		view.onDispose();
	}
}
