/*
 * Forwards each selection event of the tree widget to onMove of the DocumentsView given at
 * construction; the event itself is not read.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree selection listener
 */
class TreeSelectionAdapter extends SelectionAdapter
{
	final DocumentsView tree;
	
	TreeSelectionAdapter( DocumentsView tree_ )
	{
		tree = tree_;
	}

	@Override
	public void widgetSelected( SelectionEvent evt )
	{
		tree.onMove();
	}
}
