package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that copies the documents of the
 * view for Excel.
 */
class CopyExcelNoHeaderListener extends SelectionAdapter
{
	/**
	 * Held for the adapter's lifetime; the event carries no data that is used.
	 */
	final DocumentViewBase view;

	CopyExcelNoHeaderListener( DocumentViewBase view_ )
	{
		view = view_;		
	}

	/**
	 * includeHeader false: the rows are copied for Excel without a header row. The feature, busy
	 * and selection checks happen in the view.
	 */
	@Override
	public void widgetSelected( SelectionEvent evt )
	{
		// Passes false, unlike CopyExcelListener, which passes true.
		view.copyDocumentsForExcel( false );		
	}
}
