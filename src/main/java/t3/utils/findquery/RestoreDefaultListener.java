/*
 * Selection handler that marks the top-level tab as active, restores the panel's default query,
 * and then shows an info notice on the panel's shell confirming the restore.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabKind;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;

class RestoreDefaultListener extends SelectionAdapter {

	final QueryTabBase panel;

	RestoreDefaultListener(QueryTabBase panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		panel.activeTabKind = TabKind.TOP_LEVEL_TAB;

			panel.restoreDefaultQuery();
			NoticeManager.instance.showNotice( 
					panel.getShell(), NoticeType.INFO, "The default query has been restored");
	}
}
