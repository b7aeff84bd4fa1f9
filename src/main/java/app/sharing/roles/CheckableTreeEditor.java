/*
 * Shows resource nodes in a checkbox tree with Select all and Deselect all toolbar buttons, and
 * mirrors user check changes into a CheckStateManager. A background thread walks every node from
 * the content provider's roots and records each as unchecked. getCheckedMappings reads the live
 * tree items on the display thread and maps each checked node that has a parent to its copy
 * option, defaulting to DO_NOT_COPY. Whether a second column exists, and its header, depend on the
 * resource type.
 */
package app.sharing.roles;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.reschema.CheckStateManager;
import app.model.ResourceType;
import app.connections.tree.TreeNode;
import app.utils.NamedThread;
import app.utils.gui.LazyCheckboxTreeViewer;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.ExpandableLabelProvider;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.ViewerEditorBase;
import t3.utils.widgets.WidgetFactory2;

public class CheckableTreeEditor extends AbstractCopyPolicyViewer {

    /**
     * Assigned only in createViewer and given no field initializer, so a value set while the
     * superclass constructor runs survives and is usable right after super returns.
     */
    private CheckboxTreeViewer treeViewer;
    final CheckStateManager checkedState;

    protected ToolItem selectAllItem;
    protected ToolItem deselectAllItem;

    /**
     * Public and reused: each getCheckedMappings call clears and refills this same map and returns
     * it, so results handed out earlier change too.
     */
    public Map copyMappings = new HashMap();

    public CheckableTreeEditor(Composite parent, ResourceType options) {
        super(parent, options, new SharedFolderTreeContentProvider(options));

        // Needs treeViewer, which is non-null here only if the superclass constructor has already
        // called createViewer.
        this.checkedState = new CheckStateManager(treeViewer);
        treeViewer.addTreeListener(new ExpandChildrenListener(this));
        treeViewer.addCheckStateListener(event -> {
            checkedState.setChecked((TreeNode)event.getElement(), event.getChecked());
        });

        //-- initialise the check state of every node in the background
        new NamedThread(() -> {
            // pop takes from the front and addAll appends at the back, so nodes are visited level
            // by level and each gets false once.
            final Deque<TreeNode> nodes = new ArrayDeque<>(contentProvider.getRoots());

            while (!nodes.isEmpty()) {
                final TreeNode node = nodes.pop();
                if (!node.getChildNodes().isEmpty()) {
                    nodes.addAll(node.getChildNodes());
                }

                checkedState.putState(node, false);
            }
        }, "Rtree").start();

        // SWT holds back layout of this composite while deferred.
        setLayoutDeferred(true);
    }

    @Override
    protected TreeColumnLayout createColumnLayout() {
        return new SharingTreeColumnLayout();
    }

    @Override
    protected TreeViewer createViewer(Tree tree) {
        treeViewer = new LazyCheckboxTreeViewer(tree);
        return treeViewer;
    }

    @Override
    public boolean isChecked(Object element) {
        return treeViewer.getChecked(element);
    }

    @Override
    public void setColorProvider(final TreeNode node) {
        // Marks the node checked only in checkedState; nothing in this method touches the tree
        // item itself.
        checkedState.setChecked(node, true);
    }

    @Override
    protected Composite createContentComposite() {
        // The toolbar is added to this composite before the content composite, so it comes first
        // among the children.
        createToolBar(this);
        return super.createContentComposite();
    }

    @Override
    protected Tree createTree(Composite parent) {
        Tree tree = (Tree) WidgetFactory2.CHECK_TREE.createWidget(parent);
        tree.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        return tree;
    }

    @Override
    protected ExpandableLabelProvider createLabelProvider() {
        return new FolderLabelProvider(this, options);
    }

    @Override
    protected ViewerEditorBase createEditingSupport(TreeViewer viewer) {
        return new CopyPolicyEditingSupport(this, viewer);
    }

    private void createToolBar(Composite parent) {
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        toolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        toolBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        /** create "Select all" toolbar item */
        selectAllItem = new ToolItem(toolBar, SWT.PUSH);
        selectAllItem.setText("Select all");
        selectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.SelectAll));
        selectAllItem.addSelectionListener(new CheckAllListener(this));

        /** create "Deselect all" toolbar item */
        deselectAllItem = new ToolItem(toolBar, SWT.PUSH);
        deselectAllItem.setText("Deselect all");
        deselectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.DeselectAll));
        deselectAllItem.addSelectionListener(new UncheckAllListener(this));
    }

    @Override
    protected TreeViewerColumn addFirstColumn(TreeViewer viewer, TreeColumnLayout columnLayout) {
        TreeViewerColumn cols = super.addFirstColumn(viewer, columnLayout);
        cols.getColumn().setText("Name");
        return cols;
    }

    @Override
    protected TreeViewerColumn addSecondColumn(TreeViewer viewer, TreeColumnLayout columnLayout) {
        TreeViewerColumn cols = null;
        // Only MongoDB connections, SQL connections and tasks get a second column; any other type
        // returns null, so callers must handle a missing column.
        if (options == ResourceType.MONGODB_CONNECTION ||
                options == ResourceType.SQL_CONNECTION) {
            cols = super.addSecondColumn(viewer, columnLayout);
            cols.getColumn().setText("Copy Operation");
        } else if (options == ResourceType.TASK) {
            cols = super.addSecondColumn(viewer, columnLayout);
            cols.getColumn().setText("Connection mapping");
        }
        return cols;
    }

    /**
     *
     * @return a map of the checked {@link TreeNode}s that have a parent and their related {@link CopyCredentialsOption}
     */
    public Map getCheckedMappings() {
        // Clearing first drops entries left from earlier calls.
        copyMappings.clear();
        // SWT widgets may only be read on the display thread, so the item walk runs through
        // syncExecOnDisplay before the map is returned.
        SwtUtils.syncExecOnDisplay(() -> {
            if (tree != null) {
                final TreeItem[] items = tree.getItems();
                for (TreeItem item : items) {
                    collectCheckedItems(item);
                }
            }
        });
        return copyMappings;
    }

    /**
     * Children are visited whether or not this item is checked, so a checked child under an
     * unchecked parent is still collected; top-level nodes with no parent node are never added.
     */
    private void collectCheckedItems(final TreeItem item) {
        if (item.getChecked()) {
            final Object data = item.getData();
            if (data instanceof TreeNode) {
                final TreeNode node = (TreeNode) data;
                if (node.getParentNode() != null) {
                    copyMappings.put(node,
                            this.copyStates.getOrDefault(node,
                                    CopyCredentialsOption.DO_NOT_COPY));
                }
            }
        }

        for (final TreeItem subItem : item.getItems()) {
            collectCheckedItems(subItem);
        }
    }

}
