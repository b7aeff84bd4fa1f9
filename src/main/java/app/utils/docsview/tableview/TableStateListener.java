/*
 * After each viewer refresh, asks the owning view to apply its column order and passes along
 * whether the refresh has ended.
 */
package app.utils.docsview.tableview;

import t3.utils.columns.ViewerEventHandler;

class TableStateListener implements ViewerEventHandler {
	final DocsTableView owner;

	TableStateListener(DocsTableView view) {
		owner = view;
	}
	
	@Override
	public void onRefreshed(boolean ended) {
		owner.applyColumnOrder(ended);
	}
}
