package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tree.BaseTreeViewer;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.DatabaseObjectNode;

/**
 * Tree viewer whose filter hides index option and index nodes that fail their own filter test;
 * every other element falls back to the base viewer's rule.
 */
public class FilteredTreeViewer extends BaseTreeViewer
{
    // ------ Constructors -----------------------------------------

    public FilteredTreeViewer(Composite parent)
    {
        super(parent);
        // Each constructor installs the same comparator, so the ordering is identical however the
        // viewer is built.
        initComparator();
    }

    public FilteredTreeViewer(Composite parent, int style)
    {
        super(parent, style);
        initComparator();
    }

    public FilteredTreeViewer(Tree tree)
    {
        super(tree);
        initComparator();
    }

    private void initComparator()
    {
        setComparator(new MoveToParentListener(this) );
    }

    /**
     *  Determines whether an index node should be rendered in the tree,
     *  based on whether it passes the index filter.
     *
     *  @param item  the {@link TreeItem} representing the tree element
     *  @return  <b>true</b> if the node should be rendered, <b>false</b> otherwise
     */

    @Override
    public boolean filter(TreeItem item)
    {
        Object element = item.getData();
        // DatabaseObjectNode is tested first, so an element that is both kinds is judged by its
        // DatabaseObjectNode filter.
        if (element instanceof DatabaseObjectNode)
            return ((DatabaseObjectNode)element).passesFilter();
        else
        if (element instanceof IndexNode)
            return ((IndexNode)element).passesFilter();
        else
            return super.filter(item);
    }

}
