package t3.utils.treeview;

import t3.utils.widgets.CoalescingUpdater;

/**
 * Moves the focus to the filter box of the tree, once per burst of requests.
 */
class FilterFocusAction extends CoalescingUpdater {

	final BaseNode owner;

	FilterFocusAction(BaseNode node) {
		super();
		owner = node;
	}

	@Override
	public void runUpdate() {
		// This touches an SWT widget, so it must run on the UI thread.
		owner.filterText.forceFocus();
	}

}
