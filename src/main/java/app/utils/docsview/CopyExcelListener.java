package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that copies the documents of the
 * view for Excel, with the flag set.
 */
class CopyExcelListener extends SelectionAdapter
{
	/**
	 * copyDocumentsForExcel checks the Excel copy feature, the busy state and the table view
	 * itself, so this adapter does no checks.
	 */
	final DocumentViewBase view;

	CopyExcelListener( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt )
	{
		// Passes true; the other copy adapters pass false.
		view.copyDocumentsForExcel( true );		
	}
}
