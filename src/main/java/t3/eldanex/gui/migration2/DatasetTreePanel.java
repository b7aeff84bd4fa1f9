/*
 * Shows a dataset NodeTree as a three-column tree: table or query, editable alias, and join
 * condition. setNodeTree wraps the tree in a new DatasetTreeInput that carries the current
 * ProgressReporter. refresh and setSelectedSource redraw the tree fully expanded. Edits are not
 * made here: the context menu and the alias editor call action callbacks set by the owner, which
 * default to no-ops. The menu offers a properties action only when exactly one node is selected,
 * and which action depends on the node kind and its parent.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.ActionRegistry;
import app.eldanex.gui.MenuUtil;
import app.utils.Platform2;
import app.utils.Predicates2;
import app.utils.gui.ColumnEditorActivation;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.JoinColumnPair;
import app.utils.mongoimport.NodeState;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.UnnamedSource;
import t3.utils.al.validation.ProgressReporter;
import t3.utils.widgets.WidgetFactory2;

/** Panel with the tree structure of datasets. */
class DatasetTreePanel extends Composite {
    final TreeViewer viewer;
    private NodeTree contentMode;
    /**
     * Actions default to no-ops, so the menu and editors work before any setter is called. They
     * are typed with the arguments used below.
     */
    private BiConsumer<NodeState, FieldMapping> datasetEditAction = Predicates2.noOpBiConsumer();
    private Consumer<DatasetNode> arrayEditAction = Predicates2.noOpConsumer();
    private Consumer<NodeState> rootEditAction = Predicates2.noOpConsumer();
    private Runnable changeAction = Predicates2.noOpRunnable();
    /**
     * AliasEditingSupport calls this with the dataset's current name and the alias typed for it.
     */
    BiConsumer<String, String> renameAction = Predicates2.noOpBiConsumer();
    /**
     * Must be set before setNodeTree, because the new input captures it at that moment.
     */
    private ProgressReporter joinMode = ProgressReporter.EMPTY;

    public DatasetTreePanel(Composite parent, int style) {
        super(parent, style);

        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);

        Tree tree = (Tree)WidgetFactory2.treeFactory.createWidget(this);
        if(Platform2.isWindows() && ThemeSettings.instance.isDarkTheme()) {
            // On Windows with a dark theme, the tree's first erase-item listener is replaced by a
            // TreeItemPainter for this panel.
            tree.removeListener(SWT.EraseItem, tree.getListeners(SWT.EraseItem)[0]);
            tree.addListener(SWT.EraseItem, new TreeItemPainter(this));
        }
        viewer = new TreeViewer(tree);
        // Hash lookup speeds up finding tree items for elements, and relies on the nodes' equals
        // and hashCode staying fixed while they are in the viewer.
        viewer.setUseHashlookup(true);

        {
            TreeViewerColumn tableColumn = new TreeViewerColumn(viewer, SWT.NONE);
            layout.setColumnData(tableColumn.getColumn(), new ColumnWeightData(1));
            tableColumn.getColumn().setText("Table/Query");
            tableColumn.setLabelProvider(new ColumnNodeLabelProvider(this));
        }

        {
            TreeViewerColumn aliasColumn = new TreeViewerColumn(viewer, SWT.NONE);
            layout.setColumnData(aliasColumn.getColumn(), new ColumnWeightData(1));
            aliasColumn.getColumn().setText("Alias");
            aliasColumn.setLabelProvider(new UnitLabelProvider(this));
            aliasColumn.setEditingSupport(new AliasEditingSupport(this, viewer));
            TreeViewerEditor.create(viewer, new ColumnEditorActivation(viewer), 40);
        }

        {
            TreeViewerColumn joinColumn = new TreeViewerColumn(viewer, SWT.NONE);
            layout.setColumnData(joinColumn.getColumn(), new ColumnWeightData(1));
            joinColumn.getColumn().setText("Joined on");
            joinColumn.setLabelProvider(new TableItemLabelProvider(this));
        }

        viewer.setContentProvider(new TreeContentProvider());
        ColumnViewerToolTipSupport.enableFor(viewer);

        // Добавляем 12 пикселей к ширине каждого элемента дерева.
        int widthExtra = 12;
        tree.addListener(SWT.MeasureItem, e -> {
            if(e.type == SWT.MeasureItem) {
                e.width = e.width + widthExtra;
            }
        });

        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        menu.addMenuListener(new ContextMenuListener(this, menu));
    }

    /**
     * Rebuilds the menu from the current selection each time it is called. With zero or several
     * nodes selected, getSelectedItem is null, every instanceof test fails and no action is added.
     * The lambdas read the action fields only when clicked, so an action set after the menu was
     * built is still the one that gets called.
     */
    final void populateContextMenu(Menu menu) {
        ActionRegistry actions = new ActionRegistry();
        actions.startNewGroup();

        ImportTreeNode selection = getSelectedItem();
        if(selection instanceof RelationItem) {
            {
                FieldMapping relation = ((RelationItem)selection).relation;
                {
                    actions.addAction("&Edit dataset properties",
                        () -> {
                            datasetEditAction.accept(selection.getNodeType(), relation);
                        });
                }
            }
        }

        // Root dataset properties are offered only for the top-level table node, which has no
        // parent, and only when its dataset is a full table or an UnnamedSource.
        if(selection instanceof DataSetNode && selection.parent == null) {
            Dataset please = ((DataSetNode)selection).getDataset();
            if(please instanceof FullTableDataset || please instanceof UnnamedSource) {
                actions.addAction("&Edit root dataset properties",
                    () -> {
                        rootEditAction.accept(selection.getNodeType());
                    });
            }
        }

        // A dataset node under an array node edits the array's DatasetNode, taken from that
        // parent, not the node itself.
        if(selection instanceof DataSetNode && selection.parent instanceof OneToManyNode) {
            DatasetNode nodeType = ((OneToManyNode)selection.getParent()).relation;
            actions.addAction("&Edit array dataset properties",
                () -> {
                    arrayEditAction.accept(nodeType);
                });
        }

        actions.startNewGroup();

        MenuUtil.clearItems(menu);
        MenuUtil.addSections(menu, actions);
    }

    public void setProgressReporter(ProgressReporter joinMode) {
        this.joinMode = joinMode;
    }

    /**
     * The old input is replaced rather than updated, so any selectedSource set on it is dropped.
     */
    public void setNodeTree(NodeTree contentMode) {
        this.contentMode = contentMode;
        viewer.setInput(new DatasetTreeInput(contentMode, joinMode));
        viewer.expandAll();
    }

    /** Устанавливает выбранный источник и обновляет дерево, если он изменился. */
    public void setSelectedSource(NodeState table) {
        DatasetTreeInput input = (DatasetTreeInput)viewer.getInput();
        if(input == null)
            return;
        // Identity comparison: setting the same source again does nothing, so refresh and column
        // packing run only on a real change. With no input the call is ignored.
        if(input.selectedSource == table)
            return;

        input.selectedSource = table;
        refresh();
    }

    /**
     * After refreshing, the tree is expanded again and every column is resized to fit its new
     * content.
     */
    public void refresh() {
        viewer.refresh();
        viewer.expandAll();

        for(TreeColumn column: viewer.getTree().getColumns()) {
            column.pack();
        }
    }

    /** Called to open the properties editor for the given array dataset */
    public void setArrayEditAction(Consumer<DatasetNode> arrayEditAction) {
        this.arrayEditAction = arrayEditAction;
    }
    /** Called to open the properties editor for the given root dataset */
    public void setRootEditAction(Consumer<NodeState> rootEditAction) {
        this.rootEditAction = rootEditAction;
    }
    /**
     * Called to open the properties edit dialog for the given dataset.
     */
    public void setEditPropertiesAction(BiConsumer<NodeState, FieldMapping> datasetEditAction) {
        this.datasetEditAction = datasetEditAction;
    }

    public void setChangeAction(Runnable changeAction) {
        this.changeAction = changeAction;
    }


    public void setRenameAction(BiConsumer<String, String> renameAction) {
        this.renameAction = renameAction;
    }

    /**
     * Returns the node only when exactly one is selected; none or several give null.
     */
    private ImportTreeNode getSelectedItem() {
        List elements = getSelectedItems();
        if(elements.size() != 1) {
            return null;
        } else {
            return (ImportTreeNode)elements.get(0);
        }
    }

    private List getSelectedItems() {
        List list = new ArrayList();
        for(Object object : viewer.getStructuredSelection().toList()) {
            ImportTreeNode node = (ImportTreeNode)object;
            list.add(node);
        }
        return list;
    }

    /** Возвращает источник и набор данных выбранного элемента, либо null. */
    public Pair getSelectedPair() {
        // Only dataset nodes give a pair, of the node type and its dataset; any other selection
        // gives null.
        ImportTreeNode node = getSelectedItem();
        if(node instanceof DatasetItemBase) {
            return new Pair(node.getNodeType(), ((DatasetItemBase)node).getDataset());
        }
        return null;
    }

    /**
     * Builds one equality per column pair, child column on the dataset and parent column on the
     * parent, joined with AND. For dataset orders, parent customers and one pair (customer_id, id)
     * the result is orders.customer_id = customers.id. An empty list gives the fixed placeholder
     * text.
     */
    static String buildJoinCondition(String datasetName, String parentName, List<JoinColumnPair> conditions) {
        if(conditions.isEmpty()) {
            return "No join condition specified";
        }
        return conditions.stream()
            .map(cnd -> String.format("%s.%s = %s.%s", datasetName, cnd.getChildColumn(), parentName, cnd.getParentColumn()))
            .collect(Collectors.joining(" AND "));
    }
}
