/*
 * Renames the tab at a stored point. A text input dialog is opened with the tab's current name and
 * a tab-name validator. On OK, the entered name replaces the tab text.
 */
package t3.utils.widgets;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.dialogs.TextInputDialog;

class RenameTabListener extends SelectionAdapter {

	final TabFolder2 tabFolder;
	final Point point;

	RenameTabListener(TabFolder2 tabFolder, Point point) {
		this.tabFolder = tabFolder;
		this.point = point;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CTabItem item = tabFolder.getItem(point);
		
		String oldName = null;
		Object extra = item.getData("extraSpace");
		
		// A String stored under the item's "extraSpace" key is a suffix on the visible text. It is
		// cut off before editing and appended again after OK. For example, text "Logs  " with
		// suffix "  " offers "Logs" for editing.
		if (extra instanceof String) {
			String extraSpace = (String) extra;
			int length = item.getText().length()-extraSpace.length();
			oldName = item.getText().substring(0, length);
		} else {
			oldName = item.getText();
		}
		
		InputDialog dlg = new TextInputDialog(item.getControl().getShell(), "Rename Tab",
				"Please enter a name for the tab:", oldName, SwtUtils.createTabNameValidator());
		
		try {
			if (dlg.open() == InputDialog.OK) {
				String newName = dlg.getValue();
				
				if (extra instanceof String) {
					newName = newName.concat((String) extra);
				}
				
				item.setText(newName);
			}
		} finally {
			dlg.close();
		}
	}
}
