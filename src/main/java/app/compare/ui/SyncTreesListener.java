package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Listener for sync between tree views. It simply passes all events to the context panel
 */
class SyncTreesListener extends SelectionAdapter {
	/**
	 * Reference to the SyncViewContainer object.
	 */
	final SyncViewContainer context;
	final Tree sourceTree;
	final Tree targetTree;

	/**
	 * Both trees are fixed at construction, and each event syncs that same pair.
	 */
	SyncTreesListener(SyncViewContainer context, Tree source, Tree target) {
		this.context = context;
		sourceTree = source;
		targetTree = target;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Argument order matters: source first, then target.
		context.syncTopItem(sourceTree, targetTree);
	}
}
