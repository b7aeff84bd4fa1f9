package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that copies the documents of the
 * view for Excel.
 */
class CopySelectedExcelNoHeaderListener extends SelectionAdapter
{
	/**
	 * Held for the adapter's lifetime; it behaves the same as CopyExcelNoHeaderListener.
	 */
	final DocumentViewBase view;

	/**
	 * The view checks the Excel copy feature and the busy state on each call, so this adapter
	 * keeps nothing but the view.
	 */
	CopySelectedExcelNoHeaderListener( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt )
	{
		// Passes false, the same call as in CopyExcelNoHeaderListener.
		view.copyDocumentsForExcel( false );		
	}
}
