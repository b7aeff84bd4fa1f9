/*
 * Hosts a tree of resource nodes in an SWT composite and wires it up: a JFace viewer with a label
 * provider, a content provider whose load task sets the viewer input when done, drag and drop, a
 * context menu rebuilt each time it opens, double-click handling through ElementActionVisitor, and
 * expand and collapse shortcuts. Subclasses fill the context menu and find action through
 * protected hooks, and may replace the viewer, label provider or content provider factories. The
 * constructor creates the tree, viewer and content provider before any other setup step, since
 * every later step reads those fields.
 */
package app.connections.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;
import app.model.ResourceType;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public abstract class ExplorerPanel extends Composite {
    protected final AppWindow appWindow;
    public final Tree tree;
    public final TreeViewer viewer;
    /**
     * Created in every constructor but attached to the viewer only when asked; otherwise a
     * subclass calls applyContentProvider itself.
     */
    public ConnectionTreeProvider contentProvider;

    /**
     * Set only by applyContentProvider, so it stays null when the content provider was not
     * applied.
     */
    private CompletableFuture loadFuture;

    public ExplorerPanel(AppWindow appWindow, Composite parent, WidgetFactory2 factory) {
        this(appWindow, parent, factory, null);
    }

    public ExplorerPanel(AppWindow appWindow, Composite parent, WidgetFactory2 factory, ResourceType type) {
        this(appWindow, parent, factory, type, true);
    }

    /**
     * The content provider is created after viewer is assigned, because the default factory passes
     * the viewer to the provider.
     */
    public ExplorerPanel(AppWindow appWindow, Composite parent, WidgetFactory2 factory, ResourceType type, boolean createContentProvider) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;

        setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        this.tree = createTree(factory);
        this.viewer = createViewer(tree);
        // New input opens two levels deep, so top-level items show their children.
        this.viewer.setAutoExpandLevel(2);
        this.contentProvider = createContentProvider(type);

        applyLabelProvider(createLabelProvider());

        if (createContentProvider) {
            applyContentProvider(contentProvider);
        }

        setupDragAndDrop(viewer);
        setupContextMenu(tree);
        setupDoubleClick();
        setupKeyBindings(tree);

        viewer.addTreeListener(new TreeExpansionHandler(this));
    }

    public void refresh() {
        // Delegates to the provider's node loading; reloadContent calls its tree refresh instead.
        contentProvider.loadNodes();
    }

    public void reloadContent() {
        contentProvider.refreshTree();
    }

    protected Composite createPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        return composite;
    }

    protected TreeViewer createViewer(Tree tree) {
        return new TreeViewer(tree);
    }

    protected AppController getDatabase() {
        return appWindow.getConnectionManager();
    }

    protected ElementLabelProvider createLabelProvider() {
        return new ElementLabelProvider();
    }

    protected ConnectionTreeProvider createContentProvider(ResourceType type) {
        return new ConnectionTreeProvider(appWindow, viewer, type);
    }

    private Tree createTree(WidgetFactory2 factory) {
        // The tree sits inside its own filled panel composite rather than directly in this panel.
        Tree tree = (Tree) factory.createTree(createPanel(this));
        tree.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        return tree;
    }

    private void applyLabelProvider(ElementLabelProvider labelProvider) {
        viewer.setLabelProvider(labelProvider);
    }

    protected void applyContentProvider(ConnectionTreeProvider contentProvider) {
        viewer.setContentProvider(contentProvider);

        // The input is set on the display thread, and only if the tree still exists, once the
        // provider's load task finishes. Failures are logged and turned into a null result, so
        // loadFuture completes normally either way.
        loadFuture = contentProvider.getLoadTask()
                .thenRun(() -> SwtUtils.syncExecIfAlive(tree, () -> viewer.setInput(contentProvider.snapshotRootNodes(false))))
                .exceptionally(t -> {
                    Logger.error(t);
                    return null;
                });
    }

    public CompletableFuture getLoadFuture() {
        return loadFuture;
    }

    private void setupDragAndDrop(TreeViewer viewer) {
        Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};
        // One helper supplies both the drag source and the drop target for the viewer.
        TreeDndSupport nodeState = new TreeDndSupport(viewer);
        // Drag and drop operations bitmask
        int operations = 19;
        viewer.addDragSupport(operations, transferTypes, nodeState.createDragSource());
        viewer.addDropSupport(operations, transferTypes, nodeState.createDropTarget());
    }

    private void setupKeyBindings(Tree tree) {
        ShortcutTable shortcutTable = new ShortcutTable();
        bindActions(tree, shortcutTable);
        ShortcutListeners.attachKeyListeners(tree, shortcutTable);
    }

    protected void bindActions(Tree tree, ShortcutTable shortcutTable) {
        // Expand-all and collapse-all shortcuts act on the content provider; find goes to the
        // onFindReplace hook, which does nothing unless overridden.
        shortcutTable.forBinding(ShortcutAction2.GENERAL_EXPAND_ALL).to(contentProvider::expandEverything);
        shortcutTable.forBinding(ShortcutAction2.GENERAL_COLLAPSE_ALL).to(contentProvider::collapseEverything);
        shortcutTable.forBinding(ShortcutAction2.FIND_REPLACE_OPEN_FIND).to(this::onFindReplace);
    }

    protected void setupContextMenu(Tree tree) {
        Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.setMenu(menu);

        menu.addMenuListener(MenuListener.menuShownAdapter(e -> {
            // Items from the previous showing are disposed first, so the menu is rebuilt from
            // scratch each time it opens.
            Arrays.stream(menu.getItems()).forEach(Widget::dispose);

            TreeItem[] selection = tree.getSelection();
            if (selection == null || selection.length == 0) {
                return;
            }

            // Only the first selected item decides the menu contents.
            Object item = selection[0].getData();
            if (item instanceof TreeNode) {
                buildContextMenu(menu, (TreeNode) item);
            } else {
                Logger.error("Unknown element found in Query Manager: " + item);
            }
        }));
    }

    protected void setupDoubleClick() {
        tree.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
            // Only double-clicks with the first mouse button open elements.
            if (e.button != 1) {
                return;
            }

            TreeItem[] selection = tree.getSelection();
            if (selection == null || selection.length == 0) {
                return;
            }

            Object item = selection[0].getData();
            if (item instanceof TreeNode) {
                openElement((TreeNode) item);
            } else {
                Logger.error("Unknown element found in My Resources tree: " + item);
            }
        }));
    }

    protected void openElement(TreeNode node) {
        // A fresh visitor for each call; the node's dispatch picks the action for its type.
        node.dispatch(new ElementActionVisitor(this));
    }

    protected void toggleExpanded(TreeNode node) {
        viewer.setExpandedState(node, !viewer.getExpandedState(node));
    }

    public MenuItem addMenuItem(Menu menu, String text, Consumer<SelectionEvent> onClick) {
        return createMenuItem(menu, text, null, onClick);
    }

    public ActionMenuItem createMenuItem(Menu menu, String text, GuiIcon guiIcon, Consumer<SelectionEvent> onClick) {
        ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.PUSH);
        menuItem.setText(text);
        // Without an icon, the item gets a blank image instead.
        if (guiIcon == null) {
            menuItem.applyBlankImage();
        } else {
            menuItem.setImage(IconRegistry.getIcon(guiIcon));
        }

        menuItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(onClick));
        return menuItem;
    }

    public MenuItem createExpandItem(TreeNode node, Menu m) {
        Collection<TreeNode> children = node.getChildNodes();
        // True only if some child has children of its own, and only then are the recursive items
        // offered. Example: a node with two leaf children gets only Expand or Collapse.
        boolean hasChildren = children.stream().anyMatch(c -> !c.getChildNodes().isEmpty());

        MenuItem expandRecursivelyItem;
        // The item offered follows the node's current state: Collapse when expanded, Expand when
        // not.
        if (viewer.getExpandedState(node)) {
            expandRecursivelyItem = addMenuItem(m, "&Collapse", e -> contentProvider.collapseNode(node));
            if (hasChildren) {
                ShortcutBinder.setMenuAccelerator(addMenuItem(m, "&Collapse recursively",
                        e -> contentProvider.collapseSubtree()), ShortcutAction2.GENERAL_COLLAPSE_RECURSIVELY);
            }
        } else {
            expandRecursivelyItem = addMenuItem(m, "&Expand", e -> contentProvider.expandNode(node));
            if (hasChildren) {
                ShortcutBinder.setMenuAccelerator(addMenuItem(m, "&Expand recursively",
                        e -> contentProvider.expandSubtree()), ShortcutAction2.GENERAL_EXPAND_RECURSIVELY);
            }
        }

        if (node instanceof FolderNode) {
            Object[] expanded = viewer.getExpandedElements();
            // Expand all is offered only while fewer nodes are expanded than the provider reports
            // as expandable; collapse all is offered only while at least one node is expanded.
            if (contentProvider.getExpandableNodes().size() > expanded.length) {
                ShortcutBinder.setMenuAccelerator(addMenuItem(m, "&Expand all folders",
                        e -> contentProvider.expandEverything()), ShortcutAction2.GENERAL_EXPAND_ALL);
            }

            if (expanded.length > 0) {
                ShortcutBinder.setMenuAccelerator(addMenuItem(m, "&Collapse all folders",
                        e -> contentProvider.collapseEverything()), ShortcutAction2.GENERAL_COLLAPSE_ALL);
            }
        }

        // The Expand or Collapse item stays in the menu but is disabled for a node without
        // children.
        expandRecursivelyItem.setEnabled(!children.isEmpty());
        return expandRecursivelyItem;
    }

    protected void onFindReplace() {
        // Overridden if needed
    }

    protected void buildContextMenu(Menu menu, TreeNode treeNode) {
        // Overridden on demand
    }

}
