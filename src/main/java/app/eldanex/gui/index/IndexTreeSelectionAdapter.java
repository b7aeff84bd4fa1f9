/*
 * Keeps the index tab's selectedIndex in step with a single-item tree selection and refreshes the
 * tab's buttons.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import app.eldanex.gui.index.model.IndexInfo;

class IndexTreeSelectionAdapter extends SelectionAdapter {
	
	final IndexManagerTab tab;
	
	IndexTreeSelectionAdapter(final IndexManagerTab tab) {
		super();
		this.tab = tab;
	}
	

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if(tab.tree.getSelection().length==1 &&  null!=e.item) {
			
			TreeItem t = (TreeItem) e.item;
			
			
			// Top-level items hold an IndexInfo, and child rows resolve to the IndexInfo of their
			// direct parent.
			if(null==t.getParentItem())  // index 
			{				
				tab.selectedIndex = (IndexInfo) t.getData();
				
				
			} else if(null!=t.getParentItem()) { // tree item
				
				tab.selectedIndex = (IndexInfo) t.getParentItem().getData();
				
			}
			
		}
		
		
		// With several items selected, the previous selectedIndex is kept, and the buttons still
		// update if one is set.
		if(null != tab.selectedIndex) {
			
			tab.updateButtons();
			
		}
		
		
	}
}
