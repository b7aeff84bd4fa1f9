/*
 * Selection listener bound to one collection history node; selecting its widget asks the tree
 * view's application window to open the history of that node's collection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.treeview.CollectionHistoryNode;

class SelectedItemListener extends SelectionAdapter
{
	final CollectionHistoryNode item;

	final ConnectionTreeView treeView;

	SelectedItemListener(final ConnectionTreeView treeView, final CollectionHistoryNode item)
	{
		this.treeView = treeView;
		this.item = item;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		treeView.appWindow.openCollectionHistory(item.getCollection());
	}
};
