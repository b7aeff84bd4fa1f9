package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that refreshes the view and
 * clears its modified state.
 */
class ViewCommitSelectionAdapter extends SelectionAdapter
{
	final DocumentViewBase view;

	ViewCommitSelectionAdapter( DocumentViewBase view_ )
	{
		view = view_;		
	}

	@Override
	public void widgetSelected( SelectionEvent evt ) {
		// The view is refreshed first, then marked unmodified, so the state is cleared after the
		// refresh.
		view.refreshNow();
		view.setModified( false );
	}
}
