/*
 * Builds a connection panel: a toolbar with Connect and a Disconnect drop-down (Disconnect others,
 * Disconnect all), a selection status bar, and a tree of the results view's connections. Tree
 * selection changes run onSelectionChanged, which enables the disconnect items from the selection
 * and the input list and then forwards the selection to the consumer passed in. The nodes list is
 * the tree's input and is refilled in place from the results view. buildToolbar runs before
 * buildTree, and the constructor wires the status bar to the viewer only after both exist.
 */
package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.FilteredTreeViewer;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.ServerTreeLabelProvider;
import app.utils.connman.Connection3;
import t3.utils.export.tree.SelectionController;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ConnectionView implements Closeable2 {

	private ToolItem connectItem;
	ToolItem disconnectItem;
	private ActionMenuItem disconnectOthersItem;
	private ActionMenuItem disconnectAllItem;
	private SelectionController statusBar;
	FilteredTreeViewer treeViewer;
	/**
	 * Receives the tree's IStructuredSelection on every selection change, after the toolbar items
	 * are updated.
	 */
	private final Consumer selectionListener;
	/**
	 * Reselected by close after the node list is rebuilt.
	 */
	private final Connection3 activeConnection;
	/**
	 * Holds ConnectionNode objects built from the results view's connections; it is cleared and
	 * refilled in place, so the same list object stays the viewer's input.
	 */
	final List nodes = new ArrayList<>();

	public ConnectionView(Composite parent, boolean style, Consumer onSet, Connection3 activeConnection) {
		this.selectionListener = onSet;
		this.activeConnection = activeConnection;

		buildToolbar(parent);
		buildTree(parent, style);

		// Must follow both build steps: the status bar comes from buildToolbar and the viewer from
		// buildTree.
		statusBar.setViewer(treeViewer);
		statusBar.createContextMenu();
		statusBar.updateToolBar();
	}

	private void buildToolbar(Composite controlPanel) {
		Composite parent = new Composite(controlPanel, 0);
		// Three columns: the tool bar, the separator and the status bar.
		parent.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).marginSize(0, 0).spacing(10, 0).build());
		parent.setLayoutData(LayoutDataBuilder.createDefault().build());

		ToolBar bar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);

		connectItem = new ToolItem(bar, SWT.PUSH);
		connectItem.setText("Connect");
		connectItem.addSelectionListener(new ConnectionSelectListener(this));
		connectItem.setImage(IconRegistry2.getIcon(GuiIcon.Connect));

		// The menu belongs to the shell rather than the tool bar, so it is disposed explicitly
		// when the bar goes.
		Menu menu = new Menu(bar.getShell(), SWT.POP_UP);
		bar.addDisposeListener(event -> menu.dispose());

		disconnectOthersItem = new ActionMenuItem(menu, SWT.PUSH);
		disconnectOthersItem.setText("Disconnect others");
		disconnectOthersItem.addSelectionListener(new ConnectionSelectionListener(this));

		disconnectAllItem = new ActionMenuItem(menu, SWT.PUSH);
		disconnectAllItem.setText("Disconnect all");
		disconnectAllItem.addSelectionListener(new DisconnectAllListener(this));

		disconnectItem = new ToolItem(bar, SWT.DROP_DOWN);
		disconnectItem.setText("Disconnect");
		disconnectItem.setImage(IconRegistry2.getIcon(GuiIcon.Disconnect));

		disconnectItem.addSelectionListener(new ToolbarMenuListener(this, bar, menu));

		// create a separator
		SwtUtils.createVerticalSeparator(parent, LayoutDataBuilder.createDefault().size(SWT.DEFAULT, 16).build());

		statusBar = new SelectionController(parent);
		statusBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		statusBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// With nothing selected yet, Disconnect and Disconnect others start disabled; Disconnect
		// all stays as created until a selection pass sets it.
		disconnectItem.setEnabled(false);
		disconnectOthersItem.setEnabled(false);
	}

	private void buildTree(Composite controlPanel, boolean styledTreeView) {
		Composite dataPanel = new Composite(controlPanel, 0);
		dataPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		dataPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).alignment(SWT.FILL, SWT.FILL).size(600, 300).build());

		Tree connectionTree;

		if (styledTreeView) {
			connectionTree = (Tree) WidgetFactory2.treeFactory.createWidget(dataPanel);
		} else {
			connectionTree = (Tree) WidgetFactory2.treeFactory.createWidget(dataPanel);
		}
		connectionTree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());

		treeViewer = new FilteredTreeViewer(connectionTree);

		ServerTreeContentProvider contentProvider = new ServerTreeContentProvider(treeViewer);

		treeViewer.setContentProvider(contentProvider);

		ServerTreeLabelProvider baseLabelProvider = new ServerTreeLabelProvider();

		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(baseLabelProvider));
		// Level 2 expands the top-level nodes as soon as input is set.
		treeViewer.setAutoExpandLevel(2);

		// Double-click only expands the first selected element; an empty or null selection is
		// ignored.
		treeViewer.addDoubleClickListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();

			if (selection == null || selection.isEmpty()) {
				return;
			}

			Object element = selection.getFirstElement();
			treeViewer.setExpandedState(element, true);
		});

		treeViewer.addSelectionChangedListener(event -> onSelectionChanged());

		// The listener sits on the tree, so the refresh-all shortcut, which refreshes the status
		// bar, only fires while the tree has keyboard focus.
		ShortcutTable table = new ShortcutTable();
		table.forBinding(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL)
				.onTrigger(() -> statusBar.refresh());
		treeViewer.getTree().addKeyListener(ShortcutListeners.keyListener(table));
	}

	public void dispose() {
		// Disposes only the tree widget, not the toolbar or the status bar.
		treeViewer.getTree().dispose();
	}

	/**
	 * The check is list equality, so an input that is the nodes list itself counts as unchanged
	 * whatever the results view now holds. The first call, with a null input, always reloads and
	 * reselects the active connection.
	 */
	@Override
	public void close() {
		// nothing has changed
		if (nodes.equals(treeViewer.getInput())) {
			return;
		}
		
		reloadNodes();
		selectConnection(false, activeConnection);
	}

	/**
	 * Refills the shared list and sets it as input again, so the viewer rebuilds the whole tree.
	 */
	private void reloadNodes() {
		nodes.clear();
		AppWindow.getInstance().getResultsView().getConnections().stream().map(ConnectionNode::new)
				.forEach(nodes::add);
		treeViewer.setInput(nodes);
	}

	/**
	 * With cleanup, the list is refilled in place and the viewer only refreshed, because its input
	 * is already this list. It then focuses the tree and looks for the first node whose connection
	 * equals preSelect. For example, three nodes with a match enable Disconnect and Disconnect
	 * others, one node with a match enables only Disconnect, and no match, including a null
	 * preSelect, disables both.
	 */
	final void selectConnection(boolean cleanup, Connection3 preSelect) {
		if (cleanup) {
			nodes.clear();
			AppWindow.getInstance().getResultsView().getConnections().stream().map(ConnectionNode::new).forEach(nodes::add);
			treeViewer.refresh();
		}

		treeViewer.getTree().setFocus();

		ConnectionNode preSelectedNode = (ConnectionNode) nodes.stream().filter(node -> ((ConnectionNode) node).getConnection().equals(preSelect)).findFirst().orElse(null);

		// Disconnect all depends only on there being any node, whether or not one matched.
		disconnectAllItem.setEnabled(!nodes.isEmpty());

		if (preSelectedNode != null) {
			disconnectItem.setEnabled(true);
			disconnectOthersItem.setEnabled(nodes.size() > 1);
			// Setting the selection also notifies onSelectionChanged, which recomputes the items
			// and forwards the selection.
			treeViewer.setSelection(new StructuredSelection(preSelectedNode));
		} else {
			disconnectItem.setEnabled(false);
			disconnectOthersItem.setEnabled(false);
		}
	}

	/**
	 * Disconnect others needs more input nodes than selected ones: two of three selected enables
	 * it, while all three selected disables it.
	 */
	final void onSelectionChanged() {
		IStructuredSelection selection = treeViewer.getStructuredSelection();

		// check that the list is not empty 
		List list = (List) treeViewer.getInput();
		// A null input, as before the first reload, disables Disconnect all.
		disconnectAllItem.setEnabled(list != null && !list.isEmpty());

		if (selection.isEmpty()) {
			disconnectItem.setEnabled(false);
			disconnectOthersItem.setEnabled(false);
		} else {
			disconnectItem.setEnabled(true);
			disconnectOthersItem.setEnabled(list.size() > selection.size());
		}

		// The status bar is updated before the outside listener hears of the selection.
		statusBar.updateToolBar();
		selectionListener.accept(selection);
	}

	// ============================================================
	// Accessors
	// ============================================================

	public SelectionController getStatusBar() {
		return statusBar;
	}

}
