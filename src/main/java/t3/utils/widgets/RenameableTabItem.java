/*
 * Handles a tool item's selection by opening a popup near the toolbar with the stored title and
 * style, passing 200 to the popup factory. The popup is shown and focused, and the item's tooltip
 * is cleared.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.FormLayouts;

class RenameableTabItem extends SelectionAdapter {
	final ToolBar toolBar;
	final String shellTitle;
	final int shellStyle;
	final ToolItem toolItem;

	RenameableTabItem(ToolBar toolBar, String shellTitle, int shellStyle, ToolItem toolItem) {
		this.toolBar = toolBar;
		this.shellTitle = shellTitle;
		this.shellStyle = shellStyle;
		this.toolItem = toolItem;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The popup belongs to the toolbar's shell and is placed by the helper relative to the
		// toolbar.
		Shell popup = FormLayouts.createLinkPopupNearControl(toolBar.getShell(), 
				shellTitle, shellStyle, 200, toolBar);
		popup.setVisible(true);
		popup.setFocus();
		toolItem.setToolTipText(null);
	}
}
