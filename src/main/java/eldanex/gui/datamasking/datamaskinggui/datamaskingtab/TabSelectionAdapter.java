/*
 * Updates the add, edit and remove items whenever the tab folder selection changes. On any tab
 * other than the overview, remove is enabled and edit is disabled. On the overview tab, remove and
 * edit depend on whether any units are selected, and add requires a source connection.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionAdapter extends SelectionAdapter {
	final DataMaskingTab tab;

	TabSelectionAdapter(DataMaskingTab dataMaskingTab) {
		tab = dataMaskingTab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		final CTabItem selectedItem = tab.tabFolder.getSelection();
		tab.removeItem.setEnabled(selectedItem != tab.overviewTab);
		tab.editItem.setEnabled(false);
		if (selectedItem == tab.overviewTab) {
			boolean hasSelection = tab.getSelectedUnits().isEmpty() == false;
			tab.removeItem.setEnabled(hasSelection);
			tab.editItem.setEnabled(hasSelection);
			tab.addItem.setEnabled(tab.getSourceConnection() != null);
		}

	}
}
