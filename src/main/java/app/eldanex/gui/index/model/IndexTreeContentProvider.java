/*
 * Feeds the index tree: an array of IndexInfo is the top-level input, each index's children are
 * its key nodes, and each key node reports its owning index as parent. Any other input or element
 * gives no elements, no children or a null parent.
 */
package app.eldanex.gui.index.model;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class IndexTreeContentProvider implements ITreeContentProvider {

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof IndexInfo[]) {
            return (IndexInfo[]) inputElement;
        }
        
        return new Object[0];
    }
    
    @Override
    public Object[] getChildren(Object parentElement) {
        if (!(parentElement instanceof IndexInfo)) {
            return new Object[0];
        }
        
        IndexInfo index = (IndexInfo) parentElement;
        return index.getChildren().toArray();
    }

    public Object getParent(Object element) {
        if (element instanceof IndexTreeNode) {
            IndexTreeNode node = (IndexTreeNode) element;
            return node.getParent();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IndexInfo) {
            IndexInfo index = (IndexInfo) element;
            return index.getChildren().size() > 0;
        }
        return false;
    }

}
