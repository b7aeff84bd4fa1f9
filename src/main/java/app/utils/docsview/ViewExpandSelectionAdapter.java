package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that expands the selection
 * in the results tree of the view.
 */
class ViewExpandSelectionAdapter
extends SelectionAdapter
{
	final DocumentViewBase view;

	ViewExpandSelectionAdapter( DocumentViewBase view_ )
	{
		view = view_;
	}

	@Override
	public void widgetSelected( SelectionEvent evt ) {
		// Expands only the selected items; the argument passed is false.
		view.resultsView.getTreeView().expandSelected( false );
	}
}
