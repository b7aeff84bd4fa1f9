/*
 * Forwards each focus-lost event of a control to focusLost of the ValueDialogCellEditor given at
 * construction.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostAdapter extends FocusAdapter 
{
	final ValueDialogCellEditor handler;
	
	FocusLostAdapter( ValueDialogCellEditor handler_ )
	{
		handler = handler_;
	}
	
	@Override
	public void focusLost( FocusEvent evt )
	{
		handler.focusLost();		
	}
}
