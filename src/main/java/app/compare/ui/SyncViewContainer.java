package app.compare.ui;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.bson.Document;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.DocPairRetriever;
import app.compare.FieldMatchRule;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.compare.PathMode;
import app.compare.treeview.DiffItem;
import app.capture.CaptureFlags;
import app.eldanex.gui.AppWindow;
import app.export.CsvExporter;
import fields.filter.CsvExportSettings;
import fields.filter.ExportDialog;
import app.utils.Clipboard2;
import app.utils.TreeUtils;
import app.utils.connman.Connection3;
import app.utils.docsview.ChangeKind;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewListener;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.MongoDocumentEditor;
import app.utils.docsview.QueryKind;
import app.utils.docsview.SearchScope;
import app.utils.docsview.ValueDisplayMode;
import app.utils.docsview.ViewHandler;
import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.settings.AppProperties;
import app.utils.tasks.ThreadPools;
import t3.compare.ui.InfoDialog;
import t3.utils.endpoint.Endpoint;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.ops.ElapsedTimer;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Shows the document pairs of a comparison in two trees side by side, source on the left and target
 * on the right, with lines between the matched documents. The pairs are listed page by page; the
 * documents of a page are read from both collections and compared when the page is shown. Fields,
 * documents and array elements can be synchronized from one side to the other, and both sides can
 * be edited in place.
 *
 * <p>The layout has three columns: source, the connector lines, target. Subclasses replace the bars
 * (createSyncBar, createButtonPanels, createProgressBar) and the page loading.</p>
 */
public class SyncViewContainer extends Composite implements ViewHandler, DocsViewListener {

	/**
	 * Whether "retain original document _id" is preselected in the sync dialogs; the last choice is
	 * kept for the session.
	 */
	static boolean retainId = false;

	final QueryKind owner;
	/** Whether the paging tool bar is shown. */
	final boolean showPaging;
	final boolean showUnique;
	final BsonUtils valueHandler = new BsonUtils();
	final MongoDocumentEditor editor;

	Connection3 sourceConnection;
	Connection3 targetConnection;
	ComparisonConfig comparison;

	/** All rows of the comparison, in display order. */
	List<DiffItem> pairs = new ArrayList<>();
	/** The document pairs of the page shown. */
	List<DocumentPair> items = new ArrayList<>();
	/** The changed fields to show; empty shows all. */
	List<DiffItem> extraList = new ArrayList<>();
	List history = new ArrayList();
	/** The row states listed; rows in other states are hidden by the view options. */
	final Set<DiffState> visibleStates = EnumSet.of(DiffState.IDENTICAL, DiffState.DIFFERING, DiffState.SOURCE_ONLY,
			DiffState.TARGET_ONLY);

	/**
	 * Empty roots, so the trees have a root before the first page is read. loadPage puts new
	 * containers here on every read.
	 */
	ContainerNode sourceDocs = ContainerNode.of("Source");
	ContainerNode targetDocs = ContainerNode.of("Target");
	/** Offset of the first row of the page shown. */
	int currentPage = 0;
	/**
	 * Starts from the application setting and takes the size of each loadPage call.
	 */
	int pageSize;
	/**
	 * Counts the visible rows, not all pairs. It drives the page label and the next-page button.
	 */
	long totalCount = 0;

	ProjectionPanel sourceView;
	ProjectionPanel targetView;
	/**
	 * The tree that last got a key or the focus. Side-dependent actions (sync selected, edit,
	 * delete) act on it.
	 */
	ProjectionPanel activeView;
	Composite linesComposite;

	CLabel sourceLabel;
	CLabel targetLabel;
	String targetText = "";
	Composite sourceButtonPanel;
	Composite targetButtonPanel;
	Button copySelectedToTargetButton;
	Button copySelectedToSourceButton;
	Button syncAllToTargetButton;
	Button syncAllToSourceButton;

	Combo pageSizeCombo;
	Label pageLabel;
	ToolBar pagingToolBar;
	ToolItem firstPageItem;
	ToolItem previousPageItem;
	ToolItem nextPageItem;
	ToolItem refreshItem;
	MenuItem differingFieldsItem;
	MenuItem differingItem;
	MenuItem sourceOnlyItem;
	MenuItem targetOnlyItem;

	Composite progressComposite;
	ToolBar progressToolBar;
	final Image cancelImage = IconRegistry2.getIcon(GuiIcon.Cancel);
	ProgressBar progressBar;
	Label statusLabel;

	SyncViewHolder sourceListener;
	SyncViewHolder targetListener;
	PaintListener linePainter;
	ITreeViewerListener expansionListener;

	private DocsViewEvent activeOperation;
	/**
	 * The page read in progress. A finished read whose task is no longer this one is dropped, so
	 * only the latest page is shown.
	 */
	private DocPairRetriever retriever;
	private t3.utils.dock.tabs.TabItem2 tabItem;
	/**
	 * Set by showStatus for non-error text and cleared by finishOperation. While it is set, sync
	 * and edit actions are refused.
	 */
	boolean busy = false;

	public SyncViewContainer(Composite parent, QueryKind owner, boolean showPaging, boolean showUnique) {
		super(parent, SWT.NONE);
		this.owner = owner;
		this.showPaging = showPaging;
		this.showUnique = showUnique;
		// The editor and the page size come from global instances, so the application window must
		// exist before this view is built.
		this.editor = AppWindow.getInstance().getConnectionManager().getDocumentEditor();
		this.pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();
		// The colours are shared by all views; the first view built initializes them.
		if (DiffState.differingColour == null) {
			DiffState.initColours();
		}

		// Three columns: source, connector lines, target. Rows that cover the full width use
		// span(3, 1).
		setLayout(GridLayoutBuilder.create().columns(3).equalWidthColumns(false).marginSize(0, 0).spacing(0, 0).build());

		// Order matters: the grid fills row by row, so the bars come before the trees and the
		// status row after them. ensureListeners hooks into the trees, so it must run after
		// createViews.
		createSyncBar(this);
		createButtonPanels(this);
		createViews(valueHandler, showUnique);
		createProgressBar();
		ensureListeners();
	}

	// ------------------------------------------------------------------------------------ layout

	/**
	 * The bar above the two trees: the paging tool bar and the view options.
	 */
	protected void createSyncBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0, 5, 0).build());
		bar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).build());
		createToolbar(bar);
	}

	/**
	 * The paging controls (when shown) followed by the view options.
	 */
	protected void createToolbar(Composite parent) {
		Composite left = new Composite(parent, SWT.NONE);
		left.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());
		left.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).marginSize(0, 0).build());

		// Without paging, the paging fields stay null; updateNavigation tests showPaging and
		// setControlsEnabled tests the tool bar first.
		if (showPaging) {
			pagingToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(left);

			firstPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
			firstPageItem.setImage(IconRegistry2.getIcon(GuiIcon.FirstPage));
			firstPageItem.setToolTipText("Show first page of results");
			firstPageItem.addSelectionListener(new ResetViewListener(this));

			previousPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
			previousPageItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
			previousPageItem.setToolTipText("Show previous page of results");
			previousPageItem.addSelectionListener(new LastPageListener(this));

			nextPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
			nextPageItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
			nextPageItem.setToolTipText("Show next page of results");
			nextPageItem.addSelectionListener(new AddRowListener(this));

			refreshItem = new ToolItem(pagingToolBar, SWT.PUSH);
			refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
			refreshItem.setToolTipText("Read the documents of this page again");
			refreshItem.addSelectionListener(new ResetRefreshListener(this));

			// DROP_DOWN lets the user type any size; readPageSize limits the value to 1..1000.
			pageSizeCombo = new Combo(left, SWT.DROP_DOWN);
			pageSizeCombo.setItems("10", "20", "50", "100", "200", "500", "1000");
			pageSizeCombo.setText(Integer.toString(pageSize));
			pageSizeCombo.setToolTipText("Number of document pairs per page");
			pageSizeCombo.addSelectionListener(new ComboChangeListener(this));
			pageSizeCombo.addFocusListener(new FocusLossListener(this));

			pageLabel = new Label(left, SWT.NONE);
			pageLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());
		}

		Composite right = new Composite(parent, SWT.NONE);
		right.setLayoutData(LayoutDataBuilder.create().alignment(SWT.END, SWT.CENTER).build());
		right.setLayout(GridLayoutBuilder.create().columns(4).equalWidthColumns(false).marginSize(0, 0).build());
		createViewMenu(right);
	}

	/**
	 * "View Options" drop down (which rows and fields are shown) and the legend.
	 */
	protected void createViewMenu(Composite target) {
		ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(target);
		ToolItem optionsItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		optionsItem.setText("View Options");

		Menu menu = new Menu(getShell(), SWT.POP_UP);
		// The menu's parent is the shell, so it is not disposed with this composite; it is
		// disposed here instead.
		addDisposeListener(e -> menu.dispose());

		differingItem = new MenuItem(menu, SWT.CHECK);
		differingItem.setText("Show differing documents");
		// All three state items start checked, matching the initial visibleStates.
		differingItem.setSelection(true);
		differingItem.addSelectionListener(new ReloadListener(this));

		sourceOnlyItem = new MenuItem(menu, SWT.CHECK);
		sourceOnlyItem.setText("Show documents with no target match");
		sourceOnlyItem.setSelection(true);
		sourceOnlyItem.addSelectionListener(new SourceOnlyToggleListener(this));

		targetOnlyItem = new MenuItem(menu, SWT.CHECK);
		targetOnlyItem.setText("Show documents with no source match");
		targetOnlyItem.setSelection(true);
		targetOnlyItem.addSelectionListener(new TargetOnlyToggleListener(this));

		new MenuItem(menu, SWT.SEPARATOR);

		differingFieldsItem = new MenuItem(menu, SWT.CHECK);
		differingFieldsItem.setText("Show differing fields only");
		differingFieldsItem.setSelection(false);
		differingFieldsItem.addSelectionListener(new ToolbarHideListener(this));

		optionsItem.addSelectionListener(new ViewOptionsMenuListener(this, toolBar, menu, optionsItem));

		ToolItem legendItem = new ToolItem(toolBar, SWT.PUSH);
		legendItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowLegend));
		legendItem.setText("Legend");
		legendItem.addSelectionListener(new HelpOpenListener(this));

		ToolItem exportItem = new ToolItem(toolBar, SWT.PUSH);
		exportItem.setImage(IconRegistry2.getIcon(GuiIcon.TaskExport));
		exportItem.setText("Export");
		exportItem.setToolTipText("Export the listed differences to CSV");
		exportItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> exportPairs()));
	}

	/**
	 * Exports the listed document pairs to a CSV file or the clipboard; the fields to export are
	 * picked from the fields of the documents shown.
	 */
	void exportPairs() {
		// Export needs both connections and the comparison. The side passed plays no part in the
		// check.
		if (!isSyncAllowed(Endpoint.SOURCE)) {
			return;
		}
		// A TreeSet gives the dialog the field paths of both sides sorted and without duplicates.
		Set<String> fieldNames = new TreeSet<>();
		for (DocumentPair pair : items) {
			for (DocumentField2 doc : new DocumentField2[] { pair.getSourceDoc(), pair.getTargetDoc() }) {
				// Placeholders for missing documents have no fields to offer.
				if (doc != null && !isPlaceholder(doc)) {
					for (Object field : doc.listFields(false)) {
						fieldNames.add(((DocumentField) field).getPath());
					}
				}
			}
		}
		ExportDialog dialog = new ExportDialog(getShell(), new ArrayList<>(fieldNames));
		if (dialog.open() != Window.OK) {
			return;
		}
		CsvExportSettings settings = dialog.createExportOptions();
		// The exporter reads all visible rows again, not only the documents of the page shown.
		DocPairRetriever source = new DocPairRetriever(visiblePairs(), sourceConnection, targetConnection,
				comparison.getIgnoredFields(), comparison);
		CsvExporter exporter = new CsvExporter(source, sourceConnection.getInfo().getName(),
				targetConnection.getInfo().getName(), settings);
		ElapsedTimer timer = AppWindow.getInstance().getOperationController().createTaskBuilder()
				.named("Export differences").onCancel(exporter::cancel).build();
		DocsViewEvent event = new DocsViewEvent();
		timer.setEvent(event);
		exporter.setListener(new ExportTaskCallback(this, timer, event, exporter));
		// The timer is started before the exporter is submitted, so its cancel action can reach
		// the exporter from the start.
		timer.start();
		ThreadPools.cachedPool.submit(exporter);
	}

	/**
	 * Source label and its sync button, a gap over the connector column, then the target sync
	 * button and label.
	 */
	protected void createButtonPanels(Composite parent) {
		sourceButtonPanel = new Composite(parent, SWT.NONE);
		sourceButtonPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 5).build());
		sourceButtonPanel.setLayout(GridLayoutBuilder.create().columns(3).equalWidthColumns(false).marginSize(0, 0).build());

		sourceLabel = new CLabel(sourceButtonPanel, SWT.NONE);
		sourceLabel.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
		sourceLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		copySelectedToTargetButton = new Button(sourceButtonPanel, SWT.PUSH);
		copySelectedToTargetButton.setText("Sync Selected \u27f6");
		copySelectedToTargetButton.setToolTipText("Synchronizes selected items to the target collection");
		// Disabled until a tree has a selection; updateSyncButtons enables it.
		copySelectedToTargetButton.setEnabled(false);
		copySelectedToTargetButton.addSelectionListener(new SelectSourceListener(this));

		syncAllToTargetButton = new Button(sourceButtonPanel, SWT.PUSH);
		syncAllToTargetButton.setText("Sync All \u27f6");
		syncAllToTargetButton.setToolTipText("Synchronizes all listed differences to the target collection");
		syncAllToTargetButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> syncAll(Endpoint.SOURCE)));

		// An empty cell over the connector column keeps each button panel above its own tree.
		new Label(parent, SWT.NONE).setLayoutData(LayoutDataBuilder.create().indent(0, 5).build());

		targetButtonPanel = new Composite(parent, SWT.NONE);
		targetButtonPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).indent(0, 5).build());
		targetButtonPanel.setLayout(GridLayoutBuilder.create().columns(3).equalWidthColumns(false).marginSize(0, 0).build());

		syncAllToSourceButton = new Button(targetButtonPanel, SWT.PUSH);
		syncAllToSourceButton.setText("\u27f5 Sync All");
		syncAllToSourceButton.setToolTipText("Synchronizes all listed differences to the source collection");
		syncAllToSourceButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> syncAll(Endpoint.TARGET)));

		copySelectedToSourceButton = new Button(targetButtonPanel, SWT.PUSH);
		copySelectedToSourceButton.setText("\u27f5 Sync Selected");
		copySelectedToSourceButton.setToolTipText("Synchronizes selected items to the source collection");
		copySelectedToSourceButton.setEnabled(false);
		copySelectedToSourceButton.addSelectionListener(new TargetSelectListener(this));

		targetLabel = new CLabel(targetButtonPanel, SWT.NONE);
		targetLabel.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
		targetLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		targetLabel.setAlignment(SWT.RIGHT);
	}

	/**
	 * The two trees with the connector column between them.
	 */
	void createViews(BsonUtils settings, boolean showUnique) {
		sourceView = new ProjectionPanel(this, owner, this, settings);
		sourceView.initTreeView(false, showUnique, true);
		sourceView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		// The trees are not edited in place; edits go through the edit flows of the ViewHandler
		// methods.
		sourceView.getTreeView().setEditable(false);
		sourceView.getTreeView().getTree().addSelectionListener(new DocumentTreeSelectListener(this));
		// The default key handling is removed, so keys reach only the listeners added here.
		sourceView.getTreeView().removeKeyAndTraverseListeners();
		sourceView.getTreeView().getTree().addKeyListener(new KeyPressListener(this));
		sourceView.getTreeView().getTree().addFocusListener(new FocusGainListener(this));
		// The source tree is the active one until the other tree gets focus or a key.
		activeView = sourceView;

		linesComposite = new Composite(this, SWT.DOUBLE_BUFFERED);
		// No layout: the lines are painted, not placed as child widgets.
		linesComposite.setLayout(null);
		// 40 pixels wide, and it takes the full height between the trees.
		linesComposite.setLayoutData(LayoutDataBuilder.create().hint(40, -1).grab(false, true).build());

		targetView = new ProjectionPanel(this, owner, this, settings);
		targetView.initTreeView(false, showUnique, true);
		targetView.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		targetView.getTreeView().setEditable(false);
		targetView.getTreeView().getTree().addSelectionListener(new TargetTreeSelectListener(this));
		targetView.getTreeView().removeKeyAndTraverseListeners();
		targetView.getTreeView().getTree().addKeyListener(new TableKeyListener(this));
		targetView.getTreeView().getTree().addFocusListener(new FocusResetListener(this));

		// Selecting in one tree scrolls the other so that their top items stay matched.
		sourceView.getTreeView().getTree().addSelectionListener(new SyncTreesListener(this,
				sourceView.getTreeView().getTree(), targetView.getTreeView().getTree()));
		targetView.getTreeView().getTree().addSelectionListener(new TreeExpandSyncListener(this,
				targetView.getTreeView().getTree(), sourceView.getTreeView().getTree()));

		// Themed trees paint their rows themselves on EraseItem; each tree gets its own listener.
		if (t3.utils.gui.theming.ThemeSettings.instance.isThemeApplied()) {
			sourceView.getTreeView().getTree().addListener(SWT.EraseItem, createScrollListener());
			targetView.getTreeView().getTree().addListener(SWT.EraseItem, createScrollListener());
		}

		// Linked both ways, so scrolling either tree scrolls the other.
		linkScrollBars(sourceView, targetView);
		linkScrollBars(targetView, sourceView);
		addLinePainter();
	}

	/**
	 * The status row: cancel button, progress bar and status text.
	 */
	protected Composite createProgressBar() {
		progressComposite = new Composite(this, SWT.NONE);
		progressComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).build());
		progressComposite.setLayout(GridLayoutBuilder.create().columns(3).equalWidthColumns(false).spacing(5, 0)
				.marginSize(0, 0).margins(3, 3, 2, 2).build());

		progressToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(progressComposite);
		// Hidden until showStatus reports a running operation.
		progressToolBar.setVisible(false);
		ToolItem cancelItem = new ToolItem(progressToolBar, SWT.PUSH);
		cancelItem.setImage(cancelImage);
		cancelItem.setToolTipText("Cancel");
		cancelItem.addSelectionListener(new ExitedFilterListener(this));

		progressBar = new ProgressBar(progressComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
		progressBar.setVisible(false);

		statusLabel = new Label(progressComposite, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		return progressComposite;
	}

	/**
	 * Installs the context menu handlers of both trees once.
	 */
	protected void ensureListeners() {
		// Calling this again adds no second set of menu handlers. Both holders share one action
		// set.
		if (sourceListener == null && targetListener == null) {
			ActionSet actions = new ActionSet(ActionSet.deleteDocumentItem, ActionSet.addElementItem,
					ActionSet.removeFieldItem, ActionSet.renameFieldItem, ActionSet.editValueFieldItem,
					ActionSet.refreshDiffItem, ActionSet.fillCopyDocumentItems, ActionSet.fillCopyFieldItems,
					ActionSet.EXPAND, ActionSet.COLLAPSE, ActionSet.FIND);
			sourceListener = new SyncViewHolder(sourceView, this, actions);
			targetListener = new SyncViewHolder(targetView, this, actions);
			sourceView.getTreeView().addListener(sourceListener);
			targetView.getTreeView().addListener(targetListener);
		}
	}

	/**
	 * Paints the connector lines and keeps the trees aligned on expand and collapse.
	 */
	void addLinePainter() {
		if (SwtUtils.isWidgetDisposedOrNull(linesComposite)) {
			return;
		}
		// Earlier listeners are removed first, so calling this again does not paint the lines
		// twice or register the expansion listener twice.
		removeListeners();
		linePainter = new ConnectorPaintListener(this);
		linesComposite.addPaintListener(linePainter);
		expansionListener = new SyncViewExpansionListener(this);
		sourceView.getTreeView().getViewer().addTreeListener(expansionListener);
		targetView.getTreeView().getViewer().addTreeListener(expansionListener);
	}

	/**
	 * Removes what addLinePainter installed.
	 */
	void removeListeners() {
		// The composite may already be disposed; then only the reference is dropped.
		if (linePainter != null && !SwtUtils.isWidgetDisposedOrNull(linesComposite)) {
			linesComposite.removePaintListener(linePainter);
		}
		linePainter = null;
		if (expansionListener != null) {
			if (!SwtUtils.isWidgetDisposedOrNull(sourceView)) {
				sourceView.getTreeView().getViewer().removeTreeListener(expansionListener);
			}
			if (!SwtUtils.isWidgetDisposedOrNull(targetView)) {
				targetView.getTreeView().getViewer().removeTreeListener(expansionListener);
			}
		}
		expansionListener = null;
	}

	/**
	 * Scrolling one tree scrolls the other by the same amount.
	 */
	void linkScrollBars(ProjectionPanel from, ProjectionPanel to) {
		ScrollBar fromBar = from.getTreeView().getTree().getVerticalBar();
		ScrollBar toBar = to.getTreeView().getTree().getVerticalBar();
		if (fromBar != null && toBar != null) {
			// Only one direction per call; the caller links the other direction as well.
			fromBar.addSelectionListener(new ScrollSyncListener(this, fromBar, toBar));
		}
	}

	/**
	 * Custom row painting for themed trees (hover and selection colours).
	 */
	Listener createScrollListener() {
		return new TreeHighlightListener(this);
	}

	// ------------------------------------------------------------------------------------ input

	public void setSourceConnection(Connection3 sourceConnection) {
		this.sourceConnection = sourceConnection;
	}

	public void setTargetConnection(Connection3 targetConnection) {
		this.targetConnection = targetConnection;
	}

	public Connection3 getSourceConnection() {
		return sourceConnection;
	}

	public Connection3 getTargetConnection() {
		return targetConnection;
	}

	public ComparisonConfig getComparison() {
		return comparison;
	}

	/**
	 * Takes the options of the comparison: match fields are highlighted, compared and ignored
	 * fields are marked in both trees.
	 */
	public void setComparisonResult(ComparisonConfig comparison) {
		this.comparison = comparison;
		// Both trees get the match fields as the include adapter, the compare mode as the
		// projection mode, the compared fields as the exclude adapter and the ignored fields as
		// the sort adapter.
		setFilterRoot(comparison.getEffectiveMatchFields());
		setStatusFilter(comparison.getCompareMode());
		setExpandedRoot(comparison.getComparisonFields());
		setCollapsedRoot(comparison.getIgnoredFields());
	}

	/**
	 * The match fields, highlighted in both trees.
	 */
	public void setFilterRoot(FieldMatcher matchFields) {
		sourceView.setIncludeAdapter(matchFields);
		targetView.setIncludeAdapter(matchFields);
	}

	/**
	 * Which fields were compared: all, the specific ones or all but the ignored ones.
	 */
	public void setStatusFilter(FieldSelection mode) {
		sourceView.setProjectionMode(mode);
		targetView.setProjectionMode(mode);
	}

	/**
	 * The fields compared when only specific fields are compared.
	 */
	public void setExpandedRoot(FieldMatcher comparisonFields) {
		sourceView.setExcludeAdapter(comparisonFields);
		targetView.setExcludeAdapter(comparisonFields);
	}

	/**
	 * The fields left out of the comparison.
	 */
	public void setCollapsedRoot(FieldMatcher ignoredFields) {
		sourceView.setSortAdapter(ignoredFields);
		targetView.setSortAdapter(ignoredFields);
	}

	/**
	 * The rows of the comparison. The page shown is not reloaded.
	 */
	public void setPairs(List pairs) {
		// The list is copied, so later changes by the caller do not reach the rows; null gives no
		// rows.
		this.pairs = pairs == null ? new ArrayList<>() : new ArrayList<>(pairs);
		// The count covers only the visible rows, as shown in the page label.
		this.totalCount = visiblePairs().size();
	}

	public List<DiffItem> getPairs() {
		return pairs;
	}

	/**
	 * The fields that were changed; when given, only these fields are marked as differing.
	 */
	public void setExtraList(List extraList) {
		// Kept as given, not copied; null gives an empty list.
		this.extraList = extraList == null ? new ArrayList<>() : extraList;
	}

	public void setHistory(List history) {
		this.history = history == null ? new ArrayList() : history;
	}

	public List getHistory() {
		return history;
	}

	/**
	 * The tab that hosts this view; its title shows the progress of a running operation.
	 */
	public void setTabItem(t3.utils.dock.tabs.TabItem2 tabItem) {
		this.tabItem = tabItem;
	}

	public t3.utils.dock.tabs.TabItem2 getTabItem() {
		return tabItem;
	}

	/**
	 * Shows "database.collection" of each side above its tree.
	 */
	public void updateLocationLabels(CollectionConfig source, CollectionConfig target) {
		if (SwtUtils.isWidgetDisposedOrNull(sourceLabel) || SwtUtils.isWidgetDisposedOrNull(targetLabel)) {
			return;
		}
		String sourceText = source.getDatabaseName() + "." + source.getCollectionName();
		sourceLabel.setText(sourceText);
		sourceLabel.setToolTipText(sourceText);
		targetText = target.getDatabaseName() + "." + target.getCollectionName();
		targetLabel.setText(targetText);
		targetLabel.setToolTipText(targetText);
		// Relayout, because the label widths follow the length of the names.
		layout(true, true);
	}

	/**
	 * Lays out the labels above the trees again after the width changed.
	 */
	public void updateHeaderLabels() {
		if (!SwtUtils.isWidgetDisposedOrNull(sourceButtonPanel)) {
			sourceButtonPanel.layout(true, true);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(targetButtonPanel)) {
			targetButtonPanel.layout(true, true);
		}
		redrawLines();
	}

	// ------------------------------------------------------------------------------------ paging

	/**
	 * The rows in one of the states picked in the view options.
	 */
	List<DiffItem> visiblePairs() {
		List<DiffItem> result = new ArrayList<>();
		MatchFilter filter = new MatchFilter(this);
		for (DiffItem item : pairs) {
			// Rows without a state are always listed, whatever the view options.
			if (item.getDiffType() == null || filter.matches(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public void reloadPage(int pageNo) {
		loadPage(pageNo, pageSize);
	}

	/**
	 * Reads the documents of the rows from offset on, compares each pair and shows them.
	 */
	public void loadPage(int offset, int size) {
		// An earlier read is cancelled first, so its result is dropped when it arrives.
		cancelOperation();
		this.currentPage = offset;
		this.pageSize = size;
		List<DiffItem> rows = visiblePairs();
		// Example: with 45 visible rows, page size 20 and offset 40, rows 41 to 45 are read and
		// shown.
		totalCount = rows.size();

		// An offset past the end, or missing input, shows empty trees without reading; the page
		// label then shows 0 of the total.
		if (offset >= rows.size() || sourceConnection == null || targetConnection == null || comparison == null) {
			items = new ArrayList<>();
			sourceDocs = ContainerNode.of("Source");
			targetDocs = ContainerNode.of("Target");
			showPage(offset);
			return;
		}

		showStatus("Retrieving documents...", false);
		// The controls stay disabled until finishOperation, so the page cannot change while it is
		// being read.
		setControlsEnabled(false);
		final DocPairRetriever task = new DocPairRetriever(rows, sourceConnection, targetConnection,
				comparison.getIgnoredFields(), comparison);
		retriever = task;

		ThreadPools.cachedPool.submit(() -> {
			try {
				// Runs on a pool thread; the widgets and fields are changed only in the UI-thread
				// blocks below.
				List batch = task.retrieveBatch(offset, size);
				SwtUtils.asyncExecIfAlive(this, () -> {
					// A newer loadPage or a cancel replaced this task, so the result is stale and
					// dropped.
					if (retriever != task) {
						return;
					}
					retriever = null;
					items = new ArrayList<>();
					sourceDocs = ContainerNode.of("Source");
					targetDocs = ContainerNode.of("Target");
					for (Object o : batch) {
						// Batch elements other than DocumentPair are skipped.
						if (o instanceof DocumentPair) {
							DocumentPair pair = (DocumentPair) o;
							items.add(pair);
							sourceDocs.addDocument(pair.getSourceDoc());
							targetDocs.addDocument(pair.getTargetDoc());
						}
					}
					finishOperation();
					showPage(offset);
				});
			} catch (Exception e) {
				Logger.error(e, "Failed to retrieve the documents of the comparison");
				SwtUtils.asyncExecIfAlive(this, () -> {
					// Errors of a stale read are only logged, not shown.
					if (retriever == task) {
						retriever = null;
						finishOperation();
						reportError("Failed to retrieve documents", e);
					}
				});
			}
		});
	}

	/**
	 * Shows the documents read for the page in both trees.
	 */
	protected void showPage(int offset) {
		// The view may have been disposed while the page was read.
		if (SwtUtils.isWidgetDisposedOrNull(sourceView) || SwtUtils.isWidgetDisposedOrNull(targetView)) {
			return;
		}
		sourceView.setDocuments(sourceDocs);
		targetView.setDocuments(targetDocs);
		applyFilter();
		updatePageLabel(offset);
		updateNavigation();
		updateSyncButtons();
		redrawLines();
	}

	/**
	 * "first - last of total" for the page that starts at the given offset.
	 */
	protected void updatePageLabel(int offset) {
		if (SwtUtils.isWidgetDisposedOrNull(pageLabel)) {
			return;
		}
		// Example: offset 40 with 5 documents shows "41 - 45 of 45".
		if (sourceDocs.isEmpty()) {
			pageLabel.setText("0 of " + totalCount);
		} else {
			pageLabel.setText((offset + 1) + " - " + (offset + sourceDocs.size()) + " of " + totalCount);
		}
		pageLabel.getParent().layout(true, true);
	}

	private void updateNavigation() {
		if (!showPaging || SwtUtils.isWidgetDisposedOrNull(pagingToolBar)) {
			return;
		}
		firstPageItem.setEnabled(!busy && currentPage > 0);
		previousPageItem.setEnabled(!busy && currentPage > 0);
		// Next stays enabled while rows remain after this page; at offset 40 with 5 of 45 rows, 45
		// < 45 is false and it is disabled.
		nextPageItem.setEnabled(!busy && currentPage + sourceDocs.size() < totalCount);
		refreshItem.setEnabled(!busy);
	}

	/**
	 * Reads the page size from the combo, limited to 1..1000; the combo shows the value used.
	 */
	protected int readPageSize() {
		if (SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			return pageSize;
		}
		int size;
		try {
			size = Integer.parseInt(pageSizeCombo.getText().trim());
		} catch (NumberFormatException e) {
			// Text that is not a number falls back to the configured default, from the target
			// connection when it is set.
			size = targetConnection != null ? targetConnection.getSettings().getInitNumDocsInDocsView()
					: AppProperties.getInstance().getInitNumDocsInDocsView();
		}
		// Example: 0 becomes 1 and 5000 becomes 1000; the combo then shows the value used.
		if (size < 1) {
			size = 1;
			pageSizeCombo.setText("" + size);
		} else if (size > 1000) {
			size = 1000;
			pageSizeCombo.setText("" + size);
		}
		return size;
	}

	/**
	 * Reads the row states picked in the view options and lists the rows again from the start.
	 */
	protected void applyVisibleStates() {
		// IDENTICAL has no menu item, so it never leaves visibleStates.
		setVisible(DiffState.DIFFERING, differingItem);
		setVisible(DiffState.SOURCE_ONLY, sourceOnlyItem);
		setVisible(DiffState.TARGET_ONLY, targetOnlyItem);
		onDetach();
		// The visible rows change, so the old offset may no longer fit; the listing starts again
		// at 0.
		loadPage(0, pageSize);
	}

	private void setVisible(DiffState state, MenuItem item) {
		if (SwtUtils.isWidgetDisposedOrNull(item)) {
			return;
		}
		if (item.getSelection()) {
			visibleStates.add(state);
		} else {
			visibleStates.remove(state);
		}
	}

	/**
	 * Hides identical fields in both trees when "Show differing fields only" is on.
	 */
	void applyFilter() {
		// A missing or disposed item counts as off, so all fields are shown.
		boolean differingOnly = !SwtUtils.isWidgetDisposedOrNull(differingFieldsItem) && differingFieldsItem.getSelection();
		Predicate<DocumentField> filter = differingOnly ? SyncViewContainer::isDifference : field -> true;
		if (!SwtUtils.isWidgetDisposedOrNull(sourceView)) {
			sourceView.getTreeView().setFilter(filter);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(targetView)) {
			targetView.getTreeView().setFilter(filter);
		}
		redrawLines();
	}

	/**
	 * A document root always shows; a field shows when it, or a field below it, differs.
	 */
	static boolean isDifference(DocumentField field) {
		// Document roots always pass, so filtering never hides a document row.
		if (field instanceof DocumentField2) {
			return true;
		}
		DiffState state = field.getDiffState();
		// A null state counts as not differing; the children then decide.
		if (state != null && state != DiffState.IDENTICAL) {
			return true;
		}
		// Recursive: a container shows when any field below it differs, so the path to every
		// difference stays visible.
		for (Object child : field.getChildren()) {
			if (child instanceof DocumentField && isDifference((DocumentField) child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hook run before a user action; the results tab records itself as the active one.
	 */
	public void onDetach() {
	}

	void handleFocusGained() {
		// The source tree becomes the active one, whichever tree gained focus.
		activeView = sourceView;
		onDetach();
	}

	// ------------------------------------------------------------------------------------ status

	/**
	 * Shows the text in the status row; unless it reports an error, the progress bar and the
	 * cancel button show until finishOperation.
	 */
	void showStatus(String text, boolean error) {
		if (SwtUtils.isWidgetDisposedOrNull(statusLabel)) {
			return;
		}
		// busy follows the status: running text sets it and an error clears it, so an error never
		// blocks later actions.
		busy = !error;
		statusLabel.setText(text);
		if (!SwtUtils.isWidgetDisposedOrNull(progressBar)) {
			progressBar.setVisible(!error);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(progressToolBar)) {
			progressToolBar.setVisible(!error);
		}
		statusLabel.getParent().layout(true, true);
	}

	void setControlsEnabled(boolean enabled) {
		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}
		// Disabling turns every control off; enabling works out each control from the current
		// state instead of turning all of them on.
		if (!enabled) {
			if (!SwtUtils.isWidgetDisposedOrNull(copySelectedToTargetButton)) {
				copySelectedToTargetButton.setEnabled(false);
			}
			if (!SwtUtils.isWidgetDisposedOrNull(copySelectedToSourceButton)) {
				copySelectedToSourceButton.setEnabled(false);
			}
			if (!SwtUtils.isWidgetDisposedOrNull(syncAllToTargetButton)) {
				syncAllToTargetButton.setEnabled(false);
			}
			if (!SwtUtils.isWidgetDisposedOrNull(syncAllToSourceButton)) {
				syncAllToSourceButton.setEnabled(false);
			}
			if (!SwtUtils.isWidgetDisposedOrNull(pagingToolBar)) {
				for (ToolItem item : pagingToolBar.getItems()) {
					item.setEnabled(false);
				}
			}
		} else {
			updateNavigation();
			updateSyncButtons();
		}
	}

	/**
	 * Enables the sync button of the side whose tree has the selection.
	 */
	void updateSyncButtons() {
		if (!SwtUtils.isWidgetDisposedOrNull(copySelectedToTargetButton)) {
			// Only the button of the active tree can be enabled, so at most one Sync Selected
			// button is on at a time.
			copySelectedToTargetButton.setEnabled(activeView == sourceView && hasSelection(sourceView)
					&& isSyncAllowed(Endpoint.SOURCE) && canSyncAll());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(copySelectedToSourceButton)) {
			copySelectedToSourceButton.setEnabled(activeView == targetView && hasSelection(targetView)
					&& isSyncAllowed(Endpoint.TARGET) && canSyncAll());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(syncAllToTargetButton)) {
			// Sync All depends on all pairs, not only on the page or the visible rows.
			syncAllToTargetButton.setEnabled(!pairs.isEmpty() && isSyncAllowed(Endpoint.SOURCE) && canSyncAll());
		}
		if (!SwtUtils.isWidgetDisposedOrNull(syncAllToSourceButton)) {
			syncAllToSourceButton.setEnabled(!pairs.isEmpty() && isSyncAllowed(Endpoint.TARGET) && canSyncAll());
		}
	}

	private static boolean hasSelection(ProjectionPanel view) {
		return !SwtUtils.isWidgetDisposedOrNull(view) && view.getTreeView().getTree().getSelectionCount() > 0;
	}

	/**
	 * Stops reading the page.
	 */
	protected void cancelOperation() {
		if (retriever != null) {
			// Dropping the retriever makes its late result fail the identity check in loadPage.
			retriever.interrupt();
			retriever = null;
			finishOperation();
		}
	}

	void redrawLines() {
		if (!SwtUtils.isWidgetDisposedOrNull(linesComposite)) {
			linesComposite.redraw();
		}
	}

	// ------------------------------------------------------------------------------------ trees

	/**
	 * Scrolls the second tree so that it shows the counterpart of the top item of the first.
	 */
	void syncTopItem(Tree from, Tree to) {
		if (from == null || to == null || from.isDisposed() || to.isDisposed()) {
			return;
		}
		TreeItem top = from.getTopItem();
		// An item whose data is not a DocumentField, or that has no counterpart, leaves the other
		// tree where it is.
		if (top != null && top.getData() instanceof DocumentField) {
			DocumentField counterpart = ((DocumentField) top.getData()).getCounterpart();
			if (counterpart != null) {
				TreeItem item = TreeUtils.mapItemsByData(to.getItems()).get(counterpart);
				// When the counterpart has no item in the other tree, its scroll position stays
				// unchanged.
				if (item != null) {
					to.setTopItem(item);
				}
			}
		}
		redrawLines();
	}

	/**
	 * Selects the item that shows the field in the tree and scrolls it into view.
	 */
	void selectFieldItem(TreeItem[] items, DocumentField field, Tree tree) {
		TreeItem item = TreeUtils.mapItemsByData(items).get(field);
		if (item == null) {
			// The field's item is under a collapsed parent: expand the parents first.
			ProjectionPanel view = tree == sourceView.getTreeView().getTree() ? sourceView : targetView;
			view.getTreeView().getViewer().reveal(field);
			// Looked up again, because revealing creates the items.
			item = TreeUtils.mapItemsByData(tree.getItems()).get(field);
		}
		if (item != null) {
			tree.setSelection(item);
			tree.showItem(item);
		}
		redrawLines();
	}

	/**
	 * Runs the shortcut of the key in the tree of the view, with that tree as the active one.
	 */
	void handleKeyPress(KeyEvent e, ProjectionPanel view) {
		activeView = view;
		view.getTreeView().handleKeyPressed(e);
	}

	void expandAll2() {
		activeView.getTreeView().getViewer().expandAll();
		redrawLines();
	}

	void collapseAll2() {
		activeView.getTreeView().getViewer().collapseAll();
		redrawLines();
	}

	Endpoint activeSide() {
		// Anything but the target tree counts as source, a null activeView included.
		return activeView == targetView ? Endpoint.TARGET : Endpoint.SOURCE;
	}

	ProjectionPanel viewOf(Endpoint side) {
		return side == Endpoint.TARGET ? targetView : sourceView;
	}

	Connection3 connectionOf(Endpoint side) {
		return side == Endpoint.TARGET ? targetConnection : sourceConnection;
	}

	CollectionConfig configOf(Endpoint side) {
		// There is no collection before a comparison is set; callers that write check
		// isSyncAllowed or checkEditable first.
		if (comparison == null) {
			return null;
		}
		return side == Endpoint.TARGET ? comparison.getTargetConfig() : comparison.getSourceConfig();
	}

	private List<DocumentField> selectedFields(Endpoint side) {
		List<DocumentField> fields = new ArrayList<>();
		for (TreeItem item : viewOf(side).getTreeView().getTree().getSelection()) {
			// Items whose data is not a DocumentField are skipped.
			if (item.getData() instanceof DocumentField) {
				fields.add((DocumentField) item.getData());
			}
		}
		return fields;
	}

	/**
	 * Focuses the tree of the side and selects there the counterparts of the fields selected in
	 * the other tree.
	 */
	void jumpTo(Endpoint side) {
		select(side);
		viewOf(side).getTreeView().getTree().setFocus();
		activeView = viewOf(side);
		updateSyncButtons();
	}

	/**
	 * Selects in the tree of the side the counterparts of the fields selected in the other tree.
	 */
	void select(Endpoint side) {
		Tree tree = viewOf(side).getTreeView().getTree();
		List<TreeItem> selection = new ArrayList<>();
		// The selection comes from the opposite tree; fields without a counterpart are skipped.
		for (DocumentField field : selectedFields(side.getOppositeLocation())) {
			DocumentField counterpart = field.getCounterpart();
			if (counterpart == null) {
				continue;
			}
			// reveal expands the parents so that the counterpart has an item to select.
			viewOf(side).getTreeView().getViewer().reveal(counterpart);
			TreeItem item = TreeUtils.mapItemsByData(tree.getItems()).get(counterpart);
			if (item != null) {
				selection.add(item);
			}
		}
		if (!selection.isEmpty()) {
			tree.setSelection(selection.toArray(new TreeItem[0]));
			tree.showItem(selection.get(0));
		}
		redrawLines();
	}

	/**
	 * Adds the fields selected in the tree of the side to the compared fields and compares the
	 * page again.
	 */
	void include(Endpoint side) {
		if (comparison == null) {
			return;
		}
		for (DocumentField field : selectedFields(side)) {
			// Whole documents are not field rules and are skipped.
			if (field instanceof DocumentField2) {
				continue;
			}
			FieldMatchRule rule = new FieldMatchRule(field.getPath(), PathMode.ABSOLUTE_PATH);
			// The field moves between the lists: it is removed from the ignored fields and added
			// to the compared fields once.
			comparison.getIgnoredFields().getFields().remove(rule);
			if (!comparison.getComparisonFields().getFields().contains(rule)) {
				comparison.getComparisonFields().add(rule);
			}
		}
		// Switches to specific fields only when at least one compared field exists.
		if (!comparison.getComparisonFields().isEmpty()) {
			comparison.setCompareMode(FieldSelection.SPECIFIC_FIELDS);
		}
		// The changed options reach both trees before the page is compared again.
		setComparisonResult(comparison);
		refresh();
	}

	/**
	 * Leaves the fields selected in the tree of the side out of the comparison and compares the
	 * page again.
	 */
	void exclude(Endpoint side) {
		if (comparison == null) {
			return;
		}
		for (DocumentField field : selectedFields(side)) {
			if (field instanceof DocumentField2) {
				continue;
			}
			FieldMatchRule rule = new FieldMatchRule(field.getPath(), PathMode.ABSOLUTE_PATH);
			comparison.getComparisonFields().getFields().remove(rule);
			if (!comparison.getIgnoredFields().getFields().contains(rule)) {
				comparison.getIgnoredFields().add(rule);
			}
		}
		// Under specific fields the mode is kept, and the field only leaves the compared list; in
		// any other mode the ignored fields take effect.
		if (comparison.getCompareMode() != FieldSelection.SPECIFIC_FIELDS) {
			comparison.setCompareMode(FieldSelection.IGNORE_FIELDS);
		}
		setComparisonResult(comparison);
		refresh();
	}

	// ------------------------------------------------------------------------------------ sync

	/**
	 * Sync is possible when both collections are known and the comparison is set.
	 */
	boolean isSyncAllowed(Endpoint from) {
		// from is only tested for null, so either side passes.
		return sourceConnection != null && targetConnection != null && comparison != null && from != null;
	}

	/**
	 * No sync while an operation runs.
	 */
	boolean canSyncAll() {
		return !busy;
	}

	/**
	 * Synchronizes what is selected in the tree of the side to the other side: whole documents
	 * when documents are selected, else the selected fields.
	 */
	void copySelectedItems(Endpoint from) {
		onDetach();
		List<DocumentField> fields = selectedFields(from);
		if (fields.isEmpty()) {
			return;
		}
		// One selected document makes this a document copy; the selected fields then bring their
		// whole documents along.
		boolean documents = fields.stream().anyMatch(f -> f instanceof DocumentField2);
		if (documents) {
			copyDocumentToOpposite(from);
		} else {
			copyFieldToOpposite(from);
		}
	}

	/**
	 * Copies the documents selected in the tree of the side over their counterparts on the other
	 * side; a document with no counterpart is inserted.
	 */
	void copyDocumentToOpposite(Endpoint from) {
		copyDocuments(from, documentsOf(selectedFields(from)));
	}

	/**
	 * Replaces the documents selected in the tree of the side with their counterparts from the
	 * other side.
	 */
	void copyDocumentToLocation(Endpoint to) {
		List<DocumentField2> counterparts = new ArrayList<>();
		// Copies the other way: the counterparts of the documents selected on this side are
		// written over them.
		for (DocumentField2 doc : documentsOf(selectedFields(to))) {
			if (doc.getCounterpart() instanceof DocumentField2) {
				counterparts.add((DocumentField2) doc.getCounterpart());
			}
		}
		// Counterparts that are not documents are left out.
		copyDocuments(to.getOppositeLocation(), counterparts);
	}

	/**
	 * Copies the values of the fields selected in the tree of the side into the counterpart
	 * documents on the other side (a field missing on the side is removed there).
	 */
	void copyFieldToOpposite(Endpoint from) {
		copyFields(from, fieldsOnly(selectedFields(from)));
	}

	/**
	 * Replaces the fields selected in the tree of the side with the values of their counterparts.
	 */
	void copyFieldToLocation(Endpoint to) {
		List<DocumentField> counterparts = new ArrayList<>();
		for (DocumentField field : fieldsOnly(selectedFields(to))) {
			if (field.getCounterpart() != null) {
				counterparts.add(field.getCounterpart());
			}
		}
		copyFields(to.getOppositeLocation(), counterparts);
	}

	/**
	 * Copies the selected array elements to the same positions on the other side.
	 */
	void copyArrayElementToOpposite(Endpoint from) {
		copyFields(from, arrayElements(selectedFields(from)));
	}

	void copyArrayElementToLocation(Endpoint to) {
		List<DocumentField> counterparts = new ArrayList<>();
		for (DocumentField field : arrayElements(selectedFields(to))) {
			if (field.getCounterpart() != null) {
				counterparts.add(field.getCounterpart());
			}
		}
		copyFields(to.getOppositeLocation(), counterparts);
	}

	private static List<DocumentField2> documentsOf(List<DocumentField> fields) {
		// A LinkedHashSet keeps the selection order and lists a document only once, even when
		// several of its fields are selected.
		LinkedHashSet<DocumentField2> documents = new LinkedHashSet<>();
		for (DocumentField field : fields) {
			DocumentField2 doc = field instanceof DocumentField2 ? (DocumentField2) field : field.getDocument();
			if (doc != null) {
				documents.add(doc);
			}
		}
		return new ArrayList<>(documents);
	}

	private static List<DocumentField> fieldsOnly(List<DocumentField> fields) {
		List<DocumentField> result = new ArrayList<>();
		for (DocumentField field : fields) {
			if (!(field instanceof DocumentField2)) {
				result.add(field);
			}
		}
		return result;
	}

	private static List<DocumentField> arrayElements(List<DocumentField> fields) {
		List<DocumentField> result = new ArrayList<>();
		for (DocumentField field : fields) {
			if (field.isArrayElement()) {
				result.add(field);
			}
		}
		return result;
	}

	/**
	 * A placeholder stands for a missing document ("not present", "No target document matched").
	 */
	private static boolean isPlaceholder(DocumentField2 doc) {
		// A document without an _id or without fields also counts as a placeholder, so it is never
		// written or deleted.
		return doc == null || DiffState.ONE_SIDE_OTHER_SIDE_ONLY.contains(doc.getDiffState()) || doc.getIdValue() == null
				|| doc.getChildren().isEmpty();
	}

	/**
	 * Writes the documents of the side into the other collection: a document that has a
	 * counterpart replaces it, keeping the counterpart's _id when asked; others are inserted.
	 */
	private void copyDocuments(Endpoint from, List<DocumentField2> documents) {
		// Refused while another operation runs; busy is cleared only by finishOperation or an
		// error.
		if (!isSyncAllowed(from) || busy) {
			return;
		}
		List<DocumentField2> real = new ArrayList<>();
		for (DocumentField2 doc : documents) {
			if (!isPlaceholder(doc)) {
				real.add(doc);
			}
		}
		if (real.isEmpty()) {
			return;
		}
		Endpoint to = from.getOppositeLocation();
		// Example: two documents for the target give "Copy 2 documents to the target collection?".
		RetainIdDialog dialog = new RetainIdDialog(getShell(), "Synchronize Documents",
				null, "Copy " + real.size() + (real.size() == 1 ? " document" : " documents") + " to the "
						+ (to == Endpoint.TARGET ? "target" : "source") + " collection?",
				0, new String[] { "&Synchronize", "&Cancel" }, 0, to);
		// Anything but the first button, Synchronize, stops here.
		if (dialog.open() != 0) {
			return;
		}
		boolean keepId = dialog.isRetainId();

		// Keyed by the counterpart's _id, so of two copies aimed at the same counterpart only the
		// last one is written.
		final Map<Object, Document> replacements = new LinkedHashMap<>();
		final List<Document> inserts = new ArrayList<>();
		for (DocumentField2 doc : real) {
			// The documents are converted on the UI thread, before the trees can change.
			Document document = DocumentConverter.toDocument(doc);
			DocumentField counterpart = doc.getCounterpart();
			// A placeholder counterpart has no document to replace, so the copy is inserted
			// instead.
			Object counterpartId = counterpart instanceof DocumentField2 && !isPlaceholder((DocumentField2) counterpart)
					? ((DocumentField2) counterpart).getIdValue() : null;
			if (counterpartId != null) {
				if (keepId) {
					// Keeping the _id makes the key equal to the document's _id, so the write
					// below is a replaceOne.
					document.put("_id", counterpartId);
				}
				replacements.put(counterpartId, document);
			} else {
				inserts.add(document);
			}
		}

		// Taken on the UI thread, so the writes go to the collection configured when the user
		// confirmed.
		final CollectionConfig config = configOf(to);
		final Connection3 connection = connectionOf(to);
		showStatus("Synchronizing documents...", false);
		setControlsEnabled(false);
		ThreadPools.cachedPool.submit(() -> {
			try {
				com.mongodb.client.MongoCollection<Document> collection = connection.getDatabase(config.getDatabaseName())
						.getCollection(config.getCollectionName());
				for (Map.Entry<Object, Document> entry : replacements.entrySet()) {
					Document document = entry.getValue();
					// Same _id: replaceOne keeps the document in place. Different _id: delete,
					// then insert; a failing insert leaves the counterpart deleted.
					if (java.util.Objects.equals(entry.getKey(), document.get("_id"))) {
						collection.replaceOne(new Document("_id", entry.getKey()), document);
					} else {
						// The copied document keeps its own _id, so the counterpart is replaced by
						// removing it and inserting the copy.
						collection.deleteOne(new Document("_id", entry.getKey()));
						collection.insertOne(document);
						// Marks the matching pairs identical with the new _id; this runs on the
						// pool thread.
						synced(from, document.get("_id"));
					}
				}
				for (Document document : inserts) {
					collection.insertOne(document);
					synced(from, document.get("_id"));
				}
				SwtUtils.asyncExecIfAlive(this, () -> {
					finishOperation();
					// The count covers replacements and inserts together.
					showMessage("Synchronize Documents", (replacements.size() + inserts.size())
							+ " document(s) written to " + config.getDatabaseName() + "." + config.getCollectionName() + ".");
					refresh();
				});
			} catch (Exception e) {
				Logger.error(e, "Failed to synchronize documents");
				SwtUtils.asyncExecIfAlive(this, () -> {
					finishOperation();
					reportError("Failed to synchronize documents", e);
					// The page is read again after a failure too, because some documents may
					// already be written.
					refresh();
				});
			}
		});
	}

	/**
	 * Sets each field's value at the same path in the counterpart document on the other side.
	 */
	private void copyFields(Endpoint from, List<DocumentField> fields) {
		// Returns without a message when nothing is selected or an operation runs.
		if (!isSyncAllowed(from) || busy || fields.isEmpty()) {
			return;
		}
		Endpoint to = from.getOppositeLocation();
		CollectionConfig fromConfig = configOf(from);
		CollectionConfig toConfig = configOf(to);
		Map<DocumentField2, List<DocumentField>> byDocument = new LinkedHashMap<>();
		for (DocumentField field : fields) {
			DocumentField2 doc = field.getDocument();
			// Fields of placeholder documents, or of documents without a real counterpart, are
			// skipped; when none remain the user is told.
			if (doc == null || isPlaceholder(doc) || !(doc.getCounterpart() instanceof DocumentField2)
					|| isPlaceholder((DocumentField2) doc.getCounterpart())) {
				continue;
			}
			// Grouped by document, so each counterpart gets one call for all of its fields.
			byDocument.computeIfAbsent(doc, d -> new ArrayList<>()).add(field);
		}
		if (byDocument.isEmpty()) {
			MessageDialogs.showInformation(getShell(), "Copy Fields",
					"The selected fields have no counterpart document on the other side.");
			return;
		}
		for (Map.Entry<DocumentField2, List<DocumentField>> entry : byDocument.entrySet()) {
			Object targetId = ((DocumentField2) entry.getKey().getCounterpart()).getIdValue();
			List<DocumentField> docFields = entry.getValue();
			// The status shows for each document until a listener callback or the page reload
			// calls finishOperation.
			showStatus("Copying fields...", false);
			boolean started;
			if (docFields.size() == 1) {
				started = editor.applyValueToField(docFields.get(0), to, targetId, connectionOf(from),
						fromConfig.getDatabaseName(), fromConfig.getCollectionName(), connectionOf(to),
						toConfig.getDatabaseName(), toConfig.getCollectionName(), this, true);
			} else {
				started = editor.applyValueToFields(docFields, to, targetId, connectionOf(from),
						fromConfig.getDatabaseName(), fromConfig.getCollectionName(), connectionOf(to),
						toConfig.getDatabaseName(), toConfig.getCollectionName(), this, true);
			}
			// When the editor does not start a write, busy is cleared at once so the view is not
			// left locked.
			if (!started) {
				finishOperation();
			}
		}
	}

	/**
	 * Synchronizes the whole comparison from one side: differing documents and documents with no
	 * match on the other side are copied there, documents found only on the other side are removed
	 * there, as picked in the sync dialog.
	 */
	void syncAll(Endpoint from) {
		onDetach();
		if (!isSyncAllowed(from) || busy) {
			return;
		}
		Endpoint to = from.getOppositeLocation();
		// Example: syncing from the target copies TARGET_ONLY rows to the source and removes the
		// SOURCE_ONLY documents there.
		DiffState fromOnlyState = from == Endpoint.SOURCE ? DiffState.SOURCE_ONLY : DiffState.TARGET_ONLY;
		DiffState toOnlyState = from == Endpoint.SOURCE ? DiffState.TARGET_ONLY : DiffState.SOURCE_ONLY;
		final List<DiffItem> differing = new ArrayList<>();
		final List<DiffItem> fromOnly = new ArrayList<>();
		final List<DiffItem> toOnly = new ArrayList<>();
		// Uses all pairs, not only the visible rows or the page shown.
		for (DiffItem item : pairs) {
			if (item.getDiffType() == DiffState.DIFFERING) {
				differing.add(item);
			} else if (item.getDiffType() == fromOnlyState) {
				fromOnly.add(item);
			} else if (item.getDiffType() == toOnlyState) {
				toOnly.add(item);
			}
		}
		if (differing.isEmpty() && fromOnly.isEmpty() && toOnly.isEmpty()) {
			MessageDialogs.showInformation(getShell(), "Synchronize Documents", "There are no differences to synchronize.");
			return;
		}
		SyncDialog dialog = new SyncDialog(getShell(), from, differing.size(), fromOnly.size(), toOnly.size());
		getDisplay().asyncExec(new ActivateShellTask(this, dialog));
		if (dialog.open() != Window.OK) {
			return;
		}
		final boolean copyDiffering = dialog.isCopySourceChecked();
		final boolean copyUnmatched = dialog.isCopyTargetChecked();
		final boolean remove = dialog.isRemoveChecked();
		final boolean keepId = dialog.isRetainIdChecked();
		final CollectionConfig fromConfig = configOf(from);
		final CollectionConfig toConfig = configOf(to);
		final Connection3 fromConnection = connectionOf(from);
		final Connection3 toConnection = connectionOf(to);

		showStatus("Synchronizing documents...", false);
		setControlsEnabled(false);
		ThreadPools.cachedPool.submit(() -> {
			long written = 0;
			long removed = 0;
			try {
				com.mongodb.client.MongoCollection<Document> source = fromConnection
						.getDatabase(fromConfig.getDatabaseName()).getCollection(fromConfig.getCollectionName());
				com.mongodb.client.MongoCollection<Document> target = toConnection
						.getDatabase(toConfig.getDatabaseName()).getCollection(toConfig.getCollectionName());
				if (copyDiffering) {
					for (DiffItem item : differing) {
						// The source and target values of a row hold the _id of each side's
						// document.
						Object fromId = from == Endpoint.SOURCE ? item.getSourceValue() : item.getTargetValue();
						Object toId = from == Endpoint.SOURCE ? item.getTargetValue() : item.getSourceValue();
						Document document = source.find(new Document("_id", fromId)).first();
						// A document that has gone from this side since the comparison is skipped
						// and not counted.
						if (document == null) {
							continue;
						}
						// Equal _ids, or the user keeps the target _id: replaced in place.
						// Otherwise the target document is deleted and the copy inserted with its
						// own _id.
						if (keepId || java.util.Objects.equals(fromId, toId)) {
							document.put("_id", toId);
							target.replaceOne(new Document("_id", toId), document);
						} else {
							target.deleteOne(new Document("_id", toId));
							target.insertOne(document);
						}
						synced(item, to, document.get("_id"));
						written++;
					}
				}
				if (copyUnmatched) {
					for (DiffItem item : fromOnly) {
						Object fromId = from == Endpoint.SOURCE ? item.getSourceValue() : item.getTargetValue();
						Document document = source.find(new Document("_id", fromId)).first();
						if (document != null) {
							// insertOne fails when the _id already exists in the target; the run
							// then stops, and the earlier writes stay.
							target.insertOne(document);
							synced(item, to, fromId);
							written++;
						}
					}
				}
				if (remove) {
					for (DiffItem item : toOnly) {
						Object toId = from == Endpoint.SOURCE ? item.getTargetValue() : item.getSourceValue();
						// Counts actual deletions: a document already gone adds 0, though its row
						// is still removed.
						removed += target.deleteOne(new Document("_id", toId)).getDeletedCount();
						pairs.remove(item);
					}
				}
				final long writtenCount = written;
				final long removedCount = removed;
				SwtUtils.asyncExecIfAlive(this, () -> {
					finishOperation();
					showMessage("Synchronize Documents", writtenCount + " document(s) written and " + removedCount
							+ " document(s) removed in " + toConfig.getDatabaseName() + "." + toConfig.getCollectionName()
							+ ".");
					refresh();
				});
			} catch (Exception e) {
				Logger.error(e, "Failed to synchronize documents");
				SwtUtils.asyncExecIfAlive(this, () -> {
					finishOperation();
					reportError("Failed to synchronize documents", e);
					refresh();
				});
			}
		});
	}

	/**
	 * The document with the _id on the side was inserted with it on the other side: its pair has it
	 * there now.
	 */
	private void synced(Endpoint from, Object id) {
		for (DiffItem item : pairs) {
			// Every pair with this _id on the from side is updated, duplicates included.
			if (java.util.Objects.equals(from == Endpoint.SOURCE ? item.getSourceValue() : item.getTargetValue(), id)) {
				synced(item, from.getOppositeLocation(), id);
			}
		}
	}

	/**
	 * The pair's document was written to the side with the _id: the pair is identical until it is
	 * read and compared again.
	 */
	private static void synced(DiffItem item, Endpoint to, Object id) {
		if (to == Endpoint.TARGET) {
			item.setTargetValue(id);
		} else {
			item.setSourceValue(id);
		}
		// Marked identical without a comparison; the next read of the page compares it again.
		item.setDiffType(DiffState.IDENTICAL);
	}

	/**
	 * Brings the sync buttons up to date once a copy has been written.
	 */
	public void updateSyncState() {
		updateSyncButtons();
		redrawLines();
	}

	// ------------------------------------------------------------------------------------ ViewHandler

	private DocumentField focusedField() {
		return activeView == null ? null : activeView.getFocusedDocument();
	}

	private boolean checkEditable(String what) {
		// Checked first, so a running operation gives the busy message rather than the side check.
		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return false;
		}
		if (connectionOf(activeSide()) == null || configOf(activeSide()) == null) {
			MessageDialogs.showInformation(getShell(), what, "This side of the comparison cannot be changed.");
			return false;
		}
		return true;
	}

	@Override
	public CaptureFlags getCaptureFlags() {
		// A new flags object on each call; nothing is shared between calls.
		return new CaptureFlags();
	}

	/**
	 * Copies the focused field to the clipboard in the given form.
	 */
	@Override
	public void onAdd(ValueDisplayMode mode) {
		String text = editor.copyFieldAs(focusedField(), mode);
		// Nothing is copied when the editor returns null.
		if (text != null) {
			Clipboard2.copyTextSafely(text);
		}
	}

	/**
	 * Copies the name of the focused field to the clipboard.
	 */
	void copyKey() {
		DocumentField field = focusedField();
		if (field != null) {
			Clipboard2.copyTextSafely(field.getName());
		}
	}

	/**
	 * Copies the document of the focused field to the clipboard as JSON.
	 */
	@Override
	public void onMove() {
		DocumentField field = focusedField();
		if (field == null || field.getDocument() == null) {
			return;
		}
		List<DocumentField> selection = new ArrayList<>();
		selection.add(field.getDocument());
		String text = editor.selectionToJson(selection);
		if (text != null) {
			Clipboard2.copyTextSafely(text);
		}
	}

	@Override
	public void onValueChanged(DocumentField root, FieldType newType, Object newValue, CaptureFlags gc) {
		// The trees of the comparison are not edited in place.
	}

	@Override
	public void onFieldChangedWithContext(DocumentField targetTree, List path, int level, String newName,
			FieldType newType, Object newValue, SearchScope scope, CaptureFlags gc) {
		// The trees of the comparison are not edited in place.
	}

	@Override
	public void showDocumentMessage(DocumentField root, String newName) {
		// Shown as an error, so the progress stays hidden and busy is cleared.
		showStatus(newName, true);
	}

	@Override
	public void editDocumentJson(int start, int end) {
	}

	@Override
	public void updateToolItems() {
		updateSyncButtons();
	}

	/**
	 * Reads the page again, so the pair of the focused document is compared anew.
	 */
	@Override
	public void onReloadDocument() {
		refresh();
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void openUpdateDialog(boolean wholeQuery) {
	}

	@Override
	public void openDeleteDialog(boolean wholeQuery) {
	}

	/**
	 * Reads the documents of the page shown again and compares them.
	 */
	@Override
	public void refresh() {
		// Keeps the current offset and size; when rows were removed the offset can be past the
		// end, and an empty page shows.
		loadPage(currentPage, pageSize);
	}

	@Override
	public boolean checkUndo(boolean saveDefaultSettings) {
		return false;
	}

	@Override
	public boolean checkRedo(boolean saveDefaultSettings) {
		return false;
	}

	@Override
	public boolean checkPaste(boolean saveDefaultSettings) {
		return false;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Expanding a container expands its counterpart in the other tree.
	 */
	@Override
	public void addItem(DocumentField2 currentDoc, TreeViewer treeViewer) {
		setCounterpartExpanded(currentDoc, treeViewer, true);
	}

	@Override
	public void addItem(ObjectField currentObject, TreeViewer treeViewer) {
		setCounterpartExpanded(currentObject, treeViewer, true);
	}

	@Override
	public void addItem(ArrayField currentArray, TreeViewer treeViewer) {
		setCounterpartExpanded(currentArray, treeViewer, true);
	}

	@Override
	public void removeItem(DocumentField2 currentDoc, TreeViewer treeViewer) {
		setCounterpartExpanded(currentDoc, treeViewer, false);
	}

	@Override
	public void removeItem(ObjectField currentObject, TreeViewer treeViewer) {
		setCounterpartExpanded(currentObject, treeViewer, false);
	}

	@Override
	public void removeItem(ArrayField currentArray, TreeViewer treeViewer) {
		setCounterpartExpanded(currentArray, treeViewer, false);
	}

	private void setCounterpartExpanded(DocumentField field, TreeViewer viewer, boolean expanded) {
		// The viewer passed decides which tree is the other one; any viewer but the source's
		// counts as the target.
		if (field == null || field.getCounterpart() == null || SwtUtils.isWidgetDisposedOrNull(sourceView)
				|| SwtUtils.isWidgetDisposedOrNull(targetView)) {
			return;
		}
		TreeViewer other = viewer == sourceView.getTreeView().getViewer() ? targetView.getTreeView().getViewer()
				: sourceView.getTreeView().getViewer();
		// The call is skipped when the other tree is already in that state.
		if (other.getExpandedState(field.getCounterpart()) != expanded) {
			other.setExpandedState(field.getCounterpart(), expanded);
		}
		redrawLines();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onReset() {
	}

	/**
	 * Deletes the document of the focused field from its collection.
	 */
	@Override
	public void onExpand() {
		// onExpand is the delete-document action of this view.
		if (!checkEditable("Delete document")) {
			return;
		}
		DocumentField field = focusedField();
		// Placeholders stand for missing documents and have nothing to delete.
		if (field == null || field.getDocument() == null || isPlaceholder(field.getDocument())) {
			return;
		}
		DocumentField2 document = field.getDocument();
		Endpoint side = activeSide();
		CollectionConfig config = configOf(side);
		if (!MessageDialogs.confirmOkCancel(getShell(), "Delete document",
				"Delete document with _id '" + valueHandler.formatValue(document.getIdValue()) + "' from "
						+ config.getDatabaseName() + "." + config.getCollectionName() + "?")) {
			return;
		}
		LinkedHashSet<DocumentField2> documents = new LinkedHashSet<>();
		documents.add(document);
		showStatus("Deleting document...", false);
		// The delete runs asynchronously; on completion, failed or not, the UI thread ends the
		// operation and reads the page again.
		editor.deleteDocumentsByIds(connectionOf(side), config.getDatabaseName(), config.getCollectionName(), documents,
				new LinkedHashMap<>()).whenComplete((result, error) -> SwtUtils.asyncExecIfAlive(this, () -> {
					finishOperation();
					if (error != null) {
						reportError("Failed to delete document", (Throwable) error);
					}
					refresh();
				}));
	}

	/**
	 * Adds a field to the focused object, or an element to the focused array.
	 */
	@Override
	public void onAddField() {
		if (!checkEditable("Add field")) {
			return;
		}
		DocumentField field = focusedField();
		if (field == null) {
			return;
		}
		// A plain field adds to its parent container.
		if (!(field instanceof ObjectField) && !(field instanceof ArrayField)) {
			field = field.getParent();
		}
		Endpoint side = activeSide();
		CollectionConfig config = configOf(side);
		if (field instanceof ObjectField) {
			String added = DocumentViewBase.addFieldFlow(connectionOf(side), config.getDatabaseName(),
					config.getCollectionName(), this, (ObjectField) field, "", getShell(), editor, valueHandler);
			if (added != null) {
				showStatus("Adding field '" + added + "'", false);
			}
		} else if (field instanceof ArrayField) {
			// An array goes to onAddElement, which runs the checks again.
			onAddElement();
		}
	}

	@Override
	public void onDeselectAll() {
		// In this view, onDeselectAll renames the focused field; documents cannot be renamed.
		if (!checkEditable("Rename field")) {
			return;
		}
		DocumentField field = focusedField();
		if (field == null || field instanceof DocumentField2) {
			return;
		}
		Endpoint side = activeSide();
		CollectionConfig config = configOf(side);
		if (DocumentViewBase.renameFieldFlow(connectionOf(side), config.getDatabaseName(), config.getCollectionName(),
				this, field, "", getShell(), editor, valueHandler)) {
			showStatus("Renaming field '" + field.getPath() + "'", false);
		}
	}

	/**
	 * Removes the focused field; a focused document is deleted.
	 */
	@Override
	public void onRemoveField() {
		DocumentField field = focusedField();
		if (field == null) {
			return;
		}
		// A focused document is deleted through onExpand, which runs its own checks.
		if (field instanceof DocumentField2) {
			onExpand();
			return;
		}
		if (!checkEditable("Remove field")) {
			return;
		}
		Endpoint side = activeSide();
		CollectionConfig config = configOf(side);
		if (DocumentViewBase.removeFieldFlow(connectionOf(side), config.getDatabaseName(), config.getCollectionName(),
				this, field, getShell(), editor)) {
			showStatus("Removing field '" + field.getPath() + "'", false);
		}
	}

	@Override
	public void onRemoveDocument() {
		onExpand();
	}

	@Override
	public void onRename() {
	}

	/**
	 * Edits the value of the focused field.
	 */
	@Override
	public void onFilter() {
		// onFilter edits the value of the focused field; documents are not edited here.
		if (!checkEditable("Edit value")) {
			return;
		}
		DocumentField field = focusedField();
		if (field == null || field instanceof DocumentField2) {
			return;
		}
		Endpoint side = activeSide();
		CollectionConfig config = configOf(side);
		if (DocumentViewBase.editValueFlow(connectionOf(side), config.getDatabaseName(), config.getCollectionName(),
				this, field, "", getShell(), editor, valueHandler)) {
			showStatus("Updating field '" + field.getPath() + "'", false);
		}
	}

	@Override
	public void onRefreshTree() {
	}

	@Override
	public void onEditField() {
		onFilter();
	}

	/**
	 * Adds an element to the focused array.
	 */
	@Override
	public void onAddElement() {
		if (!checkEditable("Add element")) {
			return;
		}
		DocumentField field = focusedField();
		// Walks up to the nearest enclosing array; without one there is nothing to add to.
		while (field != null && !(field instanceof ArrayField)) {
			field = field.getParent();
		}
		if (field == null) {
			return;
		}
		Endpoint side = activeSide();
		CollectionConfig config = configOf(side);
		if (DocumentViewBase.addElementFlow(connectionOf(side), config.getDatabaseName(), config.getCollectionName(),
				this, (ArrayField) field, getShell(), editor, valueHandler)) {
			showStatus("Adding element to '" + field.getPath() + "'", false);
		}
	}

	@Override
	public void onAddFieldDialog() {
		onAddField();
	}

	@Override
	public void onOpen() {
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	// ------------------------------------------------------------------------------------ DocsViewListener

	@Override
	public void asyncExecOnUiThread(Runnable command) {
		SwtUtils.asyncExecIfAlive(this, command);
	}

	/**
	 * A field was written: the page is read and compared again.
	 */
	@Override
	public void refreshField(DocumentField field) {
		// Any write reads the whole page again, so both sides are compared anew.
		refresh();
	}

	@Override
	public void notifyChange(DocumentField root, ChangeKind chgKind) {
		refresh();
	}

	@Override
	public void onFieldRemoved(DocumentField field) {
		refresh();
	}

	@Override
	public void onValueError(DocumentField field, Object val, Throwable err) {
		// The operation ends before the error dialog opens.
		finishOperation();
		reportError("Failed to update field '" + field.getPath() + "'", err);
	}

	@Override
	public void onRenameError(DocumentField field, String pos, Throwable err) {
		finishOperation();
		reportError("Failed to rename field '" + field.getPath() + "'", err);
	}

	@Override
	public void onRefreshDocument(DocumentField2 field) {
		refresh();
	}

	@Override
	public void replaceDocument(DocumentField2 toReplace, DocumentField2 newNode) {
		refresh();
	}

	@Override
	public void showErrorMessage(String title, String message, Throwable err) {
		MessageDialogs.showError(getShell(), title, message, err);
	}

	@Override
	public void showInfoDialog(String title, String message) {
		MessageDialogs.showInformation(getShell(), title, message);
	}

	@Override
	public void onRefreshPrompt(String title, String message, boolean refresh) {
		MessageDialogs.showInformation(getShell(), title, message);
		if (refresh) {
			refresh();
		}
	}

	/**
	 * Hides the progress and enables the controls again.
	 */
	@Override
	public void finishOperation() {
		busy = false;
		activeOperation = null;
		if (!SwtUtils.isWidgetDisposedOrNull(progressBar)) {
			progressBar.setVisible(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(progressToolBar)) {
			progressToolBar.setVisible(false);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(statusLabel)) {
			statusLabel.setText("");
		}
		setControlsEnabled(true);
	}

	@Override
	public void reportError(String message, Throwable err) {
		// An error status also hides the progress and clears busy.
		showStatus(message, true);
		MessageDialogs.showError(getShell(), "Operation error", message, err);
	}

	@Override
	public DocsViewEvent getActiveOperation() {
		return activeOperation;
	}

	@Override
	public void setActiveOperation(DocsViewEvent evt) {
		this.activeOperation = evt;
	}

	@Override
	public void updateProgress(long previous, long current) {
		// With no total yet, the bar stays as it is.
		if (SwtUtils.isWidgetDisposedOrNull(progressBar) || current <= 0) {
			return;
		}
		// Counts beyond the int range are capped: 3,000,000,000 gives a maximum of 2,147,483,647.
		progressBar.setMaximum((int) Math.min(Integer.MAX_VALUE, current));
		progressBar.setSelection((int) Math.min(Integer.MAX_VALUE, previous));
	}

	@Override
	public void log(String msg, String duration, Throwable t) {
		if (t != null) {
			Logger.error(t, msg);
		} else {
			Logger.info(msg);
		}
		if (!SwtUtils.isWidgetDisposedOrNull(statusLabel)) {
			statusLabel.setText(duration == null ? msg : msg + " (" + duration + ")");
		}
	}

	@Override
	public void showMessage(String title, String message) {
		MessageDialogs.showInformation(getShell(), title, message);
	}

	/**
	 * Shows the legend of the colours.
	 */
	void showLegend() {
		new InfoDialog(getShell()).open();
	}

	@Override
	public void dispose() {
		// A running read is stopped before the widgets go, so its result is dropped by the
		// identity check.
		cancelOperation();
		super.dispose();
	}
}
