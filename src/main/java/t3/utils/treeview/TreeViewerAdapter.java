/*
 * Viewer subclass that passes new input to the owning node. It also asks the owner to schedule a
 * refresh whenever the viewer refreshes, creates an item or removes one.
 */
package t3.utils.treeview;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.FilteredTreeViewer;

class TreeViewerAdapter extends FilteredTreeViewer {
    
    final BaseNode owner;
    
    /**
     * Constructor for TreeViewerAdapter.
     * @param tree Tree
     */
    TreeViewerAdapter(BaseNode node, Tree tree) {
        super(tree);
        this.owner = node;

    }
    
    @Override
    protected void inputChanged(final Object input, final Object oldInput) {
        super.inputChanged(input, oldInput);
        // Called after super, so the viewer has already switched to the new input when the owner
        // receives it.
        owner.setSourceItems(input);
        
    }
    
    @Override
    protected void internalRefresh(Widget widget, Object element, boolean updateLabels,
            boolean refreshChildren) {
        super.internalRefresh(widget, element, updateLabels, refreshChildren);
        // the viewer's constructor refreshes (filter, comparator) before the owner is set
        if (owner != null) {
            owner.scheduleRefresh();
        }
    }
    
    @Override
    protected Item newItem(Widget parent, int style, int index) {
        // The refresh is scheduled here before the item is built, whereas remove below schedules
        // it after the item is gone.
        owner.scheduleRefresh();
        return super.newItem(parent, style, index);
    }
    
    @Override
    public void remove(Object parent, int index) {
        super.remove(parent, index);
        owner.scheduleRefresh();
    }

}
