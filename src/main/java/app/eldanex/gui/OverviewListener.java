/*
 * Selection listener that calls addBucket on the tree view's application window each time its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OverviewListener extends SelectionAdapter
{
	final ConnectionTreeView treeView;

	OverviewListener(final ConnectionTreeView treeView) 
		{ this.treeView = treeView; }

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		treeView.appWindow.addBucket();
	}
};
