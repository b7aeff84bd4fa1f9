/*
 * Handles a double click in the document tree for the first selected element, all inside
 * runWithoutRedraw of the tree view. A node with children is toggled: it is either fully collapsed
 * or opened one level, and the new state is recorded with setItemExpanded. Search highlights are
 * redrawn when a find text is set. For a pager node, the page size grows, the pager's document is
 * refreshed, and the document that was next is selected.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;

import app.utils.document.DocumentField;

/**
 * Double click handler of the document tree: toggles the
 * expansion of a node or loads more documents of a pager.
 */
class DocsDoubleClickListener
implements IDoubleClickListener
{
	final DocumentTreeView treePanel;

	DocsDoubleClickListener( DocumentTreeView treePanel_ )
	{
		treePanel = treePanel_;
	}

	@Override
	public void doubleClick( DoubleClickEvent evt ) {
		IStructuredSelection sel = (IStructuredSelection)evt.getSelection();
		// A null or empty selection does nothing.
		if( sel == null || sel.isEmpty() ) return;
		
		Object obj_clicked = sel.getFirstElement();
		treePanel.runWithoutRedraw( ()-> {
			if( ((ITreeContentProvider)treePanel.viewer.getContentProvider()).hasChildren(obj_clicked) ) {
				if( treePanel.viewer.getExpandedState(obj_clicked) ) {
					// -1 collapses every level below the node, while the expand branch opens only
					// one level.
					treePanel.viewer.collapseToLevel( obj_clicked, -1 );
					treePanel.setItemExpanded( (DocumentField)obj_clicked, false );
				} else {
					treePanel.viewer.expandToLevel( obj_clicked, 1 );
					treePanel.setItemExpanded( (DocumentField)obj_clicked, true );					
				}
			}
			if( treePanel.searchBar.hasFindText() ) treePanel.updateSearchHighlights();
			
			if( obj_clicked instanceof DocumentPager ) {
				DocumentPager pager = (DocumentPager)sel.getFirstElement();
				// The next document is read before increasePageSize is called. If it is not null,
				// it is selected and scrolled into view after the refresh, because setSelection is
				// called with reveal true.
				DocumentField next = pager.getNextDocument();
				pager.increasePageSize();
				treePanel.viewer.refresh( pager.getDocument() );		
				if( next != null ) {
					treePanel.viewer.setSelection( new StructuredSelection(next), true );
				}
			}
		});
	}
}
