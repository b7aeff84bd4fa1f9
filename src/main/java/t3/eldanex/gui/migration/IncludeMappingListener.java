/*
 * Handles a check-style menu item that toggles whether a mapping is included. It reads the item's
 * new selection state, swaps the icon between the toggled and plain include icons, and passes the
 * state to the tree menu through setIncluded.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class IncludeMappingListener extends SelectionAdapter
{
	final MenuItem menuItem;
	final MigrationTreeMenu composite;
	
	IncludeMappingListener(MigrationTreeMenu c, MenuItem menuItem)
	{
		this.composite=c;
		this.menuItem=menuItem;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		boolean status=menuItem.getSelection();
		
		menuItem.setImage(IconRegistry2.getIcon(status?GuiIcon.IncludeMappingToggled:GuiIcon.IncludeMapping));
		composite.setIncluded(status);
	}
}
