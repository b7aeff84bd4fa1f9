package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that refreshes the tree of the view.
 */
class ViewRefreshSelectionAdapter extends SelectionAdapter
{
	/**
	 * Kept for the life of the adapter; every selection refreshes this same view's tree.
	 */
	final DocumentViewBase view;

	ViewRefreshSelectionAdapter( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt ) {
		// The selection event itself is ignored, so any selectable widget can trigger the refresh.
		view.onRefreshTree();
	}
}
