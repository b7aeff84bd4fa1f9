/*
 * Builds a two-column tree viewer inside a grabbing composite and fills it from a
 * TreeContentProviderBase. The constructor works as a template method: it calls the overridable
 * create and add hooks in a fixed order, so overrides run before subclass fields are initialized.
 * The first column shows ElementLabelProvider labels, while the second gets its label provider and
 * editing support from the abstract factories. Both columns share one TreeColumnLayout with
 * weights 3 and 2.
 */
package t3.utils.widgets;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.connections.tree.ElementLabelProvider;
import app.connections.tree.TreeContentProviderBase;
import app.connections.tree.TreeNode;
import app.model.ResourceType;

public abstract class TreeViewComposite extends Composite {
    public final TreeContentProviderBase contentProvider;
    public final Tree tree;
    public final ResourceType options;
    public TreeViewComposite(Composite parent, TreeContentProviderBase contentProvider) {
        this(parent, contentProvider, null);
    }

    /**
     * options may be null, as the two-argument constructor passes.
     */
    public TreeViewComposite(Composite parent, TreeContentProviderBase contentProvider, ResourceType options) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        this.contentProvider = contentProvider;
        // Both fields are set before any hook runs, so hooks can read contentProvider and options.
        this.options = options;
        Composite contentComp = createContentComposite();
        contentComp.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        TreeColumnLayout layout = createColumnLayout();
        // The TreeColumnLayout must be on the tree's parent composite before the columns register
        // their weights with it.
        contentComp.setLayout(layout);
        tree = createTree(contentComp);
        TreeViewer viewer = createViewer(tree);
        // Level 2 expands the roots when input is set, so their children show; it is set before
        // setInput so that it applies.
        viewer.setAutoExpandLevel(2);
        addFirstColumn(viewer, layout);
        addSecondColumn(viewer, layout);
        // Input is set last, after both columns exist.
        setupContent(viewer);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tree.setEnabled(enabled);
    }

    protected Composite createContentComposite() {
        return new Composite(this, SWT.NONE);
    }

    /**
     * By default every element counts as checked; subclasses can override this.
     */
    public boolean isChecked(Object o) {
        return true;
    }

    public void setColorProvider(TreeNode child) {

    }

    protected Tree createTree(Composite parent) {
        Tree t = (Tree) WidgetFactory2.treeFactory.createWidget(parent);
        t.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        t.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        return t;
    }

    protected TreeViewer createViewer(Tree tree) {
        return new TreeViewer(tree);
    }

    protected int getFirstColumnWeight() {
        return 3;
    }

    protected int getSecondColumnWeight() {
        return 2;
    }

    protected TreeViewerColumn addFirstColumn(TreeViewer treeViewer, TreeColumnLayout layout) {
        TreeViewerColumn result = new TreeViewerColumn(treeViewer, SWT.NONE);
        // With weights 3 and 2, the first column takes three fifths of the width and the second
        // takes two fifths.
        layout.setColumnData(result.getColumn(), new ColumnWeightData(getFirstColumnWeight()));
        result.setLabelProvider(new ElementLabelProvider());
        return result;
    }

    protected abstract ExpandableLabelProvider createLabelProvider();

    protected abstract ViewerEditorBase createEditingSupport(TreeViewer treeViewer);

    protected TreeViewerColumn addSecondColumn(TreeViewer treeViewer, TreeColumnLayout layout) {
        TreeViewerColumn result = new TreeViewerColumn(treeViewer, SWT.NONE);
        layout.setColumnData(result.getColumn(), new ColumnWeightData(getSecondColumnWeight()));
        result.setLabelProvider(createLabelProvider());
        result.setEditingSupport(createEditingSupport(treeViewer));
        return result;
    }

    protected TreeColumnLayout createColumnLayout() {
        return new TreeColumnLayout();
    }

    protected void setupContent(TreeViewer treeViewer) {
        treeViewer.setContentProvider(contentProvider);
        // The viewer input is the provider's roots, not the provider itself.
        treeViewer.setInput(this.contentProvider.getRoots());
    }
}
