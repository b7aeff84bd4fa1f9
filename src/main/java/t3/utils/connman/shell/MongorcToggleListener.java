/*
 * Keeps the mongorc path field and its picker toolbar enabled exactly while the checkbox is
 * ticked, then refreshes the picker icon so Linux shows a matching image.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class MongorcToggleListener extends SelectionAdapter {

	final ShellSettingsPanel panel;
	final ToolItem item;

	MongorcToggleListener(ShellSettingsPanel panel, ToolItem item) {
		this.panel = panel;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean selection = panel.mongorcCheck.getSelection();
		panel.mongorcText.setEnabled(selection);
		panel.mongorcToolBar.setEnabled(selection);
		panel.updateItemIcon(item);
	}
}
