/*
 * Supplies tree labels: an IndexInfo shows its name, an IndexTreeNode shows its own text, and any
 * other element gets an empty string.
 */
package app.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.eldanex.gui.index.model.IndexInfo;
import app.eldanex.gui.index.model.IndexTreeNode;

class IndexLabelProvider extends ColumnLabelProvider {
	
	final IndexManagerTab tab;
	
	IndexLabelProvider(final IndexManagerTab tab) {
		super();
		this.tab = tab;
	}
	

		
	@Override
	public String getText(Object e) {
		
		if(e instanceof IndexInfo ) {
	
			return ((IndexInfo) e).getName();
		
		} else if (e instanceof IndexTreeNode) {
			
			return ((IndexTreeNode) e).getText();
		}
	
		return "";
	}
	
}
