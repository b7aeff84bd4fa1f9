/*
 * Selection listener that asks the tree view's application window to edit the selected index
 * whenever its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ContextListener extends SelectionAdapter
{
	final ConnectionTreeView treeView;

	ContextListener(final ConnectionTreeView treeView) 
		{ this.treeView = treeView; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		treeView.appWindow.editSelectedIndex();
	}
};
