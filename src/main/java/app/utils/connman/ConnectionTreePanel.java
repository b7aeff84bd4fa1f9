package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.model.ResourceType;
import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.connections.tree.ExplorerPanel;
import app.connections.tree.FolderNode;
import app.connections.tree.SharedItemNode;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.settings.AppProperties;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Connection tree panel. It builds the columns, restores and persists the sort state, and forwards
 * selection, double-click and delete to pluggable handlers.
 */
public abstract class ConnectionTreePanel extends ExplorerPanel {

	private final boolean layoutEnabled;

	private final boolean compact;

	protected ServerSorter sortState;

	private ColorProvider colorProvider;

	TooltipProvider tooltipProvider;

	private Composite layoutComposite;

	private Consumer selectionHandler;

	private Runnable doubleClickAction;

	private Runnable deleteAction;

	Consumer contextHandler;

	private TreeColumn shortcutColumn;

	public ConnectionTreePanel(Composite parent, boolean shortcutsColumn, ResourceType resourceType) {
		this(parent, shortcutsColumn, resourceType, false);
	}

	/**
	 * compact drops the date columns and resizes the first three. shortcutsColumn decides whether
	 * the shortcut column is created at construction.
	 */
	public ConnectionTreePanel(Composite parent, boolean shortcutsColumn, ResourceType resourceType, boolean compact) {

		super(AppWindow.getInstance(), parent,
				Platform2.isWindows() ? WidgetFactory2.treeFactory : WidgetFactory2.treeFactory, resourceType, false);
		// compact and layoutEnabled are assigned before buildColumns runs because it reads both;
		// until assigned, final booleans still read false.
		this.compact = compact;

		this.layoutEnabled = shortcutsColumn;

		// Columns, label providers and the comparator are set up before content is applied.
		buildColumns();

		applyContentProvider(contentProvider);

		// Every selection event reaches fireSelectionChanged, which calls selectionHandler without
		// a null check.
		tree.addListener(SWT.Selection, event -> fireSelectionChanged());

	}

	@Override
	protected Composite createPanel(Composite container) {
		// Kept in a field because buildColumns installs the TreeColumnLayout on this composite and
		// getShortcutColumn reads it back from here.
		layoutComposite = new Composite(container, SWT.None);
		layoutComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		return layoutComposite;
	}

	@Override
	protected void bindActions(Tree tree, ShortcutTable shortcutTable) {
		super.bindActions(tree, shortcutTable);
		// Keyboard activation reuses the double-click path. The remove-item binding triggers the
		// delete action.
		shortcutTable.newBuilder(ShortcutBinder.plainKeyMatcher()).setAction(this::fireDoubleClick);
		shortcutTable.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction(this::fireDelete);
	}

	@Override
	protected void setupContextMenu(Tree table) {
		// One menu is created and reused for every opening; MenuShownListener receives its show
		// events.
		Menu menu = new Menu(table);
		table.setMenu(menu);
		menu.addMenuListener(new MenuShownListener(this, menu));
	}

	@Override
	protected void setupDoubleClick() {
		// Mouse double-click and the keyboard binding both go through fireDoubleClick, so one
		// action serves both.
		tree.addMouseListener(MouseListener.mouseDoubleClickAdapter(event -> fireDoubleClick()));
	}

	/**
	 * Replaces any earlier action; null turns the gesture into a no-op.
	 */
	public void setDoubleClickAction(Runnable doubleClickAction) {
		this.doubleClickAction = doubleClickAction;
	}

	/**
	 * Handlers are optional. With none set, the gesture does nothing.
	 */
	private void fireDoubleClick() {
		if (doubleClickAction != null) {
			doubleClickAction.run();
		}
	}

	/**
	 * Replaces any earlier action; null makes the remove binding do nothing.
	 */
	public void setDeleteAction(Runnable deleteAction) {
		this.deleteAction = deleteAction;
	}

	private void fireDelete() {
		if (deleteAction != null) {
			deleteAction.run();
		}
	}

	public void setContextHandler(Consumer contextHandler) {
		this.contextHandler = contextHandler;
	}

	/**
	 * If the shortcut column is the sort column, the sort is reset and saved before disposal, so
	 * the stored state never names a removed column.
	 */
	public void removeShortcutColumn() {
		if (tree.getSortColumn() == shortcutColumn) {
			sortState.resetSort();
			tree.setSortColumn(null);
			// The rows are sorted again with the reset sorter before the state is saved.
			viewer.refresh();
			saveSortState();
		}
		// shortcutColumn keeps pointing at the disposed widget, which getShortcutColumn treats as
		// absent and replaces.
		shortcutColumn.dispose();
	}

	/**
	 * Creates the column when none exists or the previous one was disposed; otherwise returns the
	 * existing one. Requires buildColumns to have installed the TreeColumnLayout.
	 */
	public TreeColumn getShortcutColumn() {
		TreeColumnLayout columnLayout = (TreeColumnLayout) layoutComposite.getLayout();
		return createShortcutColumn(columnLayout);
	}

	private TreeColumn createShortcutColumn(TreeColumnLayout columnLayout) {
		// Reusing a live column means repeated calls never add duplicates.
		if (!SwtUtils.isWidgetDisposedOrNull(shortcutColumn)) {
			return shortcutColumn;
		}

		TreeColumn column = new TreeColumn(tree, SWT.None);
		// Stored before setup so that buildColumns and removeShortcutColumn can compare against
		// this column.
		this.shortcutColumn = column;

		column.setText("Shortcut");
		// TreeColumnLayout sizes the column from this data when it lays out, so 110 wins over the
		// setWidth(100) below.
		columnLayout.setColumnData(column, new ColumnPixelData(110));
		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(viewer, column);
		attachLabelProvider(treeViewerColumn,
				new FunctionLabelProvider(this, (Function<SharedItemNode, String>) SharedItemNode::getDescription));

		// Uses the QUICK_CONNECT_SHORTCUT key that the sort-column switch in buildColumns maps
		// back to this column.
		addSortListener(column, ColumnKey.QUICK_CONNECT_SHORTCUT);
		column.setWidth(100);
		return column;
	}

	protected void buildColumns() {
		// Filled with column data here but installed only at the end of this method.
		TreeColumnLayout columnLayout = new TreeColumnLayout();

		TreeColumn col = new TreeColumn(tree, SWT.None);
		col.setText("Name");

		TreeColumn col2 = new TreeColumn(tree, SWT.None);
		col2.setText("DB Server");

		TreeColumn col3 = new TreeColumn(tree, SWT.None);
		col3.setText("Security");

		// col4 to col6 exist only when not compact, and col6 also needs TEAM_SHARING. Null columns
		// are skipped when label providers are attached.
		TreeColumn col4 = null;
		if (!compact) {
			col4 = new TreeColumn(tree, SWT.None);
			col4.setText("Last connected");
		}

		TreeColumn col5 = null;
		if (!compact) {
			col5 = new TreeColumn(tree, SWT.None);
			col5.setText("Last modified");
		}

		TreeColumn col6 = null;
		if (FeatureFlags.TEAM_SHARING.isEnabled() && !compact) {

			col6 = new TreeColumn(tree, SWT.None);
			col6.setText("Last modified by");
		}

		// Compact widths are 232/165/173 pixels, against 165/110/200 in the full layout.
		columnLayout.setColumnData(col, new ColumnPixelData(compact ? 232 : 165));
		columnLayout.setColumnData(col2, new ColumnPixelData(compact ? 165 : 110));
		columnLayout.setColumnData(col3, new ColumnPixelData(compact ? 173 : 200));
		if (col4 != null) {
			columnLayout.setColumnData(col4, new ColumnPixelData(110));
		}
		if (col5 != null) {
			columnLayout.setColumnData(col5, new ColumnPixelData(110));

		}
		if (col6 != null) {
			columnLayout.setColumnData(col6, new ColumnPixelData(110));
		}

		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(viewer, col);
		TreeViewerColumn treeViewerColumn2 = new TreeViewerColumn(viewer, col2);
		TreeViewerColumn treeViewerColumn3 = new TreeViewerColumn(viewer, col3);

		// Absent columns give null viewer columns, which attachLabelProvider skips.
		TreeViewerColumn treeViewerColumn4 = col4 != null ? new TreeViewerColumn(viewer, col4) : null;
		TreeViewerColumn treeViewerColumn5 = col5 != null ? new TreeViewerColumn(viewer, col5) : null;
		TreeViewerColumn treeViewerColumn6 = col6 != null ? new TreeViewerColumn(viewer, col6) : null;

		// The Name column gets ConnectionTreeLabelProvider instead of a getter-based provider.
		attachShortcutLabels(treeViewerColumn);
		attachLabelProvider(treeViewerColumn2,
				new FunctionLabelProvider(this, (Function<SharedItemNode, String>) SharedItemNode::getOwnerId));
		attachLabelProvider(treeViewerColumn3,
				new AuthIconProvider(this, (Function<SharedItemNode, String>) SharedItemNode::getOwnerName));
		attachLabelProvider(treeViewerColumn4,
				new FunctionLabelProvider(this, (Function<SharedItemNode, String>) SharedItemNode::getModifiedText));
		attachLabelProvider(treeViewerColumn5,
				new FunctionLabelProvider(this, (Function<SharedItemNode, String>) SharedItemNode::getSizeText));
		attachLabelProvider(treeViewerColumn6,
				new FunctionLabelProvider(this, (Function<SharedItemNode, String>) SharedItemNode::getOwnerLabel));

		// The sorter must exist before the sort listeners and restoreSortState use it.
		sortState = new ServerSorter();

		addSortListener(col, ColumnKey.NAME);
		addSortListener(col2, ColumnKey.SERVER);
		addSortListener(col3, ColumnKey.SECURITY);
		// Only Name, DB Server, Security, Last connected and the shortcut column respond to header
		// clicks.
		if (col4 != null) {
			addSortListener(col4, ColumnKey.LAST_ACCESSED);
		}

		// Set after the sorter is created and before restoreSortState changes its fields.
		viewer.setComparator(sortState);

		// The state is restored, and the shortcut column created, before the switch below, so a
		// saved QUICK_CONNECT_SHORTCUT sort can point at it.
		restoreSortState();

		if (layoutEnabled) {
			createShortcutColumn(columnLayout);
		}

		// In compact mode col4 is null, so a saved LAST_ACCESSED sort shows no column indicator.
		switch (sortState.sortColumn) {
			case NAME:
				tree.setSortColumn(col);
				break;
			case SERVER:
				tree.setSortColumn(col2);
				break;
			case SECURITY:
				tree.setSortColumn(col3);
				break;
			case LAST_ACCESSED:
				tree.setSortColumn(col4);
				break;
			// shortcutColumn is still null here when shortcutsColumn was false, so no column shows
			// the indicator.
			case QUICK_CONNECT_SHORTCUT:
				tree.setSortColumn(shortcutColumn);
				break;
			// Any other key leaves the tree without a sort column.
			default:
		}

		// Without this the viewer shows no per-cell tooltips from the label providers.
		ColumnViewerToolTipSupport.enableFor(viewer);

		// The direction is applied even when no sort column was set above.
		tree.setSortDirection(sortState.sortDirection);

		// The layout is set last, once every column and its width data exist.
		layoutComposite.setLayout(columnLayout);
	}

	private void attachShortcutLabels(TreeViewerColumn treeViewerColumn) {
		attachLabelProvider(treeViewerColumn, new ConnectionTreeLabelProvider(this));
	}

	/**
	 * A null column was never created and is skipped.
	 */
	private void attachLabelProvider(TreeViewerColumn treeViewerColumn, FunctionLabelProvider labelProvider) {
		if (treeViewerColumn == null) {
			return;
		}
		treeViewerColumn.setLabelProvider(SwtUtils.wrapLabelProvider(labelProvider));
	}

	protected void addSortListener(TreeColumn col, ColumnKey key) {
		// Each header click is handled with the key of that column, so the key and the column must
		// match.
		col.addSelectionListener(new SortColumnListener(this, key, col));
	}

	/**
	 * Starts from the sorter's defaults. A missing or unknown saved column keeps both defaults,
	 * and a saved direction of SWT.NONE keeps the default direction.
	 */
	private void restoreSortState() {
		ColumnKey sortCol = sortState.sortColumn;
		int sortDir = sortState.sortDirection;

		AppProperties appProps = AppProperties.getInstance();
		String col = appProps.getConnectionManagerSortColumn();
		int dir = appProps.getConnectionManagerSortDirection();

		try {
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// when nothing was saved; the direction is taken only after the column parses.
			sortCol = ColumnKey.valueOf(col);
			if (dir != SWT.NONE) {
				sortDir = dir;
			}
		} catch (IllegalArgumentException ignored) {
		} catch (NullPointerException ignored) {

		}

		sortState.sortColumn = sortCol;
		sortState.sortDirection = sortDir;
	}

	/**
	 * Stores the column name and direction and saves the properties immediately.
	 */
	public void saveSortState() {
		AppProperties appProps = AppProperties.getInstance();
		// The enum name is stored and parsed back with valueOf, so renaming a ColumnKey constant
		// makes saved sorts fall back to the defaults.
		appProps.setConnectionManagerSortColumn(sortState.sortColumn.name());
		appProps.setConnectionManagerSortDirection(sortState.getSortDirection());
		appProps.saveProperties();
	}

	public void setSelectionHandler(Consumer selectionHandler) {
		this.selectionHandler = selectionHandler;
	}

	protected void fireSelectionChanged() {
		// selectionHandler must be set before the tree fires its first selection.
		selectionHandler.accept(tree.getSelectionCount() > 0);
	}

	public final Tree getTree() {
		return tree;
	}

	public final TreeViewer getTreeViewer() {
		return viewer;
	}

	public void setColorProvider(ColorProvider colorProvider) {
		this.colorProvider = colorProvider;
	}

	public void setTooltipProvider(TooltipProvider tooltipProvider) {
		this.tooltipProvider = tooltipProvider;
	}

	@Override
	public void reloadContent() {
		// Reloading after disposal is a no-op.
		if (isDisposed() || viewer == null || tree.isDisposed()) {
			return;
		}
		contentProvider.refreshTree();
	}

	protected Color foregroundFor(Object element, Color defaultColor) {
		if (element instanceof SharedItemNode) {
			SharedItemNode node = (SharedItemNode) element;
			if (colorProvider != null) {
				ShareItem item = node.getResource();
				// The provider decides the foreground only for ShareableResource items. Otherwise
				// the default color is used.
				if (item instanceof ShareableResource) return colorProvider.getForeground((ShareableResource) item, defaultColor);
			}
		}
		return defaultColor;
	}

	/**
	 * Widths are keyed by header text. For example, {"Name": 200} resizes only the Name column and
	 * the others keep their width.
	 */
	public void applyColumnWidths(Map<String, Integer> widths) {
		// An empty map or a disposed tree leaves every width as it is.
		if (widths.isEmpty()) return;
		if (SwtUtils.isWidgetDisposedOrNull(tree)) return;
		TreeColumn[] columns = tree.getColumns();
		for (TreeColumn tableColumn : columns) {
			applyColumnWidth(widths, tableColumn);
		}
	}

	public void applyColumnWidth(Map<String, Integer> widths, TreeColumn tableColumn) {
		// Matching is by header text, so changing a column title stops its stored width from
		// applying.
		Integer width = widths.get(tableColumn.getText());
		if (width != null) {
			tableColumn.setWidth(width);
		}
	}

	public TreeColumn[] getColumns() {
		// An empty array, not null, once the tree is gone.
		if (SwtUtils.isWidgetDisposedOrNull(tree)) return new TreeColumn[] { };
		return tree.getColumns();
	}

	public TreeItem[] getSelectedItems() {
		return tree.getSelection();
	}

	public TreeNode getSelectedAccount() {
		// Null when nothing is selected or the first element is not a TreeNode.
		Object selectedElement = ((IStructuredSelection) viewer.getStructuredSelection()).getFirstElement();
		if (selectedElement instanceof TreeNode) {
			return (TreeNode) selectedElement;
		}
		return null;
	}

	/**
	 * Uses only the first selected element. join blocks the calling thread until the node's
	 * content has loaded. Folders are resolved by the subclass, and anything else gives null.
	 */
	public Connection2 getSelectedHandle() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getStructuredSelection();

		Object firstElement = selection.getFirstElement();
		if (firstElement instanceof SharedItemNode) {
			// If the load fails, join throws CompletionException to the caller.
			return (Connection2) ((SharedItemNode) firstElement).loadContentAsync2().join();
		}

		Object firstElement2 = selection.getFirstElement();
		if (firstElement2 instanceof FolderNode) {
			return resolveFolder((FolderNode) firstElement2);
		}
		return null;
	}

	public abstract Connection2 resolveFolder(FolderNode folderNode);

	/**
	 * Completes once the tree content has been loaded.
	 */
	public CompletableFuture whenLoaded() {
		return getLoadFuture();
	}

	public void refreshTree() {
		contentProvider.refreshTree();
	}

	/**
	 * Expands the tree down to the entries of the given ids.
	 */
	public void expandIds(Set<String> ids) {
		contentProvider.expandByIdsSafely(ids);
	}

	/**
	 * Selects the shown entries whose ids are given and reveals the first of them.
	 */
	public void selectIds(Set<String> ids) {
		if (SwtUtils.isWidgetDisposedOrNull(tree)) {
			return;
		}
		final List<TreeItem> found = new ArrayList<>();
		// Only TreeItems that already exist are searched, which is why selectConnections expands
		// and refreshes first.
		collectItems(tree.getItems(), ids, found);
		// An empty result clears the current selection.
		tree.setSelection(found.toArray(new TreeItem[0]));
		if (!found.isEmpty()) {
			tree.showItem(found.get(0));
		}
		// Tree.setSelection does not send SWT.Selection, so the handler is told here.
		fireSelectionChanged();
	}

	private static void collectItems(TreeItem[] items, Set<String> ids, List<TreeItem> found) {
		for (final TreeItem item : items) {
			final Object data = item.getData();
			// Children are searched even after a match, so nested matching entries are selected
			// too.
			if (data instanceof ContainerNode && ids.contains(((ContainerNode) data).getInfo().getResourceId())) {
				found.add(item);
			}
			collectItems(item.getItems(), ids, found);
		}
	}

	/**
	 * Reveals and selects the given connections.
	 */
	public void selectConnections(Collection<Connection2> connections) {
		// Duplicate ids collapse in the set.
		final Set<String> ids = new HashSet<>();
		for (final Connection2 connection : connections) {
			ids.add(connection.getIdString());
		}
		// Expand, refresh, then select: selecting first would miss entries whose items are not
		// created yet.
		expandIds(ids);
		viewer.refresh();
		selectIds(ids);
	}

	/**
	 * Loads every selected shared item and waits for each in selection order. Folders and other
	 * nodes are left out.
	 */
	public final List<Connection2> getSelectedResults2() {
		// Each join blocks until that item has loaded, and the first failure throws
		// CompletionException. The list returned by toList is unmodifiable.
		return (List<Connection2>) (List) selectedItemStream()
			.map(SharedItemNode::loadContentAsync2)
			.map(CompletableFuture::join)
			.toList();
	}

	/**
	 * Selected items whose data is not a SharedItemNode are dropped.
	 */
	public final Stream<SharedItemNode> selectedItemStream() {
		return Arrays.stream(tree.getSelection())
			.map(Widget::getData)
			.filter(SharedItemNode.class::isInstance)
			.map(SharedItemNode.class::cast);
	}

	/**
	 * Called after the tree's items were searched again; a subclass that shows how many items
	 * match overrides it.
	 */
	protected void updateMatchCount() {
	}
}
