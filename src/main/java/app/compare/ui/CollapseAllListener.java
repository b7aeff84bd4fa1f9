/*
 * Selection handler that asks the holder's container to collapse its items through collapseAll2,
 * then logs the action at debug level.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CollapseAllListener extends SelectionAdapter {

	final SyncViewHolder context;

	CollapseAllListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.context.container.collapseAll2();
		Logger.debug("All collapsed");
	}
}
