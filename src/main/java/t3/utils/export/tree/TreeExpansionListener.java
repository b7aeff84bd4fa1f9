/*
 * Refreshes the checkboxes of a node's direct children through the panel's updateCheckbox each
 * time that node is expanded. Deeper levels are handled when they are expanded in turn, and
 * collapsing does nothing.
 */
package t3.utils.export.tree;


import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionListener implements ITreeViewerListener {

 FieldSelectionPanel view;

 TreeExpansionListener(FieldSelectionPanel view) {

        this.view = view;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {

    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // update every child of the node that was just expanded
        for (ColumnDef col: ((ColumnDef) event.getElement()).getChildren()){
            view.updateCheckbox(col);
        }
    }
}
