/*
 * On selection of a tool item, opens a popup shell near the toolbar with the stored title and
 * style and gives it focus. It also clears the item's tool-tip while the popup is open. When the
 * popup is disposed, the tool-tip text passed to the constructor is put back.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.FormLayouts;

class PopupToolItemListener extends SelectionAdapter {

	final ToolBar bar;
	final String title;
	final int style;
	final ToolItem toolItem;
	final String tooltip;
	
	PopupToolItemListener(ToolBar bar, String title, int style, ToolItem item,
			String tooltip) {
		this.bar = bar;
		this.title = title;
		this.style = style;
		this.toolItem = item;
		this.tooltip = tooltip;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		Shell shell = FormLayouts.createPopupNearControl(bar.getShell(), 
				title, style, 200, bar);
		
		shell.setVisible(true);
		shell.setFocus();
		
		/* Hide tool-tip while popup shell is visible. */
		toolItem.setToolTipText(null);
		
		ToolItem i = toolItem;
		String t = tooltip;
		
		// Restores the tooltip given at construction rather than one read from the item. The
		// disposed check skips an item that was disposed before the popup.
		shell.addDisposeListener(e -> {
			if (i.isDisposed()) {
				return;
			}
			/* Restore the tool-tip. */
			i.setToolTipText(t);
		});
	}
}
