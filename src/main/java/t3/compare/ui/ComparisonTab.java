/*
 * Builds and drives a tab where the user pairs collections from source connection trees with
 * collections from target connection trees, keeps those pairs in the ComparisonSet held by
 * comparisonModel, and hands them to comparisonRunner when the task is run. Connections are opened
 * off the UI thread through ConnectionManager2, and each result is added to sourceConnections or
 * targetConnections and shown as a ConnectionNode in the matching tree. Dragging a database or
 * collection from the source tree onto the target tree adds pairs; the overlay canvas between the
 * trees draws a coloured line per pair, the trees tint linked items and collapsed rows that hide
 * them, and the table below lists the pairs. Restoring from saved state connects every saved
 * connection, waits on CountDownLatch counts, expands each compared collection, and only then asks
 * the comparison set to rebind its rows to the trees and table. Each edit goes through markDirty,
 * which stars the tab title once and calls saveOwnState.
 */
package t3.compare.ui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.compare.CollectionConfig;
import t3.compare.ui2.CompareDialog;
import app.compare.treeview.TreeDiffRow;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.FilteredTreeViewer;
import app.eldanex.gui.OpenTabManager;
import app.task2.ComparisonTask;
import app.task2.ExportUnit;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.ToolbarAction;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskType;
import app.task.ui.TaskOptionsBuilder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ArrayUtils2;
import app.utils.TaskEditorHost;
import app.utils.DragDataRegistry;
import app.utils.HighlightDropListener;
import app.utils.NamedThread;
import app.utils.Platform2;
import app.utils.ScanCallback;
import app.utils.StartupSettings;
import app.utils.TreeItemFinder;
import app.utils.Validatable;
import app.utils.actions.ShortcutAction;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectMode;
import app.utils.document.DocumentField2;
import t3.utils.export.importunit.ComparisonSetUnit;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.scan.docs.SchemaScannerMongoDB;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.ServerTreeContentProvider;
import t3.utils.treeview.ServerTreeLabelProvider;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;

/**
 * Data Compare & Sync tab: source and target connection trees side by side,
 * lines in the middle linking the compared collections, and a table of the
 * comparisons below.
 */
public final class ComparisonTab extends BaseComposite implements
		Refreshable, Validatable, TaskEditorHost, Lifecycle {

	private static final String TAB_TYPE_NAME = "ComparisonTab";

	/**
	 * Receives both connection lists and the comparison set from the Run handler of the toolbar;
	 * runComparison calls its stop.
	 */
	private final BaseCompareTask comparisonRunner;
	/**
	 * Replaced as a whole by setComparisonSet, so code reads the set through this field each time
	 * instead of keeping an earlier set.
	 */
	ComparisonSetUnit comparisonModel;

	private TabHolder tabHolder;
	/**
	 * Set by markDirty and cleared by the save result handler; it is also the confirm supplier for
	 * the task controller, triggers the unsaved prompt in validate, and is written into the saved
	 * state.
	 */
	private boolean unsavedChanges;
	/**
	 * True only while connectAndRestore adds a reconnected ConnectionNode, so markDirty leaves the
	 * dirty flag and the tab title alone for connections that come from saved state.
	 */
	private boolean restoringConnections;

	/**
	 * Schema scan result per comparison, filled on the first Configure dialog for a row so later
	 * openings skip the scan. It is a HashMap keyed by TreeDiffRow, so lookups rely on that
	 * class's equals and hashCode.
	 */
	private final java.util.Map<TreeDiffRow, DocumentField2> documentCache = new HashMap<>();

	/**
	 * Built in buildTaskToolbar; getModel, validate and saveState read it, so those must not run
	 * before the toolbar exists.
	 */
	private TaskEditorController connectTask;

	/**
	 * Vertical split: the connections panel is its first child and the comparison table panel its
	 * second.
	 */
	private final ResizableSashForm sashForm;
	private Composite connectionsPanel;
	private Composite overviewPanel;

	private TreeViewer sourceViewer;
	private Composite sourceContainer;
	/**
	 * Shows the drop hint panel until addConnection adds the first source connection and switches
	 * topControl to sourceContainer.
	 */
	private StackLayout sourceStack;
	/**
	 * The very list passed to sourceViewer.setInput; addConnection appends to it and then
	 * refreshes the viewer, and restoreComparisons searches it by connection id.
	 */
	private final List<ConnectionNode> sourceNodes = new ArrayList<>();
	private Menu sourceMenu;

	private TreeViewer targetViewer;
	private Composite targetContainer;
	private StackLayout targetStack;
	private final List<ConnectionNode> targetNodes = new ArrayList<>();
	private Menu targetMenu;

	/**
	 * Connections opened for each side, appended in the connect success callbacks before the tree
	 * node is added; validation, saveState, the task factory and the Configure dialog read them,
	 * and the dispose listener closes each one.
	 */
	final List<Connection3> sourceConnections = new ArrayList<>();
	final List<Connection3> targetConnections = new ArrayList<>();

	/**
	 * Middle column of the connections panel where paintConnectors draws the link lines;
	 * scrolling, expanding, double-clicks, arrow keys and drops all call its redraw because tree
	 * rows move under it.
	 */
	Composite overlayCanvas;
	/**
	 * Instruction text in the middle column; disposed on the first successful pair drop, or up
	 * front by connectAndRestore when the restored set is not empty.
	 */
	private Label hintLabel;

	TableViewer comparisonViewer;
	Table comparisonTable;
	Menu comparisonMenu;

	private StructuredSelection currentSelection = null;

	private final FocusListener focusListener = new ViewFocusListener(this);

	/**
	 * System black, used as the text colour of compared and summarising tree rows; as a system
	 * colour it belongs to the display and is not disposed here.
	 */
	final Color linkColor = getDisplay().getSystemColor(SWT.COLOR_BLACK);

	/**
	 * Table draw listeners created by buildListeners and then chosen by installTableListeners
	 * according to theme and platform; buildListeners has to run first, since addListener would
	 * otherwise receive null.
	 */
	private Listener legacyCustomDraw;
	private Listener customDrawNonWindows;
	private Listener customDrawWindows;
	private Listener eraseListener;
	private Listener paintListener;

	// ---------------------------------------------------------------
	// Factory / constructors
	// ---------------------------------------------------------------

	/**
	 * Creates and activates a comparison tab.
	 */
	public static ComparisonTab create(final Composite parent,
			final TabItem2 tabItem,
			final ComparisonTask task,
			final BaseCompareTask runner,
			final boolean loadFromState) {
		// With loadFromState true neither panel opens a connection on its own; the caller then has
		// to supply connections, as the state constructor does through setComparisonSet.
		ComparisonTab tab = new ComparisonTab(parent, tabItem, task, runner, loadFromState);
		tab.activate();
		return tab;
	}

	/**
	 * Creates and activates a comparison tab that connects the given connection
	 * on both sides and reveals the given node in the source tree.
	 */
	public static ComparisonTab createWithConnection(final Composite parent,
			final TabItem2 tabItem,
			final ComparisonTask task,
			final Connection4 connection,
			final BaseCompareTask runner,
			final TreeNode treeNode) {
		// The same Connection4 goes to both panels, so it is opened once as a source and once as a
		// target, and treeNode is revealed only in the source tree.
		ComparisonTab tab = new ComparisonTab(parent, tabItem, task, connection,
				runner, treeNode, false);
		tab.activate();
		return tab;
	}

	private ComparisonTab(final Composite parent, final TabItem2 item,
			final ComparisonTask task, final BaseCompareTask runner,
			final boolean loadFromState) {
		// Delegates with no connection to open and no tree node to reveal.
		this(parent, item, task, null, runner, null, loadFromState);
	}

	private ComparisonTab(final Composite parent, final TabItem2 item,
			final ComparisonTask task,
			final Connection4 connection, final BaseCompareTask runner,
			final TreeNode treeNode, final boolean loadFromState) {
		super(parent, SWT.NONE);
		// The holder keeps the tab item so the title can be starred or renamed and the item
		// disposed on close.
		tabHolder = new TabHolder(item);
		// Starts with an empty set, so the table and painting code always find a set; the state
		// constructor replaces it through setComparisonSet.
		comparisonModel = new ComparisonSetUnit(new ComparisonSet());
		this.comparisonRunner = runner;
		setLayout(GridLayoutBuilder.withoutSpacing().build());

		addFocusListener(focusListener);

		// Closes every connection opened for either side when the tab is disposed, through
		// ConnectionManager2.
		addDisposeListener(event -> {
			for (Connection3 connection1 : sourceConnections) {
				ConnectionManager2.getInstance().closeConnection(connection1);
			}
			for (Connection3 connection1 : targetConnections) {
				ConnectionManager2.getInstance().closeConnection(connection1);
			}
		});

		// Creates connectTask as a side effect, which the other parts of the tab read later.
		buildTaskToolbar(this, task);

		SwtUtils.createSeparator(this);

		sashForm = new ResizableSashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		sashForm.setSashWidth(SwtUtils.scaleY(8));

		// Order matters: buildConnectionsPanel creates both trees, their menus and overlayCanvas,
		// all of which initDragAndDrop wires up further down; the overview bar is a child of the
		// tab itself and so sits below the sash.
		buildConnectionsPanel(sashForm, loadFromState, connection, treeNode);
		buildOverviewBar(this);
		buildComparisonTable(sashForm);

		// Starts with the overview bar excluded from the layout and no maximised sash child, so
		// both halves show at equal weight.
		hideOverview();
		sashForm.setWeights(new int[] { 50, 50 });

		// Needs sourceViewer, targetViewer, sourceMenu, targetMenu and overlayCanvas, all of which
		// exist only after buildConnectionsPanel.
		initDragAndDrop();

		// Packs the sash so its children get their computed sizes before the first layout of the
		// tab.
		sashForm.pack();
	}

	ComparisonTab(final ComparisonTabState state, final KeyValues keyVals) {
		// Rebuilds a tab from saved state: parent and tab item come from keyVals, the task is
		// looked up by the saved id and name, and loadFromState is true so neither panel opens a
		// connection by itself.
		this((Composite) keyVals.get("parent"), (TabItem2) keyVals.get("tabItem"),
				(ComparisonTask) TaskManager.getInstance().getOrFindTask(
						(java.util.UUID) state.get("taskId"), (String) state.get("name")),
				AppWindow.getInstance().getCompareTask(), true);

		// The task is looked up again to register the tab under its UUID; when no task matches,
		// the tab stays unregistered.
		Task task = TaskManager.getInstance().getOrFindTask(
				(java.util.UUID) state.get("taskId"), (String) state.get("name"));
		if (task != null) {
			OpenTabManager.getInstance().registerTab(this, task.getUuid());
		}

		List<Connection4> sources = new ArrayList<>();
		List<Connection4> targets = new ArrayList<>();

		// Fills both lists with Connection4 objects found in the connection manager, using the id
		// format of the saved state version.
		loadConnections(state, sources, targets);

		// The saved map is turned back into a ComparisonSetUnit by ExportUnit.create with the
		// DCSUnit type name, and only its ComparisonSet is kept.
		ComparisonSet comparisonSet = ((ComparisonSetUnit) ExportUnit.create(
				"DCSUnit", (java.util.Map) state.get("comparisonSet")))
				.getComparisonSet();

		// Connecting and restoring run on background threads, so this returns before any
		// connection is open.
		setComparisonSet(sources, targets, comparisonSet);
		// Set after setComparisonSet so the saved flag is what the tab shows; during restore,
		// restoringConnections stops addConnection from raising it. The state must hold this key,
		// since unboxing a missing value would throw.
		unsavedChanges = (Boolean) state.get("unsavedChanges");
	}

	// ---------------------------------------------------------------
	// State loading helpers
	// ---------------------------------------------------------------

	private void loadConnections(final ComparisonTabState state,
			final List sources, final List targets) {
		// Below version 3 the state held at most one connection id per side as a string; from
		// version 3 on it holds lists of ids.
		if (state.getVersion() < 3) {
			String sourceConnectionId = (String) state.get("sourceConnectionId");
			// A missing id, or one the manager no longer finds, simply leaves that side empty.
			if (sourceConnectionId != null) {
				Connection4 connection = (Connection4) ConnectionManager2.getInstance()
						.findConnection(UUID.fromString(sourceConnectionId));
				if (connection != null) {
					sources.add(connection);
				}
			}

			String targetConnectionId = (String) state.get("targetConnectionId");
			if (targetConnectionId != null) {
				Connection4 connection = (Connection4) ConnectionManager2.getInstance()
						.findConnection(UUID.fromString(targetConnectionId));
				if (connection != null) {
					targets.add(connection);
				}
			}

			// When the nested comparison set map exists, both single ids are written into it,
			// including a null id.
			java.util.Map map = (java.util.Map) state.get("comparisonSet.comparisonSet");
			if (map != null) {
				map.put("sourceConnectionId", sourceConnectionId);
				map.put("targetConnectionId", targetConnectionId);
			}
		} else {
			// Each id is parsed with UUID.fromString, which throws on a malformed string.
			List<String> srcIds = (List<String>) state.get("sourceConnectionIds");
			for (String connectionId : srcIds) {
				sources.add((Connection4) ConnectionManager2.getInstance().findConnection(
						UUID.fromString(connectionId)));
			}
			List<String> tgtIds = (List<String>) state.get("targetConnectionIds");
			for (String connectionId : tgtIds) {
				targets.add((Connection4) ConnectionManager2.getInstance().findConnection(
						UUID.fromString(connectionId)));
			}
		}
	}

	private void selectComparisonRow(final SourceLabelProvider origin) {
		// Mirrors a tree selection into the comparison table: only the first selected item counts,
		// and only a collection node with a matching comparison selects a row.
		Tree tree = (origin == SourceLabelProvider.SourceTree ? sourceViewer : targetViewer)
				.getTree();

		TreeItem[] selection = tree.getSelection();

		if (ArrayUtils2.isNullOrEmpty(selection)) {
			return;
		}

		if (!(selection[0].getData() instanceof CollectionNode3)) {
			return;
		}

		TreeDiffRow comparison = comparisonModel.getComparisonSet()
				.findSourceComparison((CollectionNode3) selection[0].getData());
		if (comparison == null) {
			return;
		}

		// The true flag makes the viewer reveal the selected row by scrolling the table to it.
		comparisonViewer.setSelection(new StructuredSelection(comparison), true);
	}

	private void openComparisonForSelection(final SourceLabelProvider origin) {
		// Same lookup as selectComparisonRow, but on double-click it opens the Configure dialog
		// for the matching comparison.
		Tree tree = (origin == SourceLabelProvider.SourceTree ? sourceViewer : targetViewer)
				.getTree();

		TreeItem[] selection = tree.getSelection();

		if (ArrayUtils2.isNullOrEmpty(selection)) {
			return;
		}

		if (!(selection[0].getData() instanceof CollectionNode3)) {
			return;
		}

		TreeDiffRow comparison = comparisonModel.getComparisonSet()
				.findSourceComparison((CollectionNode3) selection[0].getData());
		if (comparison == null) {
			return;
		}

		openComparisonDialog(comparison);
	}

	// ---------------------------------------------------------------
	// Drag and drop
	// ---------------------------------------------------------------

	private void initDragAndDrop() {
		// Only TextTransfer is declared for the native drag; performDrop reads the dragged nodes
		// back from DragDataRegistry under DRAG_DCS, and getDraggedItems supplies them.
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		int operations = DND.DROP_COPY | DND.DROP_MOVE;

		// Only the source tree is a drag source and only the target tree gets this drop adapter,
		// so pairs made by dragging always run from source to target.
		sourceViewer.addDragSupport(operations, types,
				new ComparisonDragSource(this,
						DragDataRegistry.DRAG_DCS,
						this::getDraggedItems));

		ViewerDropAdapter dropAdapter = new ComparisonDropAdapter(this, targetViewer);
		// The adapter's insert feedback is off; the target row under the cursor is shown as
		// selected instead.
		dropAdapter.setFeedbackEnabled(false);
		dropAdapter.setSelectionFeedbackEnabled(true);
		targetViewer.addDropSupport(operations, types, dropAdapter);
		overlayCanvas.addPaintListener(this::paintConnectors);

		// Scrolling moves tree rows but not the overlay, so every scroll bar change on either tree
		// repaints the lines.
		RedrawSelectionAdapter forceRepaintOnScroll = new RedrawSelectionAdapter(this);

		sourceViewer.getTree().getVerticalBar().addSelectionListener(forceRepaintOnScroll);
		sourceViewer.getTree().getHorizontalBar().addSelectionListener(forceRepaintOnScroll);
		targetViewer.getTree().getVerticalBar().addSelectionListener(forceRepaintOnScroll);
		targetViewer.getTree().getHorizontalBar().addSelectionListener(forceRepaintOnScroll);

		// Mouse wheel scrolling does not always go through the scroll bar selection events, so it
		// repaints the overlay too.
		Listener synchRedraw = event -> overlayCanvas.redraw();

		sourceViewer.getTree().addListener(SWT.MouseWheel, synchRedraw);
		targetViewer.getTree().addListener(SWT.MouseWheel, synchRedraw);

		// Arrow keys move the selection and can scroll the tree, so both trees repaint the overlay
		// on them.
		ShortcutAction repaintAction = () -> {
			overlayCanvas.redraw();
			return false;
		};

		ShortcutTable shortcutTable = new ShortcutTable();

		shortcutTable.forKey(SWT.ARROW_UP).bind(repaintAction);
		shortcutTable.forKey(SWT.ARROW_DOWN).bind(repaintAction);

		sourceViewer.getTree().addKeyListener(ShortcutListeners.keyListener(shortcutTable));
		targetViewer.getTree().addKeyListener(ShortcutListeners.keyListener(shortcutTable));

		// Expanding or collapsing shifts every row below, and collapsed rows change which ancestor
		// a line ends on, so both trees repaint the overlay.
		TreeExpandRedrawListener standardRedrawListener = new TreeExpandRedrawListener(this);

		sourceViewer.addTreeListener(standardRedrawListener);
		targetViewer.addTreeListener(standardRedrawListener);
		// Each menu listener is told its side so the menu is built for the right tree and lookup.
		sourceMenu.addMenuListener(new TreeMenuListener(this, SourceLabelProvider.SourceTree));
		targetMenu.addMenuListener(new TreeMenuListener(this, SourceLabelProvider.TargetTree));

		// Selection in either tree selects the matching table row; double-click opens the
		// Configure dialog for it.
		sourceViewer.addSelectionChangedListener(event -> selectComparisonRow(SourceLabelProvider.SourceTree));
		targetViewer.addSelectionChangedListener(event -> selectComparisonRow(SourceLabelProvider.TargetTree));
		sourceViewer.addDoubleClickListener(event -> openComparisonForSelection(SourceLabelProvider.SourceTree));
		targetViewer.addDoubleClickListener(event -> openComparisonForSelection(SourceLabelProvider.TargetTree));
	}

	private void onDragStart(final DragSourceEvent event) {
		// Publishes the source selection through LocalSelectionTransfer, then cancels the drag
		// when the comparison set reports that the first selected database is already fully
		// covered or the first selected collection is already a named source. Any other node kind
		// also leaves allowDrop false and cancels; an allowed drag expands the item three levels
		// so its children show.
		StructuredSelection selection = (StructuredSelection) sourceViewer.getSelection();
		LocalSelectionTransfer.getTransfer().setSelection(selection);

		if (!selection.isEmpty()) {
			Object firstElement = selection.getFirstElement();
			boolean allowDrop = false;
			if (firstElement instanceof DatabaseNode) {
				DatabaseNode database = (DatabaseNode) firstElement;
				allowDrop = !comparisonModel.getComparisonSet().containsAllSourceConfigs(database);
			} else if (firstElement instanceof CollectionNode3) {
				CollectionNode3 collection = (CollectionNode3) firstElement;
				allowDrop = !comparisonModel.getComparisonSet().containsNamedSource(collection);
			}

			if (allowDrop) {
				sourceViewer.expandToLevel(firstElement, 3);
			} else {
				event.doit = false;
				sourceViewer.setSelection(null);
			}
		}
	}

	/**
	 * Returns the tree nodes selected in the source tree.
	 */
	public List getDraggedItems() {
		// Returns an empty list once the tree is disposed; otherwise every selected item whose
		// data is a TreeNode, in selection order, so callers take element 0 as the dragged node.
		Tree tree = sourceViewer.getTree();
		if (tree.isDisposed()) {
			return new ArrayList();
		}

		TreeItem[] items = tree.getSelection();
		if (items == null) {
			return new ArrayList();
		}

		final List list = new ArrayList<>();
		for (TreeItem item : items) {
			Object data = item.getData();
			if (data instanceof TreeNode) {
				list.add((TreeNode) data);
			}
		}

		return list;
	}

	boolean canDrop(final Object target, final int operation, final TransferData transferData) {
		// A drag pending under DRAG_QB is accepted anywhere. A source-tree drag needs at least one
		// dragged item and is accepted only database onto database with no matching names in the
		// set, or collection onto collection when containsNamedSource is false for the target;
		// mixed kinds are refused.
		boolean allow = false;

		if (DragDataRegistry.isPending(DragDataRegistry.DRAG_QB)) {
			allow = true;
		} else if (DragDataRegistry.isPending(DragDataRegistry.DRAG_DCS)) {
			List list = getDraggedItems();
			TreeNode node = (TreeNode) list.get(0);
			if (node instanceof DatabaseNode && target instanceof DatabaseNode) {
				DatabaseNode source = (DatabaseNode) node;
				DatabaseNode targetNode = (DatabaseNode) target;
				allow = !comparisonModel.getComparisonSet().hasMatchingNames(source, targetNode);
			} else if (node instanceof CollectionNode3 && target instanceof CollectionNode3) {
				CollectionNode3 targetCollection = (CollectionNode3) target;
				allow = !comparisonModel.getComparisonSet().containsNamedSource(targetCollection);
			}
		}

		return allow;
	}

	/**
	 * DragDataRegistry.take consumes the pending drag, so a drop is handled at most once.
	 */
	final boolean performDrop(final Object item) {
		boolean dropResult = false;

		if (DragDataRegistry.isPending(DragDataRegistry.DRAG_QB)) {
			// A DRAG_QB drop adds the dragged nodes' connection as a target through handleDrop and
			// returns at once, so the source selection and the dirty flag below are left as they
			// are.
			Object object = DragDataRegistry.take(DragDataRegistry.DRAG_QB);

			if (object instanceof List) {
				handleDrop(false, (List) object);

				return true;
			}
		} else if (DragDataRegistry.isPending(DragDataRegistry.DRAG_DCS)) {
			Object object = DragDataRegistry.take(DragDataRegistry.DRAG_DCS);
			if (object instanceof List) {
				List list = (List) object;
				if (list.isEmpty()) {
					return false;
				}

				// Only the first dragged node is used; it and the drop target are both located by
				// data in their trees, because the comparison stores TreeItems rather than nodes.
				TreeNode node = (TreeNode) list.get(0);
				if (item != null) {
					TreeItem itemByData = TreeItemFinder.find(sourceViewer.getTree().getItems(), node);
					if (itemByData != null) {

						TreeItem targetByData = TreeItemFinder.find(targetViewer.getTree().getItems(), item);
						if (targetByData != null) {
							boolean isSourceDatabaseNode = itemByData.getData() instanceof DatabaseNode;
							boolean isSourceCollectionNode = itemByData.getData() instanceof CollectionNode3;
							boolean isTargetDatabaseNode = targetByData.getData() instanceof DatabaseNode;
							boolean isTargetCollectionNode = targetByData.getData() instanceof CollectionNode3;

							// Database onto database pairs each source collection with each target
							// collection of the same name, when both items are found in the trees.
							// E.g. a source database with a, b, c dropped on one with b, c, d adds
							// b-b and c-c. dropResult is true even when no name matches.
							if (isSourceDatabaseNode && isTargetDatabaseNode) {

								DatabaseNode sourceNode = (DatabaseNode) itemByData.getData();
								DatabaseNode targetNode = (DatabaseNode) targetByData.getData();

								for (CollectionNode3 sourceCollection : (List<CollectionNode3>) sourceNode.getCollections()) {

									for (CollectionNode3 targetCollection : (List<CollectionNode3>) targetNode.getCollections()) {

										if (Objects.equals(sourceCollection.getName(), targetCollection.getName())) {
											TreeItem sourceByData = TreeItemFinder.find(
													sourceViewer.getTree().getItems(), sourceCollection);
											if (sourceByData != null) {

												TreeItem targetByData1 = TreeItemFinder.find(
														targetViewer.getTree().getItems(), targetCollection);
												if (targetByData1 != null) {
													comparisonModel.getComparisonSet().addComparison(sourceByData,
															targetByData1);
													comparisonModel.getComparisonSet().sortAndRefresh(comparisonViewer);
												}
											}
										}
									}
								}

								dropResult = true;
							} else if (isSourceCollectionNode && isTargetCollectionNode) {
								// Collection onto collection adds exactly one pair, whatever the
								// two names are.
								comparisonModel.getComparisonSet().addComparison(itemByData, targetByData);
								comparisonModel.getComparisonSet().sortAndRefresh(comparisonViewer);

								dropResult = true;
							}

						}
					}
				}

				if (dropResult) {
					// The hint is disposed only once; later drops find it disposed and skip it.
					if (!hintLabel.isDisposed()) {
						hintLabel.dispose();
					}

					overlayCanvas.redraw();
				}
			}
		}

		if (dropResult) {
			// Clearing the source selection removes the drag highlight; markDirty stars the tab
			// and saves the state.
			sourceViewer.setSelection(null);
			markDirty();
		}

		return dropResult;
	}

	// ---------------------------------------------------------------
	// Overlay canvas paint
	// ---------------------------------------------------------------

	public void paintConnectors(final PaintEvent event) {
		// Items hidden by a collapsed ancestor, per tree and per ancestor level
		Set<TreeItem> itemsLv3 = new HashSet<>();
		// itemsLvA1, itemsLv1 and itemsLv3 hold source items whose parent, grandparent or
		// great-grandparent is collapsed; itemsLvA2, itemsLv2 and itemsLv4 hold target items for
		// the same three depths. One item can be in several sets.
		Set<TreeItem> itemsLv4 = new HashSet<>();
		Set<TreeItem> itemsLv1 = new HashSet<>();
		Set<TreeItem> itemsLv2 = new HashSet<>();
		Set<TreeItem> itemsLvA1 = new HashSet<>();
		Set<TreeItem> itemsLvA2 = new HashSet<>();

		// Colour of each pair keyed by its source or target item, used to average the colour of a
		// collapsed ancestor.
		java.util.Map<TreeItem, Color> mappings = new java.util.HashMap<>();

		List<TreeDiffRow> list = comparisonModel.getComparisonSet().getComparisons();

		for (TreeDiffRow comparison : list) {
			TreeItem sourceTreeItem = comparison.getLeftItem();

			// A dead source item skips the whole pair in this pass.
			if (!SwtUtils.isWidgetAlive(sourceTreeItem)) {
				continue;
			}

			TreeItem sourceTreeItem1 = null;

			TreeItem sourceTreeItem2 = null;

			TreeItem sourceTreeItem3 = null;

			// Ancestors are climbed up to three levels, stopping at the first one that is not
			// alive.
			if (SwtUtils.isWidgetAlive(sourceTreeItem.getParentItem())) {
				sourceTreeItem1 = sourceTreeItem.getParentItem();

				if (SwtUtils.isWidgetAlive(sourceTreeItem1.getParentItem())) {
					sourceTreeItem2 = sourceTreeItem1.getParentItem();

					if (SwtUtils.isWidgetAlive(sourceTreeItem2.getParentItem())) {
						sourceTreeItem3 = sourceTreeItem2.getParentItem();
					}
				}
			}

			if (sourceTreeItem1 != null && !sourceTreeItem1.getExpanded()) {
				itemsLvA1.add(sourceTreeItem);
				mappings.put(sourceTreeItem, comparison.getColor());
			}

			if (sourceTreeItem2 != null && !sourceTreeItem2.getExpanded()) {
				itemsLv1.add(sourceTreeItem);
				mappings.put(sourceTreeItem, comparison.getColor());
			}

			if (sourceTreeItem3 != null && !sourceTreeItem3.getExpanded()) {
				itemsLv3.add(sourceTreeItem);
				mappings.put(sourceTreeItem, comparison.getColor());
			}

			// A dead target item skips only the target sets; the source sets keep this pair.
			TreeItem targetTreeItem = comparison.getRightItem();

			if (!SwtUtils.isWidgetAlive(targetTreeItem)) {
				continue;
			}

			TreeItem targetTreeItem1 = null;
			TreeItem targetTreeItem2 = null;
			TreeItem targetTreeItem3 = null;

			if (SwtUtils.isWidgetAlive(targetTreeItem.getParentItem())) {
				targetTreeItem1 = targetTreeItem.getParentItem();

				if (SwtUtils.isWidgetAlive(targetTreeItem1.getParentItem())) {
					targetTreeItem2 = targetTreeItem1.getParentItem();

					if (SwtUtils.isWidgetAlive(targetTreeItem2.getParentItem())) {
						targetTreeItem3 = targetTreeItem2.getParentItem();
					}
				}
			}

			if (targetTreeItem1 != null && !targetTreeItem1.getExpanded()) {
				itemsLvA2.add(targetTreeItem);
				mappings.put(targetTreeItem, comparison.getColor());
			}

			if (targetTreeItem2 != null && !targetTreeItem2.getExpanded()) {
				itemsLv2.add(targetTreeItem);
				mappings.put(targetTreeItem, comparison.getColor());
			}

			if (targetTreeItem3 != null && !targetTreeItem3.getExpanded()) {
				itemsLv4.add(targetTreeItem);
				mappings.put(targetTreeItem, comparison.getColor());
			}
		}

		// mapA1 averages colours per great-grandparent of hidden source items, mapA2 per
		// grandparent and mapLv3 per parent; mapLv4 and mapLv5 hold target grandparents and
		// parents. A map stays null when its set is empty.
		java.util.Map<TreeItem, Color> mapA1 = null;
		java.util.Map<TreeItem, Color> mapA2 = null;
		java.util.Map<TreeItem, Color> mapLv3 = null;

		if (!itemsLv3.isEmpty()) {
			mapA1 = computeLevel3Colors(itemsLv3, mappings, getDisplay());
		}

		if (!itemsLv1.isEmpty()) {
			mapA2 = computeLevel2Colors(itemsLv1, mappings, getDisplay());
		}

		if (!itemsLvA1.isEmpty()) {
			mapLv3 = computeLevel1Colors(itemsLvA1, mappings, getDisplay());
		}

		java.util.Map<TreeItem, Color> mapLv4 = null;
		java.util.Map<TreeItem, Color> mapLv5 = null;

		if (!itemsLv2.isEmpty()) {
			mapLv4 = computeLevel2Colors(itemsLv2, mappings, getDisplay());
		}

		if (!itemsLvA2.isEmpty()) {
			mapLv5 = computeLevel1Colors(itemsLvA2, mappings, getDisplay());
		}

		// Second pass: draws one line per pair whose two items are still alive.
		for (TreeDiffRow entry : list) {
			TreeItem sourceItem = entry.getLeftItem();
			TreeItem targetItem = entry.getRightItem();

			if (!SwtUtils.isWidgetAlive(sourceItem) || !SwtUtils
					.isWidgetAlive(targetItem)) {
				continue;
			}

			boolean sourceAoLv1 = itemsLvA1.contains(sourceItem);
			boolean targetAoLv1 = itemsLvA2.contains(targetItem);
			boolean sourceAoLv2 = itemsLv1.contains(sourceItem);
			boolean targetAoLv2 = itemsLv2.contains(targetItem);
			boolean sourceAoLv3 = itemsLv3.contains(sourceItem);
			boolean targetAoLv3 = itemsLv4.contains(targetItem);

			// A compared item is expected to sit at least three levels deep, so all three
			// ancestors exist.
			TreeItem sourceA0 = sourceItem.getParentItem();
			TreeItem sourceA1 = sourceA0.getParentItem();
			TreeItem sourceA2 = sourceA1.getParentItem();
			TreeItem targetA0 = targetItem.getParentItem();
			TreeItem targetA1 = targetA0.getParentItem();
			TreeItem targetA2 = targetA1.getParentItem();

			// Each end is anchored to the row the user can see: the collapsed great-grandparent
			// first, else the grandparent, else the parent, else the item. E.g. with the
			// grandparent collapsed but the great-grandparent open, sourceAoLv2 holds and the line
			// ends on the grandparent's row.
			Rectangle rectangleA = sourceAoLv3
					? sourceA2.getBounds()
					: (sourceAoLv2
					? sourceA1.getBounds()
					: (sourceAoLv1 ? sourceA0.getBounds() : sourceItem.getBounds()));

			Rectangle rectangleB = targetAoLv3
					? targetA2.getBounds()
					: (targetAoLv2
					? targetA1.getBounds()
					: (targetAoLv1 ? targetA0.getBounds() : targetItem.getBounds()));

			// Horizontal ends come from the parents of the tree containers: 2 pixels inside the
			// right edge of the source column and the left edge of the target column, both
			// converted to display and then canvas coordinates.
			Rectangle sourceLabelArea = sourceContainer.getParent().getBounds();

			Rectangle targetLabelArea = targetContainer.getParent().getBounds();

			Point sourceStart = sashForm.toDisplay(sourceLabelArea.x - 2, sourceLabelArea.y);
			Point targetStart = sashForm.toDisplay(targetLabelArea.x, targetLabelArea.y);

			// Vertical middle of the chosen row in tree coordinates, e.g. a row at y 40 with
			// height 20 gives 50, later mapped through display coordinates onto the canvas.
			int sourceMiddleY = rectangleA.y + rectangleA.height / 2;
			int targetMiddleY = rectangleB.y + rectangleB.height / 2;

			Point sourceMiddle = sourceViewer.getTree().toDisplay(0, sourceMiddleY);
			Point targetMiddle = targetViewer.getTree().toDisplay(0, targetMiddleY);

			Point sourcePoint = overlayCanvas.toControl(sourceStart.x + sourceLabelArea.width, sourceMiddle.y);
			Point targetPoint = overlayCanvas.toControl(targetStart.x, targetMiddle.y);

			// Each link is drawn twice: a 5-pixel gray line, then a 3-pixel line in the pair
			// colour on top, leaving a 1-pixel gray edge on each side.
			event.gc.setAntialias(SWT.ON);
			event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			event.gc.setLineWidth(5);

			event.gc.drawLine(sourcePoint.x, sourcePoint.y, targetPoint.x, targetPoint.y);

			Color lineColor;

			// When an end is hidden under a collapsed ancestor, the line takes that ancestor's
			// averaged colour, so pairs folded into one row share one colour. Only the listed
			// combinations do this; e.g. a visible source with a collapsed target parent falls
			// through to the pair's own colour.
			if (sourceAoLv3 && targetAoLv3) {
				lineColor = mapA1.get(sourceA2);
			} else if (sourceAoLv2 && targetAoLv3) {
				lineColor = mapA2.get(sourceA1);
			} else if (sourceAoLv3 && targetAoLv2) {
				lineColor = mapLv4.get(targetA1);
			} else if (sourceAoLv2 && targetAoLv2) {
				lineColor = mapA2.get(sourceA1);
			} else if (sourceAoLv3 && targetAoLv1) {
				lineColor = mapLv5.get(targetA0);
			} else if (sourceAoLv2 && targetAoLv1) {
				lineColor = mapLv5.get(targetA0);
			} else if (sourceAoLv1 && targetAoLv3) {
				lineColor = mapLv3.get(sourceA0);
			} else if (sourceAoLv1 && targetAoLv2) {
				lineColor = mapLv3.get(sourceA0);
			} else if (sourceAoLv1 && targetAoLv1) {
				lineColor = mapLv3.get(sourceA0);
			} else {
				lineColor = entry.getColor();
			}

			event.gc.setForeground(lineColor);
			event.gc.setLineWidth(3);
			event.gc.drawLine(sourcePoint.x, sourcePoint.y, targetPoint.x, targetPoint.y);
		}
	}

	private java.util.Map<TreeItem, Color> computeLevel3Colors(
			final Set<TreeItem> itemsLv3,
			final java.util.Map<TreeItem, Color> itemSuperMap,
			final Device device) {

		// Groups the items by their great-grandparent and maps each great-grandparent to
		// ColorUtil.average of its items' colours from itemSuperMap. E.g. two hidden collections
		// coloured red and blue under one ancestor give that ancestor the average of the two.
		// Items must have three ancestors.
		java.util.Map<TreeItem, List> mapA = new java.util.HashMap<>();

		for (TreeItem treeItem : itemsLv3) {
			TreeItem grandparent = treeItem.getParentItem()
					.getParentItem()
					.getParentItem();
			List list = mapA.get(grandparent);
			if (list == null) {
				list = new ArrayList();
				mapA.put(grandparent, list);
			}
			list.add(treeItem);
		}

		java.util.Map<TreeItem, Color> resultMap = new java.util.HashMap<>();

		for (java.util.Map.Entry<TreeItem, List> entry : mapA.entrySet()) {
			TreeItem treeItem = entry.getKey();
			List list = entry.getValue();

			List<Color> colors = new ArrayList<>();
			for (TreeItem item : (List<TreeItem>) list) {
				if (itemSuperMap.containsKey(item)) {
					colors.add(itemSuperMap.get(item));
				}
			}
			resultMap.put(treeItem, ColorUtil.average(device, colors));
		}

		return resultMap;
	}

	private java.util.Map<TreeItem, Color> computeLevel2Colors(
			final Set<TreeItem> itemsLv2,
			final java.util.Map<TreeItem, Color> itemSuperMap,
			final Device device) {

		// Same grouping as computeLevel3Colors, one level shallower: keyed by each item's
		// grandparent.
		java.util.Map<TreeItem, List> mapA = new java.util.HashMap<>();

		for (TreeItem treeItem : itemsLv2) {
			TreeItem grandparent = treeItem.getParentItem().getParentItem();
			List list = mapA.get(grandparent);
			if (list == null) {
				list = new ArrayList();
				mapA.put(grandparent, list);
			}
			list.add(treeItem);
		}

		java.util.Map<TreeItem, Color> resultMap = new java.util.HashMap<>();

		for (java.util.Map.Entry<TreeItem, List> entry : mapA.entrySet()) {
			TreeItem treeItem = entry.getKey();
			List list = entry.getValue();

			List<Color> colors = new ArrayList<>();
			for (TreeItem item : (List<TreeItem>) list) {
				if (itemSuperMap.containsKey(item)) {
					colors.add(itemSuperMap.get(item));
				}
			}
			resultMap.put(treeItem, ColorUtil.average(device, colors));
		}

		return resultMap;
	}

	private java.util.Map<TreeItem, Color> computeLevel1Colors(
			final Set<TreeItem> itemsLv1,
			final java.util.Map<TreeItem, Color> itemSuperMap,
			final Device device) {

		// Same grouping keyed by each item's direct parent, giving one averaged colour per
		// collapsed parent row.
		java.util.Map<TreeItem, List> mapA = new java.util.HashMap<>();

		for (TreeItem treeItem : itemsLv1) {
			TreeItem parent = treeItem.getParentItem();
			List list = mapA.get(parent);
			if (list == null) {
				list = new ArrayList();
				mapA.put(parent, list);
			}
			list.add(treeItem);
		}

		java.util.Map<TreeItem, Color> resultMap = new java.util.HashMap<>();

		for (java.util.Map.Entry<TreeItem, List> entry : mapA.entrySet()) {
			TreeItem treeItem = entry.getKey();
			List list = entry.getValue();

			List<Color> colors = new ArrayList<>();
			for (Object o : list) {
				TreeItem item = (TreeItem) o;
				if (itemSuperMap.containsKey(item)) {
					colors.add(itemSuperMap.get(item));
				}
			}
			resultMap.put(treeItem, ColorUtil.average(device, colors));
		}

		return resultMap;
	}

	// ---------------------------------------------------------------
	// Comparison context menu
	// ---------------------------------------------------------------

	void rebuildContextMenu(final SourceLabelProvider origin) {
		// Rebuilds the tree's context menu from scratch each time: old items are disposed, and an
		// empty selection or a first element that is not a collection leaves the menu empty.
		boolean isSource = origin == SourceLabelProvider.SourceTree;
		Menu menu = isSource ? sourceMenu : targetMenu;
		TreeViewer viewer = isSource ? sourceViewer : targetViewer;

		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		ISelection sel = viewer.getSelection();
		if (sel.isEmpty()) {
			return;
		}

		if (sel instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) sel;
			Object firstElement = ss.getFirstElement();
			if (firstElement instanceof CollectionNode3) {
				CollectionNode3 node = (CollectionNode3) firstElement;
				// The source tree looks the collection up as a source and the target tree as a
				// target; with no comparison found both entries are shown but disabled.
				TreeDiffRow comparison = isSource ? comparisonModel.getComparisonSet()
						.findSourceComparison(node)
						: comparisonModel.getComparisonSet()
						.findTargetComparison(node);

				MenuItem configureItem = new ActionMenuItem(menu, SWT.NONE);
				configureItem.setText("&Configure...");
				configureItem.setEnabled(comparison != null);
				configureItem.addSelectionListener(
						new ConfigureComparisonListener(this, comparison));

				new MenuItem(menu, SWT.SEPARATOR);

				MenuItem removeItem = new ActionMenuItem(menu, SWT.NONE);
				removeItem.setText("R&emove from comparison list");
				removeItem.setEnabled(comparison != null);
				removeItem.addSelectionListener(new RemoveComparisonListener(this, comparison));

				// The default item is Configure, so it is the entry the platform highlights as
				// default.
				menu.setDefaultItem(configureItem);
			}
		}
	}

	// ---------------------------------------------------------------
	// Dirty flag / saved state
	// ---------------------------------------------------------------

	private void markDirty() {
		// The star is appended only on the first change, so repeated edits do not stack stars;
		// while restoring, neither the flag nor the title changes. The state is saved on each
		// call, except when the tab item is gone on the first change.
		if (!unsavedChanges && !restoringConnections) {
			unsavedChanges = true;

			TabItem2 tab = tabHolder.getTabItem();
			if (SwtUtils.isWidgetDisposedOrNull(tab)) {
				return;
			}

			tab.setText(tab.getText() + "*");
		}

		saveOwnState();
	}

	@Override
	public void execute() {
		// Marks the tab dirty; nothing else happens here.
		markDirty();
	}

	// ---------------------------------------------------------------
	// Connect helpers
	// ---------------------------------------------------------------

	private ListenableFuture connectAsync(final Connection4 connection) {
		// Opens the connection in CONNECT_EDIT_TASK mode and returns the manager's future, whose
		// value connectThenOrElse casts to Connection3.
		return ConnectionManager2.getInstance()
				.connectAsync(connection, ConnectMode.CONNECT_EDIT_TASK,
						new NoOpLogSink(this));
	}

	private void connectThen(final Connection4 connection, final Consumer<Connection3> cb) {
		// Failures are ignored: the fallback does nothing.
		connectThenOrElse(connection, cb, () -> {});
	}

	private void connectThenOrElse(final Connection4 connection,
			final Consumer<Connection3> onSuccess,
			final Runnable onFailure) {
		// Three hops: on the UI thread a one-shot single-thread executor is made, the executor
		// blocks on the connect future, and the outcome is posted back through asyncExecIfAlive. A
		// null connection or any exception runs onFailure, and a success runs onSuccess with the
		// connection.
		SwtUtils.asyncExecIfAlive(this, () -> {

			ExecutorService executor = Executors.newSingleThreadExecutor();

			executor.submit(() -> {
				try {
					Connection3 conn = (Connection3) connectAsync(connection).get();

					SwtUtils.asyncExecIfAlive(ComparisonTab.this, () -> {
						if (conn == null) {
							onFailure.run();
						} else {
							onSuccess.accept(conn);
						}
					});
				} catch (Exception e) {
					SwtUtils.asyncExecIfAlive(ComparisonTab.this, () -> onFailure.run());
				}
			});

			// shutdown lets the submitted task finish and then ends the thread; it does not cancel
			// the connect.
			executor.shutdown();
		});
	}

	// ---------------------------------------------------------------
	// Toolbar
	// ---------------------------------------------------------------

	private void buildTaskToolbar(final Composite parent, final ComparisonTask task) {
		Composite toolbarPanel = new Composite(parent, SWT.NONE);
		toolbarPanel.setLayoutData(
				LayoutDataBuilder.create().grab(true, false).build());
		toolbarPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 5).build());

		// Without a task, id, name and parent id are all null, which the controller gets as an
		// unsaved task.
		UUID taskId = task != null ? task.getUuid() : null;
		String taskName = task != null ? task.getName() : null;
		UUID parentId = task != null ? task.getParentId() : null;

		connectTask = new TaskOptionsBuilder()
				.setTaskId(taskId)
				.setTaskName(taskName)
				.setParentId(parentId)
				.setTaskType(TaskType.DCS)
				.setProblemsSupplier(this::validateConnections)
				.setShell(getShell())
				.setTaskFactory((name, embed) -> {

					// Before copying, the current connection ids of both sides are written into
					// the live comparison set, so the saved task carries them; the task is built
					// from comparisonModel.copy().
					List<UUID> sourceIds = new ArrayList<>();
					for (Connection3 connection : sourceConnections) {
						sourceIds.add(connection.getId());
					}
					comparisonModel.getComparisonSet().setSourceConnectionIds(sourceIds);

					List<UUID> targetIds = new ArrayList<>();
					for (Connection3 connection : targetConnections) {
						targetIds.add(connection.getId());
					}
					comparisonModel.getComparisonSet().setTargetConnectionIds(targetIds);

					return new ComparisonTask(name,
							(ComparisonSetUnit) comparisonModel.copy());
				})
				.setResultHandler(savedTask -> {

					// After a save the title becomes the task name, which drops the star, the
					// dirty flag clears and the tab is registered under the saved task's UUID.
					TabItem2 holder = tabHolder.getTabItem();
					if (!SwtUtils.isWidgetDisposedOrNull(holder)) {
						holder.setText(savedTask.getName());
					}

					unsavedChanges = false;
					OpenTabManager.getInstance().registerTab(
							this, savedTask.getUuid());
					saveOwnState();
				})
				.setRunHandler(() -> {

					// Returns without running when the Compare and Sync feature check fails.
					if (!AppInfo.checkFeature(
							getShell(), AppFeature.COMPARE_AND_SYNC)) {
						return;
					}

					boolean ok;

					// Number of pairs, or 0 when the set or its list is null.
					int numComparisons = comparisonModel.getComparisonSet() != null &&
							comparisonModel.getComparisonSet().getComparisons() != null ?
							comparisonModel.getComparisonSet().getComparisons().size() : 0;

					final String workflowWarningKey = "ComparisonTab_many_comparisons_at_once_warning";

					// More than 20 pairs with the warning key not yet in the bookmarks shows a
					// warning that can be remembered under that key; otherwise the normal confirm
					// runs. E.g. 21 pairs show the warning, 20 go to confirmDataCompare.
					if (numComparisons > 20 &&
							AppProperties.getInstance().getBookmarks().indexOf(workflowWarningKey) < 0) {

						String message = "You're about to compare " +
								numComparisons + " collection pairs at once. That many comparisons could cause " +
								AppInfo.getName() + " to run out " +
								"of memory if the collections are very large and/or your computer has a limited " +
								"amount of RAM.\n\nDo you want to proceed anyway?";

						int response = MessageDialogs.showRememberedMessage(getShell(),
								"High number of comparisons",
								message,
								3,
								workflowWarningKey,
								new String[] { "Yes, run comparisons", IDialogConstants.CANCEL_LABEL },
								0, 1);

						// Button 0 is the proceed button, so only that answer runs the comparison.
						ok = response == 0;
					} else {
						ok = ConfirmDialogs.confirmDataCompare(
								getShell(), numComparisons,
								JobMode.JOB_EXECUTION);
					}

					if (ok) {
						// The execution context is found for this shell and passed to the runner
						// with both connection lists and the live set.
						ExecutionContext context = ExecutionContext
								.getHost(getShell());

						comparisonRunner.startCompare(
								sourceConnections,
								targetConnections,
								comparisonModel.getComparisonSet(),
								context);
					}
				})
				.setConfirmSupplier(() -> unsavedChanges)
				.setTabHolder(tabHolder)
				.setCloseHandler(this::close)
				.setConnectHandler(this::addConnectionFromManager)
				.build();

		List<ToolbarAction> actions = new ArrayList();
		actions.add(new ToolbarAction("Connect",
				IconRegistry2.getIcon(GuiIcon.Connect),
				e -> connectTask.connect()));
		actions.add(new ToolbarAction());

		TaskPanelBuilder toolbar = new TaskPanelBuilder()
				.hideCancel()
				.enableTraversal()
				.setLeftItems(actions);

		toolbar.build(toolbarPanel, SWT.NONE, connectTask);
	}

	private void addConnectionFromManager() {
		// Lets the user pick a connection and adds it to each side that lacks it; a null choice
		// ends here.
		Connection3 connection = AppWindow.getInstance()
				.getConnectionManager().chooseConnection(true);

		if (connection == null) {
			return;
		}

		boolean hasSource = false;
		boolean hasTarget = false;

		// Sides are matched by connection id, not by object identity.
		for (Connection3 aux : sourceConnections) {
			if (aux.getId().equals(connection.getId())) {
				hasSource = true;
				break;
			}
		}

		for (Connection3 aux : targetConnections) {
			if (aux.getId().equals(connection.getId())) {
				hasTarget = true;
				break;
			}
		}

		// Already on both sides: shows an error and closes the picked connection, since it would
		// not be used.
		if (hasSource && hasTarget) {
			SwtUtils.asyncExecOnDisplay(() ->
					MessageDialog.openError(getShell(), "Connection " +
									"already exists",
							"Could not add " +
									"the selected connection to " +
									"the connections list, as it " +
									"already exists."));

			connection.close();

			return;
		}

		// One count for each side that is connected here. Both success and failure count down, so
		// r3 does not wait forever.
		CountDownLatch latch = new CountDownLatch((hasSource ? 0 : 1) + (hasTarget ? 0 : 1));

		Connection4 connection2 = connection.getConnection();

		// E.g. a connection already used as source gives the latch a count of 1, so only the
		// target branch counts it down, on success after the node is added or on failure.
		if (!hasSource) {
			// The thread only calls connectThenOrElse, which posts straight to the UI thread;
			// success adds the connection and then adds and counts the node on the UI thread.
			Runnable r1 = () -> connectThenOrElse(connection2, conn -> {
				sourceConnections.add(conn);
				SwtUtils.asyncExecIfAlive(ComparisonTab.this, () -> {
					addConnection(conn, true);
					latch.countDown();
				});
			}, latch::countDown);

			new NamedThread(r1, "ComparisonTab::connectToNewSourceNode").start();
		}

		if (!hasTarget) {
			Runnable r2 = () -> connectThenOrElse(connection2, conn -> {
				targetConnections.add(conn);
				SwtUtils.asyncExecIfAlive(ComparisonTab.this, () -> {
					addConnection(conn, false);
					latch.countDown();
				});
			}, latch::countDown);

			new NamedThread(r2, "ComparisonTab::connectToNewTargetNode").start();
		}

		// Waits for both sides, saves, then re-expands every compared collection so pairs that use
		// the new connection get live tree items. E.g. 3 pairs give latch1 a count of 6, one per
		// side of each pair.
		Runnable r3 = () -> {
			try {
				latch.await();
				SwtUtils.asyncExecIfAlive(this, () -> saveOwnState());

				int numComparisons = comparisonModel.getComparisonSet()
						.getComparisons().size();
				// With no pairs there is nothing to rebind, so only the save above runs.
				if (numComparisons > 0) {
					CountDownLatch latch1 = new CountDownLatch(numComparisons * 2);
					restoreComparisons(latch1);
					latch1.await();
					SwtUtils.asyncExecIfAlive(this, () -> {
						// Runs on the UI thread after every expansion has counted down, so the set
						// can find the tree items for its pairs.
						comparisonModel.getComparisonSet().restoreComparisons(sourceViewer,
								targetViewer, comparisonViewer, overlayCanvas);

						overlayCanvas.redraw();
						saveOwnState();
					});
				}
			} catch (InterruptedException e) {
				Logger.debug(e, "ComparisonTab::restoreComparisonsNewNode");
			}
		};

		new NamedThread(r3, "ComparisonTab::restoreComparisonsNewNode").start();
	}

	// ---------------------------------------------------------------
	// Connections panel (source + target trees)
	// ---------------------------------------------------------------

	private void buildConnectionsPanel(final Composite parent, final boolean loadFromState,
			final Connection4 connection, final TreeNode sourceNode) {
		// Three-column grid: source, overlay and target; the header labels above take the first
		// row.
		connectionsPanel = new Composite(parent, SWT.NONE);
		connectionsPanel.addFocusListener(focusListener);
		connectionsPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.columns(3).spacing(0, LayoutConstants.getSpacing().x)
				.margins(8, 8, 5, 0).build());
		connectionsPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// Children are added in grid order: three header cells, then source panel, overlay canvas
		// and target panel as the second row.
		Label labelSource = new Label(connectionsPanel, SWT.NONE);
		labelSource.setText("Source connection(s):");
		labelSource.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// Empty label fills the header cell above the overlay column.
		new Label(connectionsPanel, SWT.NONE);

		Label labelTarget = new Label(connectionsPanel, SWT.NONE);
		labelTarget.setText("Target connection(s):");
		labelTarget.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		// --- source panel (column 1) ---
		buildSourcePanel(loadFromState, connection, sourceNode);

		// --- overlay canvas (column 2) ---
		overlayCanvas = new Composite(connectionsPanel, SWT.DOUBLE_BUFFERED);
		// Fixed 180-pixel width hint for the middle column; the canvas is double buffered, which
		// avoids flicker on its frequent redraws.
		overlayCanvas.setLayoutData(
				LayoutDataBuilder.create().hint(180, -1).build());
		overlayCanvas.setLayout(GridLayoutBuilder.withPlatformSpacing().build());

		// Centred and wrapped so the instructions fit the narrow middle column.
		hintLabel = new Label(overlayCanvas, SWT.CENTER | SWT.WRAP);
		hintLabel.setLayoutData(
				LayoutDataBuilder.create().grab(true, true).alignment(SWT.CENTER, SWT.CENTER).build());
		hintLabel.setText(
				"\u2192\nDrag and drop source collection onto target collection to add " +
						"to the comparison\n\nOnce added, right click the collection on either side " +
						"or on the row below to edit");

		// --- target panel (column 3) ---
		buildTargetPanel(loadFromState, connection);
	}

	private void buildTargetPanel(final boolean loadFromState, final Connection4 connection) {
		// The stack host shows either the drop hint or the tree container, one at a time.
		Composite stackHost = new Composite(connectionsPanel, SWT.NONE);
		stackHost.setLayoutData(GridLayoutBuilder.create().marginSize(0, 0).build());
		stackHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		targetStack = new StackLayout();
		stackHost.setLayout(targetStack);

		// The drop hint is on top until addConnection swaps in targetContainer.
		targetStack.topControl = buildDropHint(stackHost, false);

		targetContainer = new Composite(stackHost, SWT.NONE);
		targetContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		targetContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		// Drops on the stack host add the dragged node's connection as a target through
		// handleDrop.
		DropTarget dropTarget = new DropTarget(stackHost, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(
				new HighlightDropListener(stackHost,
						dragged -> handleDrop(false, (List) dragged)));

		Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(targetContainer);
		tree.setLinesVisible(false);

		// With a theme, the first EraseItem listener already on the factory-made tree is replaced
		// by a TreePaintListener for this side; the tree is assumed to carry one.
		if (ThemeSettings.instance.isThemeApplied()) {

			tree.removeListener(SWT.EraseItem, tree.getListeners(SWT.EraseItem)[0]);

			tree.addListener(SWT.EraseItem, new TreePaintListener(this, SourceLabelProvider.TargetTree));

		} else {

			tree.addListener(SWT.EraseItem, new TargetTreeListener(this));

		}

		targetViewer = new FilteredTreeViewer(tree);
		targetViewer.getTree().setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		ServerTreeContentProvider contentProvider = new ServerTreeContentProvider(targetViewer);
		targetViewer.setContentProvider(contentProvider);
		targetViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new ServerTreeLabelProvider()));
		// Level 2 makes each newly shown connection row open one level down.
		targetViewer.setAutoExpandLevel(2);

		// Only for a new tab: opens the given connection as a target, adds its node and saves the
		// state.
		if (!loadFromState) {
			connectThen(connection, conn -> {
				targetConnections.add(conn);
				SwtUtils.asyncExecIfAlive(this, () -> {
					ConnectionNode node = addConnection(conn, false);
					if (connection != null && connection.equals(node.getConnection()
							.getConnection())) {
					}
					saveOwnState();
				});
			});
		}

		// Input is the live targetNodes list, which addConnection appends to before refreshing the
		// viewer.
		targetViewer.setInput(targetNodes);
		targetMenu = new Menu(targetViewer.getTree());
		targetViewer.getTree().setMenu(targetMenu);
		targetViewer.getTree().addFocusListener(focusListener);
		addDoubleClickExpand(targetViewer);
	}

	private void buildSourcePanel(final boolean loadFromState, final Connection4 connection,
			final TreeNode sourceNode) {
		// Mirrors buildTargetPanel for the source side and also keeps a focus listener on the
		// container.
		Composite stackHost = new Composite(connectionsPanel, SWT.NONE);
		stackHost.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		stackHost.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		sourceStack = new StackLayout();
		stackHost.setLayout(sourceStack);

		sourceStack.topControl = buildDropHint(stackHost, true);

		sourceContainer = new Composite(stackHost, SWT.NONE);
		sourceContainer.addFocusListener(focusListener);
		sourceContainer.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		sourceContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		// Drops on the stack host add the dragged node's connection as a source through
		// handleDrop.
		DropTarget dropTarget = new DropTarget(stackHost, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(
				new HighlightDropListener(stackHost,
						dragged -> handleDrop(true, (List) dragged)));

		Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(sourceContainer);
		tree.setLinesVisible(false);

		// With a theme, the tree's first EraseItem listener is swapped for a TreePaintListener for
		// the source side.
		if (ThemeSettings.instance.isThemeApplied()) {

			tree.removeListener(SWT.EraseItem, tree.getListeners(SWT.EraseItem)[0]);

			tree.addListener(SWT.EraseItem, new TreePaintListener(this, SourceLabelProvider.SourceTree));

		} else {

			tree.addListener(SWT.EraseItem, new SourceTreeEventListener(this));

		}

		sourceViewer = new FilteredTreeViewer(tree);
		sourceViewer.getTree().setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		ServerTreeContentProvider contentProvider = new ServerTreeContentProvider(sourceViewer);
		sourceViewer.setContentProvider(contentProvider);
		sourceViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new ServerTreeLabelProvider()));
		sourceViewer.setAutoExpandLevel(2);

		// Only for a new tab: opens the given connection as a source and reveals sourceNode only
		// when the new node wraps an equal Connection4.
		if (!loadFromState) {
			connectThen(connection, conn -> {
				sourceConnections.add(conn);
				SwtUtils.asyncExecIfAlive(this, () -> {
					ConnectionNode node = addConnection(conn, true);
					if (connection != null && connection.equals(node.getConnection()
							.getConnection())) {
						revealItem(sourceViewer, sourceNode, node);
					}
					saveOwnState();
				});
			});
		}

		// Input is the live sourceNodes list; addConnection appends to it and refreshes.
		sourceViewer.setInput(sourceNodes);
		sourceMenu = new Menu(sourceViewer.getTree());
		sourceViewer.getTree().setMenu(sourceMenu);
		sourceViewer.getTree().addFocusListener(focusListener);
		addDoubleClickExpand(sourceViewer);
	}

	private Composite buildDropHint(final Composite parent, final boolean isSource) {
		// Placeholder for an empty side: a bordered Connect to server label that also accepts
		// drops and passes the dragged nodes to handleDrop for its side.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		BorderedPanel border = new BorderedPanel(container);

		border.applyToBody(body -> new Label(body, SWT.NONE).setText("Connect to server"));

		DropTarget target = new DropTarget(border, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(
				new HighlightDropListener(border,
						dragged -> handleDrop(isSource, (List) dragged)));

		return container;
	}

	private void handleDrop(final boolean isSource, final List dragged) {
		// Adds the first dragged node's connection to one side unless a node for an equal
		// Connection4 is already there, in which case that node is just revealed.
		if (dragged.isEmpty()) {
			return;
		}

		TreeNode node = (TreeNode) dragged.get(0);
		List<ConnectionNode> nodes = isSource ? sourceNodes : targetNodes;
		TreeViewer viewer = isSource ? sourceViewer : targetViewer;
		List<Connection3> connections = isSource ? sourceConnections
				: targetConnections;

		Optional<ConnectionNode> matched = nodes.stream()
				.filter(n -> n.getConnection()
						.getConnection()
						.equals(node.getConnection().getConnection()))
				.findAny();

		if (matched.isEmpty()) {
			// After connecting, the node is added and revealed on the UI thread, then a background
			// thread re-expands every compared collection, because the new connection may hold
			// items of existing pairs.
			connectThen(node.getConnection().getConnection(), conn -> {
				connections.add(conn);

				Runnable addConnectionTask = () -> {
					ConnectionNode connectionNode = addConnection(conn, isSource);

					revealItem(viewer, node, connectionNode);

					Runnable restoreComparisonsThread = () -> {
						try {
							int numComparisons = comparisonModel.getComparisonSet()
									.getComparisons().size();
							// Two counts per pair; with no pairs the count is 0, await returns at
							// once and the set is still told to restore.
							CountDownLatch latch = new CountDownLatch(numComparisons * 2);
							restoreComparisons(latch);
							latch.await();

							SwtUtils.asyncExecIfAlive(ComparisonTab.this, () -> {

								comparisonModel.getComparisonSet().restoreComparisons(sourceViewer,
										targetViewer, comparisonViewer, overlayCanvas);

								overlayCanvas.redraw();
								saveOwnState();
							});
						} catch (InterruptedException e) {
							Logger.debug(e, "ComparisonTab::restoreComparisons");
						}
					};

					new NamedThread(restoreComparisonsThread,
							"ComparisonTab::restoreComparisons").start();
				};

				// Posted through the tree, so the node is added on the UI thread.
				SwtUtils.asyncExecIfAlive(viewer.getTree(), addConnectionTask);
			});
		} else {
			revealItem(viewer, node, matched.get());
		}
	}

	/**
	 * Returns the task controller of this tab.
	 */
	@Override
	public TaskEditorController getModel() {
		return connectTask;
	}

	// --- trees helpers ---

	private void addDoubleClickExpand(final TreeViewer viewer) {
		viewer.getTree().addListener(SWT.MeasureItem, event -> {
		});
		// Double-click toggles the first selected element and repaints the overlay afterwards
		// because rows move. This runs next to the double-click listener added in initDragAndDrop,
		// so a compared collection both toggles and opens its dialog.
		viewer.addDoubleClickListener(event -> {
			IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			if (sel == null || sel.isEmpty()) {
				return;
			}
			Object targetElement = sel.getFirstElement();
			viewer.setExpandedState(targetElement,
					!viewer.getExpandedState(targetElement));

			SwtUtils.asyncExecIfAlive(overlayCanvas, () -> overlayCanvas.redraw());
		});
	}

	private ConnectionNode addConnection(final Connection3 connection,
			final boolean isSource) {
		// Null connection returns null and touches neither list nor widgets.
		if (connection == null) {
			return null;
		}

		List<ConnectionNode> nodes = isSource ? sourceNodes : targetNodes;
		TreeViewer viewer = isSource ? sourceViewer : targetViewer;
		Composite container = isSource ? sourceContainer : targetContainer;

		// The node is appended even when the widgets are gone; the UI is updated only when viewer,
		// container and overlay are alive.
		ConnectionNode node = ConnectionNode.create(connection);
		nodes.add(node);

		if (viewer != null && !SwtUtils.isWidgetDisposedOrNull(container)
				&& !SwtUtils.isWidgetDisposedOrNull(overlayCanvas)) {

			// The first connection on a side replaces the drop hint with the tree.
			if (isSource) {
				sourceStack.topControl = sourceContainer;
			} else {
				targetStack.topControl = targetContainer;
			}

			viewer.refresh();
			// A StackLayout shows a new topControl only after its parent is laid out again.
			container.getParent().layout();
			overlayCanvas.redraw();
		}

		// Marks the tab dirty for every added connection, unless restoringConnections is set.
		markDirty();

		return node;
	}

	private void revealItem(final TreeViewer viewer, final TreeNode node,
			final ConnectionNode connectionNode) {
		// A null node clears the selection instead of revealing anything.
		if (node == null) {
			viewer.setSelection(StructuredSelection.EMPTY);
			return;
		}

		Connection3 connection = connectionNode.getConnection();

		Consumer<Throwable> errorHandler = Logger::error;

		// For collection nodes only: loads the database's collections if needed, ignoring the load
		// callback, finds the collection by name and then expands and selects it on the UI thread
		// if the tree is alive.
		Consumer<DatabaseNode> dbCallback = dbNode -> {
			if (!(node instanceof CollectionNode3)) {
				return;
			}

			if (!dbNode.hasLoadedCollections()) {
				dbNode.loadContents(t -> {
				});
			}

			CollectionNode3 collectionNode = dbNode.findCollection(node.getName());
			if (collectionNode == null) {
				Logger.warn("Collection: %s could not be found in connection: %s",
						node.getName(),
						dbNode.getName());
				return;
			}

			SwtUtils.asyncExecOnDisplay(() -> {
				if (SwtUtils.isWidgetDisposedOrNull(viewer.getTree())) {
					return;
				}

				viewer.expandToLevel(collectionNode, 0);
				viewer.setSelection(new StructuredSelection(collectionNode));
			});
		};

		try {
			if (node instanceof DatabaseNode) {
				// A database node is found by name among the connection node's children, then
				// expanded and selected on the UI thread.
				DatabaseNode dbNode = connectionNode.findChild(node.getName());

				if (dbNode == null) {
					Logger.warn(String.format("Database: %s could not be found in connection: %s",
							node.getName(), connection.getConnection().getDisplayName()));
					return;
				}

				SwtUtils.asyncExecOnDisplay(() -> {
					if (SwtUtils.isWidgetDisposedOrNull(viewer.getTree())) {
						return;
					}

					viewer.expandToLevel(dbNode, 0);
					viewer.setSelection(new StructuredSelection(dbNode));
				});

			} else if (node instanceof CollectionNode3) {
				// The database name is taken from the dragged collection's grandparent, so a
				// collection is expected two levels below its database node.
				String parentDatabase = node.getParent().getParent().getName();
				DatabaseNode sourceDatabase = connectionNode.findChild(parentDatabase);

				if (sourceDatabase != null) {
					// The database is fetched first; an error goes to the log, a success runs
					// dbCallback.
					connection.fetchDatabase(parentDatabase, e -> {
						if (e != null) {
							errorHandler.accept((Throwable) e);
						} else {
							dbCallback.accept(sourceDatabase);
						}
					});
				}
			}
		} catch (Exception e) {
			// Any exception while revealing is logged, so a failed reveal never stops the
			// connection being added.
			Logger.error(e);
		}
	}

	// ---------------------------------------------------------------
	// Validation hooks
	// ---------------------------------------------------------------

	private java.util.List<String> validateConnections() {
		// Problems list given to the task builder; an empty list means the task can run. Each
		// connection whose id the manager no longer finds adds its own message.
		List<String> errors = new ArrayList<>();

		if (sourceConnections.isEmpty()) {
			errors.add("You must specify at least one source connection.");
		}

		for (Connection3 connection : sourceConnections) {
			if (ConnectionManager2.getInstance().findConnection(connection.getId()) == null) {
				errors.add("The source connection " + connection.getDisplayName() + " set for " +
						"this Data Compare & Sync operation is no longer saved in the Connection" +
						" Manager. Please select a valid MongoDB source connection.");
			}
		}

		if (targetConnections.isEmpty()) {
			errors.add("You must specify at least one target connection.");
		}

		for (Connection3 connection : targetConnections) {
			if (ConnectionManager2.getInstance().findConnection(connection.getId()) == null) {
				errors.add("The target connection " + connection.getDisplayName() + " set for " +
						"this Data Compare & Sync operation is no longer saved in the Connection" +
						" Manager. Please select a valid MongoDB target connection.");
			}
		}

		// A null set or a set with no pairs both count as no comparison defined.
		if (comparisonModel.getComparisonSet() == null ||
				comparisonModel.getComparisonSet().getComparisons().isEmpty()) {
			errors.add("You must define at least one comparison.");
		}

		return errors;
	}

	// ---------------------------------------------------------------
	// Overview bar (collapsed)
	// ---------------------------------------------------------------

	final void showOverview() {
		// Maximises the connections panel, which hides the table, and shows the overview bar;
		// exclude has to be cleared as well as visibility for the grid layout to give the bar
		// space.
		sashForm.setMaximizedControl(connectionsPanel);
		((GridData) overviewPanel.getLayoutData()).exclude = false;
		overviewPanel.setVisible(true);
		layout(true, true);
	}

	final void hideOverview() {
		// Restores both sash children and takes the bar out of the layout again.
		sashForm.setMaximizedControl(null);
		((GridData) overviewPanel.getLayoutData()).exclude = true;
		overviewPanel.setVisible(false);
		layout(true, true);
	}

	private void buildOverviewBar(final Composite parent) {
		// Bar shown while the table is collapsed; its border area, label and collapse button all
		// get listeners that are given this tab.
		overviewPanel = new Composite(parent, SWT.NONE);
		overviewPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.marginSize(8, 8).build());
		overviewPanel.setLayoutData(LayoutDataBuilder.create().build());

		Composite labelComposite = new Composite(overviewPanel,
				SWT.BORDER);
		labelComposite.setLayout(GridLayoutBuilder.create().columns(2).build());
		labelComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false)
				.alignment(SWT.FILL, SWT.CENTER).build());
		labelComposite.addMouseListener(
				new ResultsDoubleClickListener(this));

		Label label = new Label(labelComposite, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.create().grab(true, false)
				.alignment(SWT.CENTER, SWT.CENTER).build());
		label.setText("Comparison overview");
		label.addMouseListener(
				new ParentDoubleClickAdapter(this));

		ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory
				.createWidget(labelComposite);

		ToolItem item = new ToolItem(toolbar, SWT.PUSH);
		item.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
		item.addSelectionListener(new ParentSelectionAdapter(this));
	}

	// ---------------------------------------------------------------
	// Comparison table (results)
	// ---------------------------------------------------------------

	private void buildComparisonTable(final Composite parent) {
		// Panel in the lower sash half: a header with title and expand button, an action bar with
		// Configure and Remove, and the table.
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.withoutSpacing()
				.margins(8, 8, 0, 8).build());
		panel.setLayoutData(LayoutDataBuilder.create().build());

		Composite labelComposite = new Composite(panel,
				SWT.BORDER);
		labelComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		labelComposite.setLayout(GridLayoutBuilder.withoutSpacing().build());

		Composite innerLabel = new Composite(labelComposite, SWT.NONE);
		innerLabel.setLayoutData(
				LayoutDataBuilder.create().grab(true, false)
						.alignment(SWT.FILL, SWT.CENTER).build());
		innerLabel.setLayout(GridLayoutBuilder.create().columns(2).build());
		innerLabel.addMouseListener(new OuterDoubleClickAdapter(this));

		Label label = new Label(innerLabel, SWT.NONE);
		label.setLayoutData(
				LayoutDataBuilder.create().grab(true, false)
						.alignment(SWT.CENTER, SWT.CENTER).build());
		label.setText("Comparison overview");
		label.addMouseListener(new ActionDoubleClickListener(this));

		ToolBar collapseBar = (ToolBar) WidgetFactory2.toolBarFactory
				.createWidget(innerLabel);

		ToolItem item = new ToolItem(collapseBar, SWT.PUSH);
		item.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
		item.addSelectionListener(new CompareSelectionListener(this));

		SwtUtils.createSeparator(labelComposite);

		Composite menuComposite = new Composite(labelComposite, SWT.NONE);
		menuComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		menuComposite.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.marginSize(5, 5).build());

		ToolBar actionBar = (ToolBar) WidgetFactory2.rightTextToolBarFactory
				.createWidget(menuComposite);

		// Configure and Remove start disabled; the selection listener below enables them.
		ToolItem configureItem = new ToolItem(actionBar, SWT.PUSH);
		configureItem.setImage(IconRegistry2.getIcon(GuiIcon.CogWheel));
		configureItem.setText("&Configure");
		configureItem.addSelectionListener(
				new OuterSelectionAdapter(this));
		configureItem.setEnabled(false);

		ToolItem removeItem = new ToolItem(actionBar, SWT.PUSH);
		removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		removeItem.setText("R&emove");
		removeItem.addSelectionListener(
				new RefreshSelectionListener(this));
		removeItem.setEnabled(false);

		SwtUtils.createSeparator(labelComposite);

		Composite gridHolder = new Composite(labelComposite, SWT.NONE);
		gridHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		gridHolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		comparisonTable = Platform2.isWindows()
				&& ThemeSettings.instance.isThemeApplied()
				? (Table) WidgetFactory2.tableFactory.createWidget(gridHolder)
				: (Table) WidgetFactory2.tableFactory.createWidget(gridHolder);

		// buildListeners must run before installTableListeners, which adds the listeners it
		// creates.
		buildListeners();

		installTableListeners();

		comparisonTable.addFocusListener(focusListener);

		// Seven columns: source server, database and collection, a narrow With column, then the
		// same three for the target.
		TableColumn sourceServer = new TableColumn(comparisonTable, SWT.NONE);
		sourceServer.setText("Source server");

		TableColumn sourceDb = new TableColumn(comparisonTable, SWT.NONE);
		sourceDb.setText("Source database");

		TableColumn sourceColl = new TableColumn(comparisonTable, SWT.NONE);
		sourceColl.setText("Source collection");

		TableColumn withColumn = new TableColumn(comparisonTable, SWT.NONE);
		withColumn.setText("With");
		withColumn.setAlignment(SWT.CENTER);

		TableColumn targetServer = new TableColumn(comparisonTable, SWT.NONE);
		targetServer.setText("Target server");

		TableColumn targetDb = new TableColumn(comparisonTable, SWT.NONE);
		targetDb.setText("Target database");

		TableColumn targetColl = new TableColumn(comparisonTable, SWT.NONE);
		targetColl.setText("Target collection");

		// Weights 3,3,3,1,3,3,3 sum to 19, so at 950 pixels With gets 50 and each other column
		// 150.
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableLayout.setColumnData(sourceServer, new ColumnWeightData(3));
		tableLayout.setColumnData(sourceDb, new ColumnWeightData(3));
		tableLayout.setColumnData(sourceColl, new ColumnWeightData(3));
		tableLayout.setColumnData(withColumn, new ColumnWeightData(1));
		tableLayout.setColumnData(targetServer, new ColumnWeightData(3));
		tableLayout.setColumnData(targetDb, new ColumnWeightData(3));
		tableLayout.setColumnData(targetColl, new ColumnWeightData(3));

		gridHolder.setLayout(tableLayout);

		comparisonViewer = new TableViewer(comparisonTable);

		// Each label provider is given this tab and wrapped for styled text.
		TableViewerColumn sourceServerColumn = new TableViewerColumn(
				comparisonViewer, sourceServer);
		LeftDocumentLabelProvider sourceServerLabels = new LeftDocumentLabelProvider(this);
		sourceServerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(sourceServerLabels));

		TableViewerColumn sourceDbColumn = new TableViewerColumn(comparisonViewer,
				sourceDb);
		LeftNameLabelProvider sourceDbLabels = new LeftNameLabelProvider(this);
		sourceDbColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(sourceDbLabels));

		TableViewerColumn sourceCollColumn = new TableViewerColumn(comparisonViewer,
				sourceColl);
		LeftFullLabelProvider sourceCollLabels = new LeftFullLabelProvider(this);
		sourceCollColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(sourceCollLabels));

		TableViewerColumn withColumnColumn = new TableViewerColumn(comparisonViewer,
				withColumn);
		ArrowLabelProvider withLabels = new ArrowLabelProvider(this);
		withColumnColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(withLabels));

		TableViewerColumn targetServerColumn = new TableViewerColumn(comparisonViewer,
				targetServer);
		RightTextLabelProvider targetServerLabels = new RightTextLabelProvider(this);
		targetServerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(targetServerLabels));

		TableViewerColumn targetDbColumn = new TableViewerColumn(comparisonViewer,
				targetDb);
		RightNameLabelProvider targetDbLabels = new RightNameLabelProvider(this);
		targetDbColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(targetDbLabels));

		TableViewerColumn targetCollColumn = new TableViewerColumn(comparisonViewer,
				targetColl);
		RightFullLabelProvider targetCollLabels = new RightFullLabelProvider(this);
		targetCollColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(targetCollLabels));

		comparisonMenu = new Menu(comparisonViewer.getTable());
		comparisonViewer.getTable().setMenu(comparisonMenu);

		// ArrayContentProvider shows the set's comparisons list as rows, one per TreeDiffRow.
		comparisonViewer.setContentProvider(ArrayContentProvider.getInstance());
		comparisonViewer.setInput(comparisonModel.getComparisonSet().getComparisons());

		comparisonMenu.addMenuListener(
				new ContextMenuAdapter(this));

		// Configure is enabled only when the first selected row is valid; Remove for any
		// selection.
		comparisonViewer.addSelectionChangedListener(event -> {
			IStructuredSelection ssel = comparisonViewer.getStructuredSelection();

			if (!ssel.isEmpty()) {
				configureItem.setEnabled(((TreeDiffRow) ssel.getFirstElement())
						.isValid());
				removeItem.setEnabled(true);
			} else {
				configureItem.setEnabled(false);
				removeItem.setEnabled(false);
			}
		});

		comparisonTable.addMouseListener(new CompareDoubleClickListener(this));

		// The general remove binding removes the selected rows; keys matched by the plain key
		// matcher open the first selected row.
		ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).onInvoke(this::removeSelectedComparisons);
		shortcutTable.forMatcher(ShortcutBinder.plainKeyMatcher()).onInvoke(this::openSelectedRow);
		ShortcutListeners.attachKeyListeners(comparisonTable, shortcutTable);
	}

	final void openSelectedRow() {
		// Opens only the first selected row, and only when it is valid.
		TableItem[] tableItems = comparisonTable.getSelection();
		if (ArrayUtils2.isNullOrEmpty(tableItems)) {
			return;
		}

		TreeDiffRow sse = (TreeDiffRow) tableItems[0].getData();
		if (sse.isValid()) {
			openComparisonDialog(sse);
		}
	}

	void openComparisonDialog(final TreeDiffRow comparison) {
		if (comparison == null) {
			return;
		}

		Connection3 sourceConnection = null;
		// Finds the open connection on each side whose id equals the connection id of that side's
		// config.
		for (Connection3 connection : sourceConnections) {
			if (Objects.equals(connection.getId(), comparison.getSourceConfig().getConnectionId())) {
				sourceConnection = connection;
				break;
			}
		}

		Connection3 targetConnection = null;
		for (Connection3 connection : targetConnections) {
			if (Objects.equals(connection.getId(), comparison.getTargetConfig().getConnectionId())) {
				targetConnection = connection;
				break;
			}
		}

		assert sourceConnection != null;
		assert targetConnection != null;

		CompareDialog dialog = new CompareDialog(comparisonTable.getShell(),
				comparison, sourceConnection.getConnection(),
				targetConnection.getConnection());

		// The first opening for a row starts a schema scan of the source collection, passing 3 and
		// true as given; the result is cached and handed to the dialog on the UI thread, while
		// later openings use the cache.
		if (documentCache.containsKey(comparison)) {
			dialog.setDocument(documentCache.get(comparison));
		} else {

			SchemaScannerMongoDB loader = new SchemaScannerMongoDB();

			loader.scan(sourceConnection,
					comparison.getSourceConfig().getDatabaseName(),
					comparison.getSourceConfig().getCollectionName(), 3,
					true, (result, cancelled) -> {
						// A cancelled scan stores nothing, so the next opening scans again.
						if (cancelled) {
							return;
						}

						SwtUtils.asyncExecIfAlive(ComparisonTab.this, () -> {

							documentCache.put(comparison, result);
							dialog.setDocument(result);
						});
					});
		}

		dialog.open();

		// Marks the tab dirty after every opening, whether or not anything changed.
		markDirty();
	}

	/**
	 * Removes the comparisons selected in the table.
	 */
	final void removeSelectedComparisons() {
		// Nothing happens on an empty selection; only TreeDiffRow elements are removed.
		ISelection selection = comparisonViewer.getSelection();
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;

			List<TreeDiffRow> selections = new ArrayList<>();
			for (Object o : ssel.toList()) {
				if (o instanceof TreeDiffRow) {
					selections.add((TreeDiffRow) o);
				}
			}
			removeComparisons(selections);
		}
	}

	void removeComparison(final TreeDiffRow comparison) {
		List<TreeDiffRow> list = new ArrayList<>();
		list.add(comparison);
		removeComparisons(list);
	}

	private void removeComparisons(final List<TreeDiffRow> list) {
		// Removes each pair, then re-sorts and refreshes once, clears all three selections and
		// repaints both trees and the overlay so the removed colours and lines disappear.
		for (TreeDiffRow comparison : list) {
			comparisonModel.getComparisonSet().removeComparison(comparison);
		}

		comparisonModel.getComparisonSet().sortAndRefresh(comparisonViewer);
		sourceViewer.setSelection(null);
		targetViewer.setSelection(null);
		comparisonViewer.setSelection(null);
		sourceViewer.getTree().redraw();
		targetViewer.getTree().redraw();
		overlayCanvas.redraw();
		markDirty();
	}

	/**
	 * Loads a previously-saved comparison set and connects its connections.
	 */
	public void setComparisonSet(final List sources, final List targets, final ComparisonSet compSet) {
		// Replaces the model, then connects the given Connection4 lists and restores pairs on
		// background threads.
		this.comparisonModel = new ComparisonSetUnit(compSet);
		connectAndRestore(sources, targets);
	}

	final void runComparison() {
		comparisonRunner.stop();
	}

	// ---------------------------------------------------------------
	// Validatable / TaskEditorHost / Refreshable
	// ---------------------------------------------------------------

	@Override
	public void validate(final StartupSettings settings) {
		// Prompts only when there are unsaved changes.
		if (unsavedChanges) {
			UnsavedChangesPrompt.promptUnsaved(this, settings, connectTask);
		}
	}

	@Override
	public boolean close(final boolean force) {
		// Unless forced, refuses when isValid2 returns false; otherwise disposes the tab item and
		// reports success.
		if (!force && !isValid2()) {
			return false;
		}

		tabHolder.getTabItem().dispose();

		return true;
	}

	// ---------------------------------------------------------------
	// Connect + restore
	// ---------------------------------------------------------------

	private void connectAndRestore(final List sourceConns, final List targetConns) {
		// The hint is removed up front when there are pairs to restore, since lines will fill the
		// middle column.
		int numComparisons = comparisonModel.getComparisonSet().getComparisons().size();
		if (numComparisons > 0) {
			hintLabel.dispose();
		}

		// One count per connection to open, counted down on success after the node is added or on
		// failure. E.g. 2 sources and 1 target give 3.
		CountDownLatch latch = new CountDownLatch(sourceConns.size() + targetConns.size());

		// The loop only issues connect requests, which post to the UI thread, so this thread does
		// not wait for them.
		Runnable connectSourceRunnable = () -> {
			for (Connection4 connection : (List<Connection4>) sourceConns) {
				connectThenOrElse(connection, conn -> {
					sourceConnections.add(conn);
					SwtUtils.asyncExecIfAlive(this, () -> {
						// The flag is set around addConnection only, so restored connections do
						// not star the tab.
						restoringConnections = true;
						addConnection(conn, true);
						restoringConnections = false;
						latch.countDown();
					});
				}, latch::countDown);
			}
		};

		Runnable connectTargetRunnable = () -> {
			for (Connection4 connection : (List<Connection4>) targetConns) {
				connectThenOrElse(connection, conn -> {
					targetConnections.add(conn);
					SwtUtils.asyncExecIfAlive(this, () -> {
						restoringConnections = true;
						addConnection(conn, false);
						restoringConnections = false;
						latch.countDown();
					});
				}, latch::countDown);
			}
		};

		// Waits for every connection, then re-expands each compared collection before the set
		// rebinds its rows; with no pairs it ends at once.
		Runnable restoreRunnable = () -> {
			try {
				if (numComparisons > 0) {
					latch.await();
					// Two counts per pair, one per side, which restoreComparisons counts down on
					// every path.
					CountDownLatch restoreLatch = new CountDownLatch(numComparisons * 2);
					restoreComparisons(restoreLatch);
					restoreLatch.await();

					SwtUtils.asyncExecIfAlive(this, () -> {

						comparisonModel.getComparisonSet()
								.restoreComparisons(sourceViewer, targetViewer,
										comparisonViewer, overlayCanvas);

						overlayCanvas.redraw();
						saveOwnState();
					});
				}
			} catch (InterruptedException e) {
				Logger.debug(e, "ComparisonTab::restoreComparisons");
			}
		};

		// The restore thread starts first but blocks on the latch until both connect threads have
		// finished.
		new NamedThread(restoreRunnable, "ComparisonTab::restoreComparisons").start();
		new NamedThread(connectSourceRunnable, "ComparisonTab::connectToSource").start();
		new NamedThread(connectTargetRunnable, "ComparisonTab::connectToTarget").start();
	}

	/**
	 * Expands every compared collection in its tree; counts the latch down once
	 * per comparison side, whether it was found or not.
	 */
	private void restoreComparisons(final CountDownLatch latch) {
		// A fetch failure still counts its side down, so the waiting thread is released.
		Consumer<Throwable> exHandler = e -> {
			latch.countDown();
			Logger.error(e);
		};

		// Called after a database fetch succeeds; finds the compared collection and expands it on
		// the UI thread, counting down once in every branch.
		ScanCallback handler = (database, collectionConfig, convertToSource) -> {
			DatabaseNode dbNode = (DatabaseNode) database;
			CollectionConfig comparisonConfig = (CollectionConfig) collectionConfig;
			boolean isSource = (Boolean) convertToSource;
			TreeViewer viewer = isSource ? sourceViewer : targetViewer;

			// Collections are loaded when missing; the load callback is ignored and findCollection
			// runs right after.
			if (!dbNode.hasLoadedCollections()) {
				dbNode.loadContents(c -> {
				});
			}

			CollectionNode3 collectionNode = dbNode.findCollection(
					comparisonConfig.getCollectionName());
			// A missing collection is logged and counted down without expanding anything.
			if (collectionNode == null) {
				Logger.warn("Collection: %s could not be found in connection: %s",
						comparisonConfig.getCollectionName(),
						dbNode.getConnection().getConnection().getName());
				latch.countDown();
				return;
			}

			// Expansion runs on the UI thread; a disposed tree still counts down.
			SwtUtils.asyncExecOnDisplay(() -> {
				if (SwtUtils.isWidgetDisposedOrNull(viewer.getTree())) {
					latch.countDown();
					return;
				}

				viewer.expandToLevel(collectionNode, 0);
				latch.countDown();
			});
		};

		List<CollectionConfig> sourceConfigs = new ArrayList<>();
		List<CollectionConfig> targetConfigs = new ArrayList<>();

		// Pass one: for each pair and side, keep the config when a ConnectionNode with its
		// connection id exists on that side; each side with no node is counted down at once. E.g.
		// a pair whose target connection is not open keeps its source config and counts down once.
		for (TreeDiffRow comparison : (List<TreeDiffRow>) comparisonModel.getComparisonSet().getComparisons()) {
			int remaining = 2;

			for (int i = 0; i < 2; i++) {
				CollectionConfig config = i == 0
						? comparison.getSourceConfig()
						: comparison.getTargetConfig();

				List<CollectionConfig> configs = i == 0 ? sourceConfigs : targetConfigs;
				List<ConnectionNode> nodes = i == 0 ? sourceNodes : targetNodes;

				for (ConnectionNode connectionNode : nodes) {
					if (Objects.equals(config.getConnectionId(),
							connectionNode.getConnection().getId())) {
						configs.add(config);
						remaining--;
						break;
					}
				}
			}

			while (remaining-- > 0) {
				latch.countDown();
			}
		}

		// Pass two: for each kept config, find the connection node and database node, then fetch
		// the database and expand the collection.
		for (int i = 0; i < 2; i++) {
			List<CollectionConfig> configs = i == 0 ? sourceConfigs : targetConfigs;
			List<ConnectionNode> nodes = i == 0 ? sourceNodes : targetNodes;

			for (CollectionConfig config : configs) {
				ConnectionNode conn = null;

				// No break, so the last node with a matching id wins.
				for (ConnectionNode connectionNode : nodes) {
					if (connectionNode.getConnection().getId().equals(config.getConnectionId())) {
						conn = connectionNode;
					}
				}

				// Counts down even here, so waiters always receive two counts per pair.
				if (conn == null) {
					Logger.error("Connection node was found to be empty.");
					latch.countDown();
					continue;
				}

				String dbName = config.getDatabaseName();

				// A database missing from the connection node is logged and counted down without
				// fetching.
				DatabaseNode dbNode = conn.findChild(dbName);
				if (dbNode == null) {
					Logger.warn("Database: %s could not be found in connection: %s",
							dbName, conn.getName());
					latch.countDown();
					continue;
				}

				// Copied because the lambda can capture only effectively final locals.
				int index = i;

				conn.getConnection().fetchDatabase(dbName, e -> {
					if (e != null) {
						exHandler.accept((Throwable) e);
					} else {
						handler.accept(dbNode, config, index == 0);
					}
				});
			}
		}
	}

	@Override
	public AppState captureState() {
		// Same data as saveState.
		return saveState();
	}

	public void buildListeners() {
		legacyCustomDraw = new TableItemColorListener(this);
		customDrawNonWindows = new ComparisonRowPainter(this);
		// Selected rows get the system selection background; other rows get their pair's colour,
		// looked up by the row's table index, so the table order has to match the comparisons
		// list.
		customDrawWindows = event -> {
			TableItem item = (TableItem) event.item;
			GC gc = event.gc;
			Rectangle bounds = event.getBounds();

			if ((event.detail & SWT.SELECTED) != 0) {
				gc.setBackground(item.getDisplay().getSystemColor(
						SWT.COLOR_LIST_SELECTION));
				gc.fillRectangle(bounds);
			} else if (!comparisonModel.getComparisonSet()
					.getComparisons().isEmpty()) {
				TreeDiffRow comparison = (TreeDiffRow) comparisonModel
						.getComparisonSet().getComparisons()
						.get(comparisonTable.indexOf(item));
				Color backgroundColor = comparison.getColor();

				if (backgroundColor != null) {
					gc.setBackground(backgroundColor);
					gc.fillRectangle(bounds);
				}
			}

			// Clearing SWT.FOREGROUND stops the native drawing of the row's content, leaving it to
			// the PaintItem listener.
			event.detail &= ~SWT.FOREGROUND;
		};
		// Draws grid lines in the table's foreground colour: a 1-pixel line under each row across
		// all columns, and one 1 pixel left of each column's right edge. E.g. widths 150, 50 and
		// 150 give lines at x 149, 199 and 349.
		paintListener = event -> {
			List<Integer> xPoints = new ArrayList<>();

			int xPos = 0;
			for (int i = 0; i < comparisonTable.getColumnCount(); i++) {
				xPos += comparisonTable.getColumn(i).getWidth();
				xPoints.add(xPos - 1);
			}

			GC gc = event.gc;

			for (TableItem item : comparisonTable.getItems()) {
				Rectangle rect = item.getBounds();

				gc.setBackground(comparisonTable.getForeground());
				gc.fillRectangle(0, rect.y + rect.height - 1, xPos, 1);

				for (Integer xPoint : xPoints) {
					gc.fillRectangle(xPoint, rect.y, 1, rect.height);
				}
			}
		};
		eraseListener = new TableItemHighlightListener(this);
	}

	public void installTableListeners() {
		// With a theme, the table's first EraseItem listener, if any, is replaced; Windows also
		// swaps the first PaintItem listener and adds the Paint grid, while other platforms add
		// only customDrawNonWindows. Without a theme only legacyCustomDraw is added.
		if (ThemeSettings.instance.isThemeApplied()) {

			if (comparisonTable.getListeners(SWT.EraseItem).length > 0) {
				comparisonTable.removeListener(SWT.EraseItem,
						comparisonTable.getListeners(SWT.EraseItem)[0]);
			}

			if (Platform2.isWindows()) {

				comparisonTable.addListener(SWT.EraseItem, customDrawWindows);
				if (comparisonTable.getListeners(SWT.PaintItem).length > 0) {
					comparisonTable.removeListener(SWT.PaintItem,
							comparisonTable.getListeners(SWT.PaintItem)[0]);
				}

				comparisonTable.addListener(SWT.PaintItem, eraseListener);
				comparisonTable.addListener(SWT.Paint, paintListener);

			} else {

				comparisonTable.addListener(SWT.EraseItem, customDrawNonWindows);

			}

		} else {
			comparisonTable.addListener(SWT.EraseItem, legacyCustomDraw);
		}
	}

	void paintTreeItem(final SourceLabelProvider origin, final Event event) {
		// Windows hovered and selected rows are painted here; every other row goes to
		// colorTreeItem.
		TreeItem item = (TreeItem) event.item;

		if ((event.detail & SWT.HOT) != 0 && Platform2.isWindows()) {
			GC gc = event.gc;
			gc.setForeground(linkColor);
			gc.fillRectangle(event.getBounds());
		}

		// Paints the system selection colours and clears SELECTED so the native selection is not
		// drawn over them.
		if ((event.detail & SWT.SELECTED) != 0 && Platform2.isWindows()) {
			GC gc = event.gc;
			gc.setForeground(item.getDisplay().getSystemColor(
					SWT.COLOR_LIST_SELECTION_TEXT));
			gc.setBackground(item.getDisplay().getSystemColor(
					SWT.COLOR_LIST_SELECTION));
			gc.fillRectangle(event.getBounds());
			event.detail &= ~SWT.SELECTED;
		} else if ((event.detail & SWT.HOT) != 0 && Platform2.isWindows()) {
			// A hovered row keeps its current foreground and skips comparison colouring.
			item.setForeground(item.getForeground());
		} else {
			colorTreeItem(origin, event);
		}
	}

	final void colorTreeItem(final SourceLabelProvider origin, final Event event) {
		// Builds a map from this side's item of every valid pair to its colour on each call, then
		// colours the item: a compared item gets its own colour, and a collapsed row averages the
		// colours of the compared items it hides.
		java.util.Map<TreeItem, Color> colorMap = new java.util.HashMap<>();
		Tree tree = (origin == SourceLabelProvider.SourceTree
				? sourceViewer.getTree()
				: targetViewer.getTree());

		TreeItem item = (TreeItem) event.item;

		// With no pairs, every row is reset to the tree's own colours.
		if (comparisonModel.getComparisonSet().getComparisons().isEmpty()) {
			item.setForeground(tree.getForeground());
			item.setBackground(tree.getBackground());
			return;
		}

		for (TreeDiffRow comparison : (List<TreeDiffRow>) comparisonModel.getComparisonSet().getComparisons()) {
			if (comparison.isValid()) {
				colorMap.put((origin == SourceLabelProvider.SourceTree) ? comparison.getLeftItem() : comparison.getRightItem(), comparison.getColor());
			}
		}

		if (colorMap.containsKey(item)) {

			item.setForeground(linkColor);

			item.setBackground(colorMap.get(item));

		} else if (item.getParentItem() == null && !item.getExpanded() && !colorMap.isEmpty()) {

			// Collapsed top-level row: averages the colours of compared items three levels below,
			// e.g. two compared collections under it coloured red and blue give their average.
			List<Color> colors = new ArrayList<>();

			TreeItem[] children1 = item.getItems();

			for (TreeItem child1 : children1) {

				TreeItem[] children2 = child1.getItems();

				for (TreeItem child2 : children2) {

					TreeItem[] children3 = child2.getItems();

					for (TreeItem child3 : children3) {

						Color entryColor = colorMap.get(child3);
						if (entryColor != null) {
							colors.add(entryColor);
						}
					}
				}
			}

			if (!colors.isEmpty()) {

				item.setForeground(linkColor);

				item.setBackground(ColorUtil.average(getDisplay(), colors));
			}

		} else if (item.getItems().length > 0
				&& item.getParentItem() != null && item
				.getParentItem().getParentItem() == null && !item.getExpanded()) {

			// Collapsed second-level row with children: averages compared items two levels below.
			List<Color> colors = new ArrayList<>();

			TreeItem[] children1 = item.getItems();

			for (TreeItem child1 : children1) {

				TreeItem[] children2 = child1.getItems();

				for (TreeItem child2 : children2) {

					Color entryColor = colorMap.get(child2);

					if (entryColor != null) {
						colors.add(entryColor);
					}
				}
			}

			if (!colors.isEmpty()) {

				item.setForeground(linkColor);

				item.setBackground(ColorUtil.average(getDisplay(), colors));
			}

		} else if (item.getItems().length > 0
				&& item.getParentItem() != null && item
				.getParentItem().getParentItem() != null && !item.getExpanded()) {

			// Collapsed deeper row with children: averages its compared direct children.
			List<Color> colors = new ArrayList<>();

			TreeItem[] children = item.getItems();

			for (TreeItem child : children) {

				Color entryColor = colorMap.get(child);

				if (entryColor != null) {
					colors.add(entryColor);
				}
			}

			if (!colors.isEmpty()) {

				item.setForeground(linkColor);

				item.setBackground(ColorUtil.average(getDisplay(), colors));
			}

		} else {

			// Expanded rows and rows without children fall back to the tree's colours.
			item.setForeground(tree.getForeground());
			item.setBackground(tree.getBackground());
		}
	}

	public final ComparisonTabState saveState() {
		// Ids are saved as strings in the list form that loadConnections reads on its version 3
		// path; name and taskId are written only when set, and the comparison set as the model's
		// map.
		ComparisonTabState state = new ComparisonTabState();

		List<String> idStrings = new ArrayList<>();
		for (Connection3 connection : sourceConnections) {
			idStrings.add(connection.getId().toString());
		}
		state.put2("sourceConnectionIds", idStrings);

		List<String> idStrings2 = new ArrayList<>();
		for (Connection3 connection : targetConnections) {
			idStrings2.add(connection.getId().toString());
		}
		state.put2("targetConnectionIds", idStrings2);

		if (connectTask.getTaskName() != null) {
			state.put2("name", connectTask.getTaskName());
		}

		if (connectTask.getTaskId() != null) {
			state.put2("taskId", connectTask.getTaskId());
		}

		state.put2("unsavedChanges", unsavedChanges);
		state.put2("comparisonSet", comparisonModel.toMap());

		return state;
	}
}
