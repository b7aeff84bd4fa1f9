package t3.utils.export.connection;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.ServerTreeLabelProvider;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Tree of servers, databases and collections; the owner sets the input (a list of connection
 * nodes) on the viewer.
 */
public class ServerTreePanel extends Composite {
    private final TreeViewer treeViewer;

    /**
     * @param multiSelect whether several nodes can be selected at once
     */
    public ServerTreePanel(final Composite parent, final boolean multiSelect) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        // SWT style bits are fixed at creation, so the selection mode cannot change later; a new
        // panel is needed.
        final Tree tree = new Tree(this, (multiSelect ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        treeViewer = new TreeViewer(tree);
        treeViewer.setContentProvider(new ServerTreeContentProvider(treeViewer));
        // The delegating provider draws styled text, so ServerTreeLabelProvider must supply styled
        // labels.
        treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new ServerTreeLabelProvider()));
        // Level 2 expands the top-level nodes one level when input is set; deeper nodes stay
        // collapsed.
        treeViewer.setAutoExpandLevel(2);
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }
}
