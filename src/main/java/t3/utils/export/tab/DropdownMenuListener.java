/*
 * Pops up a drop-down menu directly below a tool item when the item is selected.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

class DropdownMenuListener extends SelectionAdapter {
	final ToolItem toolItem;
	final Menu menu;
	final ExportSettingsDialog dialog;
	DropdownMenuListener(ExportSettingsDialog dialog, ToolItem toolItem, Menu menu) {
		this.dialog = dialog;
		this.toolItem = toolItem;
		this.menu = menu;
	}
	
	public void widgetSelected(SelectionEvent event) {
		Rectangle toolItemRectangle = toolItem.getBounds();
		// Tool item bounds are relative to the toolbar, so the top-left corner is converted to the
		// display coordinates that Menu.setLocation expects.
		Point p = toolItem.getParent().toDisplay(new Point(
				toolItemRectangle.x, toolItemRectangle.y));
		// The menu's top edge goes at the item's bottom edge. For example, an item at display
		// (100, 40) with height 24 opens the menu at (100, 64).
		menu.setLocation(p.x, p.y + toolItemRectangle.height);
		menu.setVisible(true);
	}

}
