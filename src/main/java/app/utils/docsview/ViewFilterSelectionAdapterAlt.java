package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that copies the documents of the
 * view for Excel.
 */
class ViewFilterSelectionAdapterAlt extends SelectionAdapter
{
	/**
	 * Held for the adapter's lifetime; it behaves the same as ViewFilterSelectionAdapter.
	 */
	final DocumentViewBase view;

	ViewFilterSelectionAdapterAlt( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt )
	{
		// Passes false, the same call as in ViewFilterSelectionAdapter.
		view.copyDocumentsForExcel( false );		
	}
}
