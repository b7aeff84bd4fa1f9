/*
 * Shows the open connections as a tree with a toolbar and a right-click menu for connecting,
 * disconnecting and refreshing. Each constructor stores its options first and then builds the
 * toolbar, the tree viewer and the context menu, because the builders read the show flags and the
 * menu needs the viewer's tree. The nodes list is the shared state: the same list object is the
 * viewer's input, and it holds one ConnectionNode per connection from the results view that passes
 * connectionFilter. updateTree rebuilds that list and picks a selection. updateSelectionState runs
 * on each selection change, resets toolbar enablement and hands the selection to the callback.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.export.source2.WholeCollectionSource;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.Closeable2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.ServerTreeLabelProvider;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ConnectionTreePanel implements Closeable2 {
	/**
	 * Each show flag decides whether its tool item and its context menu entry are created; when a
	 * flag is false the item field stays null, which setItemEnabled tolerates.
	 */
	private ToolItem connectItem;
	private boolean showConnect = true;
	private ToolItem disconnectItem;
	private boolean showDisconnect = true;
	private ToolItem disconnectOthersItem;
	private boolean showDisconnectOthers = true;
	private ToolItem disconnectAllItem;
	private boolean showDisconnectAll = true;
	private ToolItem refreshItem;
	private boolean showRefresh = true;
	private FilteredTreeViewer treeViewer;
	private Menu contextMenu;
	/**
	 * Receives the viewer's structured selection, which may be empty, each time
	 * updateSelectionState runs.
	 */
	private final Consumer selectionCallback;
	private final Connection3 connection;
	/**
	 * Holds WholeCollectionSource entries; updateTree selects the collection nodes they name. The
	 * constructors without this argument leave it empty, so only the connection is selected.
	 */
	private List exportedConnections = new ArrayList<>();
	private final List nodes = new ArrayList<>();
	/**
	 * Accepts every connection by default; its result is cast to boolean, so a supplied filter
	 * must return a Boolean.
	 */
	private Function connectionFilter = o -> true;


	/**
	 * Uses the defaults: all actions shown, no exported collections and a filter that keeps every
	 * connection.
	 */
	public ConnectionTreePanel(Composite parent, boolean multiSelect, int treeProviderId, Consumer selectionCallback, Connection3 connection) {
		this.selectionCallback = selectionCallback;
		this.connection = connection;
		this.createToolbar(parent);
		this.createTreeViewer(parent, multiSelect, treeProviderId);
		this.createContextMenu();
	}

	public ConnectionTreePanel(Composite parent, boolean multiSelect, int treeProviderId, Consumer selectionCallback, Connection3 connection, List exportedConnections, boolean showConnect, boolean showDisconnect, boolean showDisconnectAll, boolean showDisconnectOthers, boolean showRefresh, Function connectionFilter) {
		this.selectionCallback = selectionCallback;
		this.connection = connection;
		this.exportedConnections = exportedConnections;
		this.showConnect = showConnect;
		this.showDisconnect = showDisconnect;
		this.showDisconnectAll = showDisconnectAll;
		this.showDisconnectOthers = showDisconnectOthers;
		this.showRefresh = showRefresh;
		this.connectionFilter = connectionFilter;
		this.createToolbar(parent);
		this.createTreeViewer(parent, multiSelect, treeProviderId);
		this.createContextMenu();
	}

	/**
	 * Puts the toolbar in parent2 and the tree in parent, so the two can sit in different
	 * containers.
	 */
	public ConnectionTreePanel(Composite parent, boolean multiSelect, int treeProviderId, Consumer selectionCallback, Connection3 connection, Composite parent2) {
		this.selectionCallback = selectionCallback;
		this.connection = connection;
		this.createToolbar(parent2);
		this.createTreeViewer(parent, multiSelect, treeProviderId);
		this.createContextMenu();
	}

	/**
	 * Each visible action gets a push item with its own listener; only Connect is followed by a
	 * separator.
	 */
	private void createToolbar(Composite parent) {
		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);

		if (showConnect) {
			this.connectItem = new ToolItem(toolbar, SWT.PUSH);
			this.connectItem.setText("Connect");
			this.connectItem.addSelectionListener(new ConnectListener(this));
			this.connectItem.setImage(IconRegistry2.getIcon(GuiIcon.Connect));
			SwtUtils.addSeparator(toolbar);
		}

		if (showDisconnect) {
			this.disconnectItem = new ToolItem(toolbar, SWT.PUSH);
			this.disconnectItem.setText("Disconnect");
			this.disconnectItem.setImage(IconRegistry2.getIcon(GuiIcon.Disconnect));
			this.disconnectItem.addSelectionListener(new TreeSelectionListener(this));
		}

		if (showDisconnectOthers) {
			this.disconnectOthersItem = new ToolItem(toolbar, SWT.PUSH);
			this.disconnectOthersItem.setText("Disconnect others");
			this.disconnectOthersItem.setImage(IconRegistry2.getIcon(GuiIcon.DisconnectOthers));
			this.disconnectOthersItem.addSelectionListener(new PanelDisconnectOthersListener(this));
		}

		if (showDisconnectAll) {
			this.disconnectAllItem = new ToolItem(toolbar, SWT.PUSH);
			this.disconnectAllItem.setText("Disconnect all");
			this.disconnectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.DisconnectAll));
			this.disconnectAllItem.addSelectionListener(new PanelDisconnectAllListener(this));
		}

		// Initially disabled until a selection is made
		this.setItemEnabled(disconnectItem, false);
		this.setItemEnabled(disconnectOthersItem, false);

		// Refresh is created after the disable calls, so it starts enabled, as Disconnect all
		// does, until updateTree or updateSelectionState sets it.
		if (showRefresh) {
			this.refreshItem = new ToolItem(toolbar, SWT.PUSH);
			this.refreshItem.setText("Refresh");
			this.refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
			this.refreshItem.addSelectionListener(new RefreshToolListener(this));
		}
	}

	/**
	 * Hidden actions leave their item null, so every enable call goes through this guard.
	 */
	private void setItemEnabled(ToolItem item, boolean enabled) {
		if (item == null) {
			return;
		}
		item.setEnabled(enabled);
	}

	/**
	 * Returns null when the tree is disposed; otherwise the data object of each selected item, in
	 * the order the tree reports them.
	 */
	private Object[] getSelectedData() {
		Tree tree = this.treeViewer.getTree();
		if (tree.isDisposed()) {
			return null;
		}

		TreeItem[] selection = tree.getSelection();
		if (selection == null) {
			return null;
		}

		return Arrays.stream(selection).map(Widget::getData).toArray();
	}

	/**
	 * Returns null when the tree is disposed or nothing is selected.
	 */
	private Object getFirstSelectedData() {
		Object[] selectedData = this.getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return null;
		}

		return selectedData[0];
	}

	private void createContextMenu() {
		Tree tree = this.treeViewer.getTree();
		this.contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
		tree.setMenu(this.contextMenu);
		this.contextMenu.addMenuListener(new MenuShownListener(this));
	}

	/**
	 * Disposes the old items and builds new ones, so each call reflects the selection and node
	 * count at that moment.
	 */
	final void populateContextMenu() {
		for (MenuItem menuItem : this.contextMenu.getItems()) {
			menuItem.dispose();
		}

		// Connect is always enabled, even with no selection, since it picks a new connection.
		if (showConnect) {
			ActionMenuItem menuItem = new ActionMenuItem(this.contextMenu, 0);
			menuItem.setText("Connect");
			menuItem.setImage(IconRegistry2.getIcon(GuiIcon.Connect));
			menuItem.setEnabled(true);
			menuItem.addSelectionListener(new ConnectSelectionListener(this));
			new ActionMenuItem(this.contextMenu, SWT.SEPARATOR);
		}

		IStructuredSelection selection = this.treeViewer.getStructuredSelection();

		if (this.showDisconnect) {
			ActionMenuItem menuItem = new ActionMenuItem(this.contextMenu, 0);
			menuItem.setText("Disconnect");
			menuItem.setImage(IconRegistry2.getIcon(GuiIcon.Disconnect));
			menuItem.setEnabled(!selection.isEmpty());
			menuItem.addSelectionListener(new DisconnectMenuListener(this));
		}

		if (this.showDisconnectOthers) {
			ActionMenuItem menuItem = new ActionMenuItem(this.contextMenu, 0);
			menuItem.setText("Disconnect others");
			menuItem.setImage(IconRegistry2.getIcon(GuiIcon.DisconnectOthers));
			// This needs a selection and more than one connection node. With 3 nodes and one
			// selected it is enabled; with 1 node it is not. It counts nodes, while the toolbar
			// rule compares the input size with the selection size.
			menuItem.setEnabled(!selection.isEmpty() && this.nodes.size() > 1);
			menuItem.addSelectionListener(new HandlerSelectionAdapter(this));
		}

		if (this.showDisconnectAll) {
			ActionMenuItem menuItem = new ActionMenuItem(this.contextMenu, 0);
			menuItem.setText("Disconnect all");
			menuItem.setImage(IconRegistry2.getIcon(GuiIcon.DisconnectAll));
			menuItem.setEnabled(!selection.isEmpty());
			menuItem.addSelectionListener(new ButtonSelectionListener(this));
		}

		if (this.showRefresh) {
			ActionMenuItem menuItem = new ActionMenuItem(this.contextMenu, 0);
			menuItem.setText("Refresh");
			menuItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
			menuItem.setEnabled(!selection.isEmpty());
			menuItem.addSelectionListener(new RefreshMenuListener(this));
			// Shows the same key binding that createTreeViewer registers as a shortcut on the
			// tree.
			menuItem.setAccelerator(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
		}
	}

	/**
	 * Wraps the tree in a zero-margin composite that takes the spare space, with a multi-select or
	 * single-select tree as requested.
	 */
	private void createTreeViewer(Composite parent, boolean multiSelect, int treeProviderId) {
		Composite composite = new Composite(parent, 0);
		composite.setLayout(GridLayoutBuilder.create()
				.marginSize(0, 0)
				.build());

		composite.setLayoutData(LayoutDataBuilder.create()
				.grab(true, true)
				.indent(4, 4)
				.build());

		Tree treeControl;
		if (multiSelect) {
			treeControl = (Tree) WidgetFactory2.multiSelectTree.createWidget(composite);
		}
		else {
			treeControl = (Tree) WidgetFactory2.plainTree.createWidget(composite);
		}

		treeControl.setLayoutData(LayoutDataBuilder.createDefault()
				.indent(4, 4)
				.grab(true, true)
				.span(2, 1)
				.build());

		// The content provider gets treeProviderId and this viewer; the label provider is wrapped
		// so styled labels are drawn.
		this.treeViewer = new TreeSelectionComparator(this, treeControl);
		ServerTreeContentProvider contentProvider = new ServerTreeContentProvider(this.treeViewer, treeProviderId);
		this.treeViewer.setContentProvider(contentProvider);
		ServerTreeLabelProvider labelProvider = new ServerTreeLabelProvider();
		this.treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		// Level 2 means that setting the input shows the connections expanded one level.
		this.treeViewer.setAutoExpandLevel(2);
		// A double-click only expands the first selected element; it never collapses one.
		this.treeViewer.addDoubleClickListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			if (selection == null || selection.isEmpty()) {
				return;
			}

			this.treeViewer.setExpandedState(selection.getFirstElement(), true);
		});


		this.treeViewer.addSelectionChangedListener(event -> this.updateSelectionState());

		ShortcutTable shortcutTable = new ShortcutTable();
		// The refresh shortcut follows refreshItem's enabled state and is inactive when
		// showRefresh is false.
		shortcutTable.forBinding(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL)
				.enabledWhen(aVoid -> refreshItem != null && refreshItem.getEnabled())
				.execute(this::refresh);

		// The listener is on the tree control, so the shortcut fires only while the tree has
		// keyboard focus.
		this.treeViewer.getTree().addKeyListener(ShortcutListeners.keyListener(shortcutTable));
	}

	public void dispose() {
		this.treeViewer.getTree().dispose();
	}

	@Override
	public void close() {
		// Acts as the first load. The viewer starts with no input, so nodes is filled and set as
		// the input, and updateTree then selects without reloading. Once the input is the nodes
		// list, later calls return at once.
		if (this.nodes.equals(this.treeViewer.getInput())) {
			return;
		}

		this.loadConnections();
		this.updateTree(false, this.connection);
	}

	/**
	 * Appends without clearing, so it expects nodes to be empty; updateTree clears the list itself
	 * before rebuilding.
	 */
	private void loadConnections() {
		AppWindow.getInstance().getResultsView()
				.getConnections().stream()
				.filter(connection -> (boolean) this.connectionFilter.apply(connection))
				.map(ConnectionNode::new)
				.forEach(this.nodes::add);

		this.treeViewer.setInput(this.nodes);
	}

	private void updateTree(boolean reloadConnections, Connection3 selectedConnection) {
		// Refills the same list object that is already the viewer's input, so refresh() is enough
		// and setInput is not called again.
		if (reloadConnections) {
			this.nodes.clear();
			AppWindow.getInstance().getResultsView()
					.getConnections().stream()
					.filter(connection -> (boolean) this.connectionFilter.apply(connection))
					.map(ConnectionNode::new)
					.forEach(this.nodes::add);

			this.treeViewer.refresh();
		}
		this.treeViewer.getTree().setFocus();
		List list = new ArrayList<>(); // Each item has type CollectionNode3 

		// For each exported source, finds the node with the same connection id and then its
		// database child by name; sources whose database is not found are skipped.
		if (!this.exportedConnections.isEmpty()) {
			for (WholeCollectionSource collectionSource : (List<WholeCollectionSource>) this.exportedConnections) {
				for (ConnectionNode connectionNode : (List<ConnectionNode>) this.nodes) {
					if (collectionSource.getConnectionId().equals(connectionNode.getConnection().getId())) {
						DatabaseNode databaseNode = connectionNode.findChild(collectionSource.getDatabaseName());
						if (databaseNode == null) {
							continue;
						}

						// Loads the database's children before findCollection searches them; the
						// callback ignores load events.
						databaseNode.loadContents((Consumer<t3.utils.explorer.node.TreeNode>) loadEvent -> {});

						CollectionNode3 collectionNode3 = databaseNode.findCollection(collectionSource.getCollectionName());
						if (collectionNode3 != null) {
							list.add(collectionNode3);
						}
					}
				}
			}

		}
		// Disconnect all depends only on whether any connection node exists.
		this.setItemEnabled(disconnectAllItem, !this.nodes.isEmpty());

		// Matched collections take priority and are selected and revealed. Otherwise the node
		// whose connection equals selectedConnection is selected. With null, as after a
		// disconnect, no node matches, and Disconnect, Disconnect others and Refresh are disabled.
		if (!list.isEmpty()) {
			this.setItemEnabled(disconnectItem, true);
			this.setItemEnabled(disconnectOthersItem, this.nodes.size() > 1);
			this.treeViewer.setSelection(new StructuredSelection(list), true);
			this.setItemEnabled(refreshItem, true);
		}
		else {
			ConnectionNode findFirst = ((List<ConnectionNode>) this.nodes).stream()
					.filter(connectionNode -> connectionNode.getConnection().equals(selectedConnection))
					.findFirst().orElse(null);

			if (findFirst != null) {
				this.setItemEnabled(disconnectItem, true);
				this.setItemEnabled(disconnectOthersItem, this.nodes.size() > 1);
				this.treeViewer.setSelection(new StructuredSelection(findFirst));
				this.setItemEnabled(refreshItem, true);
			}
			else {
				this.setItemEnabled(disconnectItem, false);
				this.setItemEnabled(disconnectOthersItem, false);
				this.setItemEnabled(refreshItem, false);
			}
		}
	}

	/**
	 * Disconnect others is enabled when the input holds more items than are selected. For example,
	 * with 3 connections and 1 selected it is enabled, and with 2 connections and both selected it
	 * is not.
	 */
	public void updateSelectionState() {
		IStructuredSelection selection = this.treeViewer.getStructuredSelection();

		List list = (List) this.treeViewer.getInput();
		this.setItemEnabled(this.disconnectAllItem, list != null && !list.isEmpty());
		if (selection.isEmpty()) {
			this.setItemEnabled(this.disconnectItem, false);
			this.setItemEnabled(this.disconnectOthersItem, false);
			this.setItemEnabled(this.refreshItem, false);
		}
		else {
			this.setItemEnabled(this.disconnectItem, true);
			this.setItemEnabled(this.disconnectOthersItem, list.size() > selection.size());
			this.setItemEnabled(this.refreshItem, true);
		}
		this.selectionCallback.accept(selection);
	}

	public FilteredTreeViewer getTreeViewer() {
		return this.treeViewer;
	}

	public IStructuredSelection getSelection() {
		return this.treeViewer.getStructuredSelection();
	}

	/**
	 * A null choice leaves the tree as it was. Otherwise the tree is rebuilt around the chosen
	 * connection, whose node is then expanded one level, selected and revealed.
	 */
	final void connect() {
		Connection3 selectConnection = AppWindow.getInstance().getConnectionManager().chooseConnection(true);
		if (selectConnection != null) {
			this.updateTree(true, selectConnection);
			ConnectionNode findFirst = ((List<ConnectionNode>) this.nodes).stream()
					.filter(connectionNode -> connectionNode.getConnection().equals(selectConnection))
					.findFirst().orElse(null);

			if (findFirst != null) {
				this.treeViewer.expandToLevel(findFirst, 1, true);
				this.treeViewer.setSelection(new StructuredSelection(findFirst), true);
			}
		}
	}

	/**
	 * Collects the selected nodes' connections into a set, so selecting a connection together with
	 * several of its collections disconnects it only once.
	 */
	final void disconnectSelected() {
		Set set = ((List<TreeNode>) this.treeViewer.getStructuredSelection().toList())
				.stream()
				.map(TreeNode::getConnection)
				.collect(Collectors.toSet());

		for (Connection3 connection : (Set<Connection3>) set) {
			AppWindow.getInstance().getConnectionManager().disconnect(connection);
		}

		this.updateTree(true, null);
	}

	/**
	 * Keeps every connection owned by a selected node and disconnects each other connection listed
	 * in the results view. The selection taken before the rebuild is applied again afterwards, and
	 * enablement is recomputed.
	 */
	final void disconnectOthers() {
		List allConnections = AppWindow.getInstance().getResultsView().getConnections();
		List selectedNodes = this.treeViewer.getStructuredSelection().toList();

		Set connectionsToKeep = ((List<TreeNode>) selectedNodes).stream()
				.map(TreeNode::getConnection)
				.collect(Collectors.toSet());

		for (Connection3 connection : (List<Connection3>) allConnections) {
			if (!connectionsToKeep.contains(connection)) {
				AppWindow.getInstance().getConnectionManager().disconnect(connection);
			}
		}

		this.updateTree(true, null);
		this.treeViewer.setSelection(new StructuredSelection(selectedNodes));
		this.updateSelectionState();
	}

	/**
	 * Disconnects each connection listed in the results view, then rebuilds the tree with no
	 * preferred selection.
	 */
	final void disconnectAll() {
		List connections = AppWindow.getInstance().getResultsView().getConnections();

		for (Connection3 connection : (List<Connection3>) connections) {
			AppWindow.getInstance().getConnectionManager().disconnect(connection);
		}

		this.updateTree(true, null);
	}

	/**
	 * Acts only when the first selected item is a TreeNode; null or other data does nothing. The
	 * connection manager refreshes that node, and the callback rebuilds the tree and selects that
	 * node's connection again.
	 */
	final void refresh() {
		Object firstSelectedNode = this.getFirstSelectedData();
		if (firstSelectedNode instanceof TreeNode) {
			Runnable callback = () -> updateTree(true, ((TreeNode) firstSelectedNode).getConnection());
			AppWindow.getInstance().getConnectionManager().refreshTree(((TreeNode) firstSelectedNode).getConnection(), firstSelectedNode, callback);
		}
	}
}
