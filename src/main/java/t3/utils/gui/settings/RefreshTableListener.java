/*
 * On selection, sets the header of the owning panel's allow-list table hidden and then visible
 * again, so it ends up visible whatever it was before.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTableListener extends SelectionAdapter {
	final SharingSettingsPanel owner;

	RefreshTableListener(SharingSettingsPanel sharingSettingsPanel) {
		owner = sharingSettingsPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.allowListViewer.getTable().setHeaderVisible(false);
		owner.allowListViewer.getTable().setHeaderVisible(true);
	}
}
