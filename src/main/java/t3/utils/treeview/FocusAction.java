/*
 * Coalescing updater whose update step moves keyboard focus to the owning node's result tree.
 */
package t3.utils.treeview;

import t3.utils.widgets.CoalescingUpdater;

class FocusAction extends CoalescingUpdater {

	final BaseNode owner;

	/**
	 * Constructor for FocusAction.
	 * @param node BaseNode
	 */
	FocusAction(BaseNode node) {
		super();
		owner = node;
	}

	@Override
	public void runUpdate() {
		owner.resultTree.setFocus();
	}

}
