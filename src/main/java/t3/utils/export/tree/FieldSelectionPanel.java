/*
 * Builds an SWT panel where the user picks which scanned fields to export, with a scan-progress
 * page and a checkbox tree of fields stacked in one StackLayout. startScanWithCallback shows the
 * progress page and runs an asynchronous scan through ScanOptions. Results return on the display
 * thread, go to the subclass through setDocument, and then either restore a preloaded selection or
 * tick every field. Check states live on the ColumnDef nodes under rootNode, are mirrored into the
 * CheckboxTreeViewer by updateCheckbox, and updateCheckState propagates a change down to
 * descendants and back up through ancestors. The toolbar, context menu, key shortcuts and filter
 * box all act on the tree selection and rootNode, while subclasses supply the viewer, tree
 * building, sorting, custom-field editing and the reaction to root changes.
 */
package t3.utils.export.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.sqlexport.schema.FieldSpec;
import app.utils.Platform2;
import app.utils.ScanCallback;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.docsview.tableview.SortOrder;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.QueryExportSource;
import t3.utils.export.source2.ScanOptions;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.BusySpinner;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Abstract base that owns the widgets and shared state; concrete subclasses must implement the
 * abstract hooks, and the ColumnDef tree they expose through rootNode is what every tree operation
 * here reads and mutates.
 */
public abstract class FieldSelectionPanel
{
	/**
	 * Text shown on the progress label while a scan runs.
	 */
	private static final String SCANNING_MESSAGE = "Acme Explorer is scanning the collection...";
	protected static final String LOADING_SELECTED_MESSAGE = "Acme Explorer is loading previously selected fields...";
	private static final String STOPPING_MESSAGE = "Acme Explorer is stopping the scan...";

	/**
	 * Both pages are children of this container, and stackLayout.topControl decides which one is
	 * visible; every page switch must be followed by a layout call to take effect.
	 */
	private Composite stackContainer;
	private StackLayout stackLayout;

	private Composite scanPage;
	private Composite fieldsPage;
    /**
     * Warning bar about a changed source query, hidden by default; setWarningVisible toggles both
     * its visibility and its GridData exclude flag.
     */
    private Composite sourceChangedBar;

	protected CheckboxTreeViewer fieldTree;

	protected ToolItem addFieldItem;
	protected ToolItem removeFieldItem;

	protected ToolItem moveUpItem;
	protected ToolItem moveDownItem;

	protected ToolItem selectAllItem;
	protected ToolItem deselectAllItem;

	/**
	 * True while the filter box holds any text; recomputed on each applyFilter call.
	 */
	protected boolean filtering = false;
	private BusySpinner scanSpinner;
	Button stopScanButton;
	Label scanLabel;
	Combo sortCombo;
	private FilterTextBox filterText;
	/**
	 * Created once per panel with both data-only and schema-only set, and reused for every scan
	 * this panel starts.
	 */
	final ScanOptions scanOptions;
	private ExportSource exportSource;

	// the scanned schema shown in the tree
	DocumentField2 currentDocument = new DocumentField2();
	/**
	 * Set only by a successful scan; stays null until one finishes.
	 */
	protected FieldSpec scannedSqlType;
	protected Consumer onScanFinished;

	private Supplier connectionSupplier;
	private Supplier exportUnitSupplier;
	protected Consumer onSelectionChanged;
	private Runnable changeMethodAction;

	/**
	 * Root of the ColumnDef tree; its children are the top-level fields. It may still be null
	 * before a tree exists, which applyFilter checks for.
	 */
	protected ColumnDef rootNode;
	protected TreeItem selectedTreeItem;

	protected List pendingNodes;
	protected boolean scanRequested;

	/**
	 * All widgets are created during construction, so parent must be a live composite; the
	 * callbacks are stored first and are only invoked later from scans and listeners.
	 */
	public FieldSelectionPanel(final Composite parent, final ExportSource exportSource, final Supplier connectionSupplier,
										final Consumer onScanFinished, final Consumer onSelectionChanged,
										final Supplier exportUnitSupplier, final Runnable changeMethodAction)
	{
		this.pendingNodes = new ArrayList();
		this.scanRequested = false;
		this.scanOptions = new ScanOptions().setDataOnly(true).setSchemaOnly(true);
		this.exportSource = exportSource;
		this.connectionSupplier = connectionSupplier;
		this.onScanFinished = onScanFinished;
		this.onSelectionChanged = onSelectionChanged;
		this.exportUnitSupplier = exportUnitSupplier;
		this.changeMethodAction = changeMethodAction;

		buildUi(parent);
	}

	/**
	 * The scan page is built before the fields page, and both share the stack container as parent.
	 */
	private void buildUi(final Composite parent) {
		this.stackContainer = new Composite(parent, 0);
		this.stackLayout = new StackLayout();
		this.stackContainer.setLayout(this.stackLayout);
		this.stackContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());
		this.buildScanPage(this.stackContainer);
		this.buildFieldsPage(this.stackContainer);
		// The panel opens on the field tree, not on the progress page.
		this.stackLayout.topControl = this.fieldsPage;
		this.stackContainer.layout();
	}

	/**
	 * Lays out, top to bottom, a bold title, the toolbar, a panel with the filter box above the
	 * tree, and the hidden source-changed warning bar.
	 */
	private void buildFieldsPage(final Composite parent) {
		this.fieldsPage = new Composite(parent, 0);
		this.fieldsPage.setLayout(GridLayoutBuilder.create().spacing(-1, 2).marginSize(0, 0).build());
		this.fieldsPage.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
		final Label label = new Label(this.fieldsPage, 0);
		label.setText("Select fields");
		label.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(16384, 16777216).build());
		label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
		this.buildToolbar(this.fieldsPage);
		final Composite treePanel = new Composite(this.fieldsPage, 0);
		treePanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		treePanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
		this.filterText = new FilterTextBox(treePanel, "Click here to filter fields", 640);
		this.filterText.setToolTipText("Filter fields by name.");
		this.filterText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// Every change to the filter text reruns applyFilter over the whole tree.
		this.filterText.addChangeListener((FilterChangeListener) this::applyFilter);
		this.fieldTree = this.createTreeViewer(treePanel);
		// The context menu, the shortcut table and TreeKeyAdapter are all attached to the same
		// tree control, so one key press can reach more than one of them.
		this.fieldTree.getTree().setMenu(this.createContextMenu(treePanel));
		this.bindKeys(this.fieldTree);
		this.fieldTree.getTree().addKeyListener(new TreeKeyAdapter(this));
		// The click-to-deselect listener and the initial toolbar refresh are installed only on
		// Linux and Windows.
		if (Platform2.isLinux() || Platform2.isWindows()) {
			// clicking on empty space below the items clears the selection
			this.fieldTree.getTree().addListener(3, event -> {
				if (this.fieldTree.getTree().getItem(new Point(event.x, event.y)) == null) {
					this.fieldTree.getTree().deselectAll();
					this.refreshToolbar();
				}
			});
			// Sets the initial enablement of the toolbar items from the current, empty selection.
			this.refreshToolbar();
		}
		this.filterText.addKeyListener(new FilterKeyListener(this));
		this.sourceChangedBar = new Composite(this.fieldsPage, 2048);
		this.sourceChangedBar.setLayout(GridLayoutBuilder.create().columns(2).build());
		final GridData sourceChangedGridData = LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build();
		this.sourceChangedBar.setLayoutData(sourceChangedGridData);
		new Label(this.sourceChangedBar, 0).setImage(IconRegistry2.getIcon(GuiIcon.Warning));
		final Label sourceChangedLabel = new Label(this.sourceChangedBar, 0);
		sourceChangedLabel.setText("The source query has changed. Please rescan to see an up to date list of fields.");
		this.sourceChangedBar.setVisible(false);
		// Excluding the hidden bar from layout keeps it from reserving empty space at the bottom
		// of the page.
		sourceChangedGridData.exclude = true;
		this.fieldsPage.pack();
		this.fieldsPage.layout();
	}

	/**
	 * Builds the tree's popup menu; its items call the same listener classes as the toolbar and
	 * key shortcuts, and MenuShowListener is handed all six items when the menu shows.
	 */
	private Menu createContextMenu(final Composite parent)
	{
		final Menu menu = new Menu(parent.getShell(), 8);
		// The menu belongs to the shell rather than to parent, so it is disposed explicitly when
		// parent goes away.
		parent.addDisposeListener(event -> menu.dispose());
		final ActionMenuItem addCustomField = new ActionMenuItem(menu, 0);
		addCustomField.setText("Add custom field");
		addCustomField.setAccelerator(SWT.MOD1 | SWT.MOD2 | 0x46);
		addCustomField.addSelectionListener(new AddFieldListener(this));
		final ActionMenuItem deleteCustomField = new ActionMenuItem(menu, 0);
		deleteCustomField.setText("Remove custom field");
		deleteCustomField.setAccelerator(127);
		deleteCustomField.addSelectionListener(new RemoveFieldListener(this));
		new MenuItem(menu, 2);
		final ActionMenuItem moveUp = new ActionMenuItem(menu, 0);
		moveUp.setText("Move up");
		moveUp.setAccelerator(SWT.MOD1 | 0x1000001);
		moveUp.addSelectionListener(new MoveUpListener(this));
		final ActionMenuItem moveDown = new ActionMenuItem(menu, 0);
		moveDown.setText("Move down");
		moveDown.setAccelerator(SWT.MOD1 | 0x1000002);
		moveDown.addSelectionListener(new MoveDownListener(this));
		new MenuItem(menu, 2);
		final ActionMenuItem selectAll = new ActionMenuItem(menu, 0);
		selectAll.setText("Tick selected fields");
		selectAll.addSelectionListener(new TickSelectedListener(this));
		ShortcutBinder.setMenuAccelerator(selectAll, ShortcutAction2.EXPORT_TICK_FIELDS);
		final ActionMenuItem deselectAll = new ActionMenuItem(menu, 0);
		deselectAll.setText("Untick selected fields");
		deselectAll.addSelectionListener(new UntickSelectedListener(this));
		ShortcutBinder.setMenuAccelerator(deselectAll, ShortcutAction2.EXPORT_UNTICK_FIELDS);
		menu.addMenuListener(new MenuShowListener(this, addCustomField, deleteCustomField, moveUp, moveDown, selectAll, deselectAll));
		return menu;
	}

	final IStructuredSelection getTreeSelection()
	{
		return this.fieldTree.getStructuredSelection();
	}

	/**
	 * Creates a three-column row holding the tool bar, a right-aligned "Sort by:" label and the
	 * sort combo.
	 */
	private void buildToolbar(final Composite parent)
	{
		final Composite toolbarComposite = new Composite(parent, 0);
		toolbarComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).equalWidthColumns(false).build());
		toolbarComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, false).build());
		final ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarComposite);
		toolbar.setLayoutData(LayoutDataBuilder.createDefault().build());
		(this.addFieldItem = new ToolItem(toolbar, 8)).setText("Add custom field");
		this.addFieldItem.addSelectionListener(new AddButtonListener(this));
		this.addFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
		(this.removeFieldItem = new ToolItem(toolbar, 8)).setText("Remove custom field");
		this.removeFieldItem.addSelectionListener(new RemoveButtonListener(this));
		this.removeFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldRemove));
		// Remove and both move items start disabled; updateToolbarState enables them once a
		// selection exists.
		this.removeFieldItem.setEnabled(false);
		SwtUtils.getToolBarSections(toolbar);
		(this.moveUpItem = new ToolItem(toolbar, 8)).addSelectionListener(new MoveUpButtonListener(this));
		this.moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
		this.moveUpItem.setEnabled(false);
		(this.moveDownItem = new ToolItem(toolbar, 8)).addSelectionListener(new MoveDownListener(this));
		this.moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
		this.moveDownItem.setEnabled(false);
		SwtUtils.getToolBarSections(toolbar);
		(this.selectAllItem = new ToolItem(toolbar, 8)).setText("Select all");
		this.selectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.SelectAll));
		this.selectAllItem.addSelectionListener(new SelectAllListener(this));
		(this.deselectAllItem = new ToolItem(toolbar, 8)).setText("Deselect all");
		this.deselectAllItem.setImage(IconRegistry2.getIcon(GuiIcon.DeselectAll));
		this.deselectAllItem.addSelectionListener(new DeselectAllListener(this));
		final Label sortLabel = new Label(toolbarComposite, 0);
		sortLabel.setText("Sort by:");
		sortLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(131072, 16777216).build());
		this.sortCombo = (Combo) WidgetFactory2.comboFactory.createWidget(toolbarComposite);
		// The combo entries are SortOrder names in declaration order, and sortBy finds its entry
		// by that same name, so the two must stay equal.
		for (final SortOrder order : SortOrder.values()) {
			this.sortCombo.add(order.name());
		}
		this.sortCombo.addSelectionListener(new SortModeSelectionListener(this));
	}

	/**
	 * Subclasses create the viewer inside parent; the returned viewer becomes fieldTree, which the
	 * menu, key bindings and mouse listener are then attached to.
	 */
	protected abstract CheckboxTreeViewer createTreeViewer(final Composite parent);

	/**
	 * Stacks the spinner, the status label and the "Stop scan" button vertically on the progress
	 * page.
	 */
	private void buildScanPage(final Composite parent)
	{
		this.scanPage = new Composite(parent, 0);
		this.scanPage.setLayout(GridLayoutBuilder.create().spacing(20, 20).marginSize(0, 0).build());
		this.scanPage.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());
		final Composite spinnerPage = new Composite(this.scanPage, 0);
		spinnerPage.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		spinnerPage.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(16777216, 1024).build());
		this.scanSpinner = SpinnerFactory.createLoadingButton(spinnerPage, 0, SpinnerSize.Spinner32x32);
		spinnerPage.layout();
		this.scanLabel = new Label(this.scanPage, 0);
		this.scanLabel.setText("Acme Explorer is scanning the collection...");
		this.scanLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(16777216, 128).build());
		(this.stopScanButton = new Button(this.scanPage, 8)).setText("Stop scan");
		this.stopScanButton.addSelectionListener(new StopScanListener(this));
		this.stopScanButton.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(16777216, 128).build());
	}

	/**
	 * Same as startScanWithCallback with no completion callback.
	 */
	public void startScan(final ScanSettings scanSettings, final ColumnDef preloadedRoot)
	{
		this.startScanWithCallback(scanSettings, preloadedRoot, null);
	}

	/**
	 * Variant of {@link #startScan(ScanSettings, ColumnDef)} that invokes
	 * <code>onFinished</code> with <code>true</code> before a successful scan
	 * result is applied and with <code>false</code> once it has been applied.
	 * It is not invoked when the scan fails or the source cannot be scanned.
	 *
	 * @param onFinished callback invoked on the SWT UI thread.
	 */
	public void startScanWithCallback(final ScanSettings scanSettings, final ColumnDef preloadedRoot, final java.util.function.Consumer onFinished)
	{
		// A new scan makes any earlier source-changed warning obsolete.
		this.setWarningVisible(false);
		this.stackLayout.topControl = this.scanPage;
		this.scanSpinner.startAnimation();
		this.scanPage.requestLayout();
		// Only query sources can be scanned. Any other source switches back to the fields page
		// with the spinner stopped, and onFinished is never called.
		if (!(this.exportSource instanceof QueryExportSource)) {
			this.stackLayout.topControl = this.fieldsPage;
			this.scanSpinner.stop();
			this.stackContainer.layout();
			return;
		}
		// Resets the label text at the start of every scan.
		this.scanLabel.setText("Acme Explorer is scanning the collection...");
		this.scanLabel.requestLayout();
		// Runs on the display thread: returns to the field tree, clears it with an empty document,
		// and shows an error notice. The notice gets a "Change scan method" action only when
		// changeMethodAction is non-null, and its title carries the export unit, for example
		// "Export unit #3 - scan failed" when the supplier returns 3.
		final Consumer onError = error -> SwtUtils.asyncExecOnDisplay(() -> {
			// The async task can run after the panel was closed, so a disposed container ends it
			// without touching widgets.
			if (this.stackContainer.isDisposed()) {
				return;
			}
			else {
				this.stackLayout.topControl = this.fieldsPage;
				this.stopScanButton.setEnabled(true);

				this.setDocument(new DocumentField2());
				this.scanSpinner.stop();
				this.stackContainer.layout();
				final String msgTitle = "Export unit #" + this.exportUnitSupplier.get() + " - scan failed";
				final String msgBody = ((Throwable)error).getMessage();
				if (this.changeMethodAction != null) {
					NoticeManager.instance.show(new NoticeConfig(NoticeType.ERROR, msgTitle, msgBody, "Change scan method", this.changeMethodAction));
				}
				else {
					NoticeManager.instance.show(new NoticeConfig(NoticeType.ERROR, msgTitle, msgBody));
				}
				return;
			}
		});
		// Runs on the display thread in a fixed order: onFinished(true), page switch, document
		// applied, checks restored or all ticked, SQL type stored and reported, spinner stopped,
		// success notice shown, then onFinished(false).
		final ScanCallback onScanned = (doc, sqlType, nUnits) -> SwtUtils.asyncExecOnDisplay(() -> {
			if (this.stackContainer.isDisposed()) {
				return;
			}
			else {
				if (onFinished != null) {
					onFinished.accept(true);
				}
				this.stackLayout.topControl = this.fieldsPage;
				this.stopScanButton.setEnabled(true);

				// currentDocument is replaced only on success; the error path leaves it as it was.
				this.currentDocument = (DocumentField2) doc;
				this.setDocument((DocumentField2) doc);
				// mergeFrom and the later leaf count are called on rootNode, so rootNode must be
				// non-null once setDocument has run.
				if (preloadedRoot != null) {
					this.rootNode.mergeFrom(preloadedRoot);
					this.onRootChanged(this.rootNode);
				}
				else {
					// With no earlier selection every field starts ticked; setAllChecked also
					// passes rootNode to onSelectionChanged.
					this.setAllChecked(true);
				}
				this.setScannedSqlType((FieldSpec) sqlType);
				if (this.onScanFinished != null) {
					this.onScanFinished.accept(sqlType);
				}
				this.scanSpinner.stop();
				this.stackContainer.layout();
				final String msgTitle2 = "Export unit #" + this.exportUnitSupplier.get() + " - scan finished";
				final String msgBody2 = "Your selected scan method detected " + this.rootNode.getLeafEntries().size() + " fields. Missing fields can be found by changing the scan method, or added through the toolbar.";
				if (this.changeMethodAction != null) {
					NoticeManager.instance.show(new NoticeConfig(NoticeType.SUCCESS, msgTitle2, msgBody2, "Change scan method", this.changeMethodAction));
				}
				else {
					NoticeManager.instance.show(new NoticeConfig(NoticeType.SUCCESS, msgTitle2, msgBody2));
				}
				if (onFinished != null) {
					onFinished.accept(false);
				}
				return;
			}
		});
		// The connection is taken from the supplier when the scan starts; the call returns at
		// once, and the result arrives only through onScanned or onError.
		this.scanOptions.exportAsync(((QueryExportSource)this.exportSource).create((Connection3)this.connectionSupplier.get(), scanSettings), onScanned, onError);
	}

	/**
	 * Writes one node's model state into the viewer without changing the model; a partial state is
	 * drawn as a checked box that is also grayed.
	 */
	protected void updateCheckbox(final ColumnDef item)
	{
		switch (item.getCheckState()) {
			case CHECKED: {
				this.fieldTree.setChecked(item, true);
				this.fieldTree.setGrayed(item, false);
				break;
			}
			// PARTIALLY_CHECKED uses checked plus grayed, because the viewer has no third checkbox
			// value of its own.
			case PARTIALLY_CHECKED: {
				this.fieldTree.setChecked(item, true);
				this.fieldTree.setGrayed(item, true);
				break;
			}
			case UNCHECKED: {
				this.fieldTree.setChecked(item, false);
				this.fieldTree.setGrayed(item, false);
				break;
			}
		}
	}

	/**
	 * Flipping exclude together with visibility and then relaying out makes the bar appear or
	 * vanish without leaving a gap.
	 */
	public void setWarningVisible(final boolean visible) {
		this.sourceChangedBar.setVisible(visible);
		((GridData)this.sourceChangedBar.getLayoutData()).exclude = !visible;
		this.fieldsPage.layout();
	}

	/**
	 * Propagates a node's new state through the tree. The caller must already have set the node's
	 * own model state, since ancestors are recounted from their children's states. The node must
	 * also have a parent, because the upward walk starts from item.getParent().
	 */
	protected void updateCheckState(final ColumnDef item, final CheckState state)
	{
		// Only CHECKED counts as checked here; PARTIALLY_CHECKED and UNCHECKED both uncheck the
		// viewer subtree.
		final boolean checked = state.equals(CheckState.CHECKED);
		this.fieldTree.setSubtreeChecked(item, checked);
		if (state == CheckState.CHECKED) {
			this.fieldTree.setChecked(item, true);
			this.fieldTree.setGrayed(item, false);
		}
		// push the new state down to all descendants
		final Stack stack = new Stack();
		// The node itself is only the starting point; the loop assigns state to its descendants,
		// not to it.
		stack.add(item);
		while (!stack.isEmpty()) {
			final ColumnDef current = (ColumnDef)stack.pop();
			final List<ColumnDef> children = current.getChildren();
			for (final ColumnDef child : children) {
				stack.add(child);
				child.setCheckState(state);
				this.updateCheckbox(child);
			}
		}
		// recompute the state of every ancestor from its children
		stack.push(item.getParent());
		while (!stack.isEmpty()) {
			final ColumnDef col = (ColumnDef)stack.pop();
			int checkedChildren = 0;
			int partialChildren = 0;
			for (final ColumnDef child2 : col.getChildren()) {
				final CheckState childState = child2.getCheckState();
				if (childState == CheckState.CHECKED) {
					++checkedChildren;
				}
				else {
					if (childState != CheckState.PARTIALLY_CHECKED) {
						continue;
					}
					++partialChildren;
				}
			}
			// Example: children CHECKED, UNCHECKED and PARTIALLY_CHECKED give checked=1 and
			// partial=1, so the parent becomes PARTIALLY_CHECKED; it becomes CHECKED only when all
			// three are CHECKED, and UNCHECKED when none is checked or partial.
			if (checkedChildren + partialChildren == 0) {
				col.setCheckState(CheckState.UNCHECKED);
			}
			else if (checkedChildren == col.getChildren().size() && partialChildren == 0) {
				col.setCheckState(CheckState.CHECKED);
			}
			else {
				col.setCheckState(CheckState.PARTIALLY_CHECKED);
			}
			// The walk climbs until a node without a parent, so the root's state is recomputed as
			// well.
			if (col.getParent() != null) {
				stack.push(col.getParent());
			}
			this.updateCheckbox(col);
		}
        this.fieldTree.getTree().redraw();
	}

	/**
	 * Registers tree shortcuts that mirror the menu actions (add field, tick, untick, remove) plus
	 * select-all and jump-to-filter, and routes tree key presses through ShortcutKeyAdapter.
	 */
	private void bindKeys(final CheckboxTreeViewer tree) {
		final ShortcutTable map = new ShortcutTable();
		map.forKeyCombination(SWT.MOD1 | SWT.MOD2, 102).run(() -> this.addCustomField());
		map.forKeyCombination(SWT.MOD1, 116).run(() -> this.checkSelected(true));
		map.forKeyCombination(SWT.MOD1, 117).run(() -> this.checkSelected(false));
		// Selects only the direct children of rootNode; nested fields are not added to the
		// selection.
		map.forKeyCombination(SWT.MOD1, 97).run(() -> tree.setSelection(new StructuredSelection(this.rootNode.getChildren())));
		map.forKey(127).run(() -> this.removeCustomField());
		// Moves focus to the filter box, or does nothing once that box is disposed.
		map.forKeyCombination(SWT.MOD1, 102).run(() -> {
			if (!SwtUtils.isWidgetDisposedOrNull(this.filterText)) {
				this.filterText.setFocus();
			}
			return;
		});
		tree.getTree().addKeyListener(new ShortcutKeyAdapter(this, map));
	}

	/**
	 * Returns true only when the filter held text, after clearing it, refreshing the tree and
	 * refocusing it; with an empty or disposed filter box it changes nothing and returns false.
	 */
	public boolean clearFilterIfActive() {
		if (!SwtUtils.isWidgetDisposedOrNull(this.filterText) && this.filterText.getOptionalText().isPresent()) {
			this.filterText.clearValue();
			this.fieldTree.refresh();
			this.fieldTree.getTree().setFocus();
			return true;
		}
		return false;
	}

	/**
	 * Marks every node whose field name contains the filter text, plus all ancestors of each
	 * match, then refreshes the viewer and reapplies all checkboxes. Matching is a case-sensitive
	 * substring test: "id" matches "user_id" but not "ID".
	 */
	private void applyFilter() {
		this.filtering = !this.filterText.getTextControl().getText().isEmpty();
		final String text = this.filterText.getTextControl().getText();
		final Stack stack = new Stack();
		// The filtering flag is updated even when there is no tree yet; with no root the method
		// stops here.
		if (this.rootNode == null) {
			return;
		}
		stack.addAll(this.rootNode.getChildren());
		final List matchedList = new ArrayList();
		while (!stack.empty()) {
			final ColumnDef current = (ColumnDef)stack.pop();
			current.setMarked(false);
			if (current.hasChildren()) {
				stack.addAll(current.getChildren());
			}
			// Marks are cleared for every node on the way down, so an empty filter text leaves no
			// node marked.
			if (this.filtering && current.getFieldName().contains(text)) {
				matchedList.add(current);
			}
		}
		if (this.filtering) {
			// a match keeps all of its ancestors visible
			for (final ColumnDef child : (List<ColumnDef>) matchedList) {
				child.setMarked(true);
				ColumnDef currentParent;
				for (currentParent = child.getParent(); currentParent != null; currentParent = currentParent.getParent()) {
					currentParent.setMarked(true);
				}
			}
		}
		// After the refresh, each node's model state is pushed into the viewer again so ticks and
		// gray boxes match the model.
		final List nodes = this.rootNode.getAllDescendants();
		this.fieldTree.refresh();
		for (final ColumnDef node : (List<ColumnDef>) nodes) {
			this.updateCheckbox(node);
		}
		// Expanding everything makes deeply nested matches visible.
		this.fieldTree.expandAll();
		this.fieldTree.getTree().redraw();
	}

	protected void setScannedSqlType(final FieldSpec type) {
		this.scannedSqlType = type;
	}

	public FieldSpec getScannedSqlType() {
		return this.scannedSqlType;
	}

	/**
	 * Applies the state to each selected node in selection order and propagates it. If both a
	 * parent and one of its children are selected, whichever comes later in the selection decides
	 * that child's final state.
	 */
	protected void checkSelected(final boolean check) {
		for (final Iterator iterator = this.getTreeSelection().iterator(); iterator.hasNext();) {
			final ColumnDef col = (ColumnDef)iterator.next();
			col.setCheckState(check ? CheckState.CHECKED : CheckState.UNCHECKED);
			this.updateCheckState(col, col.getCheckState());
		}
	}

	protected abstract void addCustomField();

	protected abstract void removeCustomField();

	/**
	 * Returns the parent shared by every selected node. It returns null for an empty selection,
	 * for nodes without a parent, or, after an information dialog, when selected nodes have
	 * different parents. Example: a.x and a.y give a; a.x and b.y give null.
	 */
	private ColumnDef commonParentOf(final IStructuredSelection selection)
	{
		if (selection.isEmpty()) {
			return null;
		}
		ColumnDef commonParent = null;
		for (final Iterator iterator = selection.iterator(); iterator.hasNext();) {
			final ColumnDef col = (ColumnDef)iterator.next();
			final ColumnDef parent = col.getParent();
			// A parentless node sets the result to null, so any selection containing one yields
			// null.
			if (parent == null) {
				if (commonParent != null) {
					MessageDialogs.showInformation(this.addFieldItem.getParent().getShell(), "", "FIXME: can't move siblings, needs proper handling");
					return null;
				}
			}
			else if (!parent.equals(commonParent) && commonParent != null) {
				MessageDialogs.showInformation(this.addFieldItem.getParent().getShell(), "", "FIXME: can't move siblings, needs proper handling");
				return null;
			}
			// Carries the first parent forward so each later node is compared with it.
			commonParent = parent;
		}
		return commonParent;
	}

	/**
	 * Shifts every selected sibling up one slot in its parent's child list, which is changed in
	 * place, and then notifies the subclass through onRootChanged.
	 */
	protected void moveSelectedUp()
	{
		final IStructuredSelection selection = this.fieldTree.getStructuredSelection();
		if (selection.isEmpty()) {
			return;
		}
		final ColumnDef first = (ColumnDef)selection.getFirstElement();
		final ColumnDef parent = this.commonParentOf(selection);
		if (parent == null) {
			return;
		}
		final List children = parent.getChildren();
		// Moving is allowed only when the first selected node is not already at the top.
		if (children.indexOf(first) > 0) {
			// Example: children [a,b,c,d] with b and c selected; b swaps with a giving [b,a,c,d],
			// then c swaps with a giving [b,c,a,d].
			for (final ColumnDef curr : (List<ColumnDef>) selection.toList()) {
				final int index = children.indexOf(curr);
				Collections.swap(children, index, index - 1);
			}
			this.refreshToolbar();
			this.onRootChanged(this.rootNode);
		}
	}

	/**
	 * Mirror of moveSelectedUp: shifts each selected sibling down one slot, allowed only when the
	 * last selected node is not already at the end.
	 */
	protected void moveSelectedDown() {
		final IStructuredSelection selection = this.fieldTree.getStructuredSelection();
		if (selection.isEmpty()) {
			return;
		}
		final ColumnDef first = (ColumnDef)selection.getFirstElement();
		final ColumnDef parent = this.commonParentOf(selection);
		if (parent == null) {
			return;
		}
		final List children = parent.getChildren();
		if (children.indexOf(selection.toList().get(selection.size() - 1)) < children.size() - 1) {
			// walk the selection backwards so moved items don't overtake each other
			final ListIterator li = selection.toList().listIterator(selection.size());
			// Example: [a,b,c,d] with b and c selected; c swaps with d giving [a,b,d,c], then b
			// swaps with d giving [a,d,b,c].
			while (li.hasPrevious()) {
				final int index = children.indexOf(li.previous());
				Collections.swap(children, index, index + 1);
			}
			this.refreshToolbar();
			this.onRootChanged(this.rootNode);
		}
	}

	/**
	 * Breadth-first search, by identity, for node within fields and their descendants; it returns
	 * node's children, or the original fields list when node is not found.
	 */
	private List findChildrenOf(final DocumentField node, final List fields) {
		List res = fields;
		// pop takes from the head while addAll appends to the tail, which gives level-by-level
		// order.
		final Deque dq = new ArrayDeque(res);
		while (!dq.isEmpty()) {
			final DocumentField head = (DocumentField)dq.pop();
			if (head == node) {
				res = head.getChildren();
				break;
			}
			if (!head.hasChildren()) {
				continue;
			}
			dq.addAll(head.getChildren());
		}
		return res;
	}

	/**
	 * Derives toolbar enablement from the position of the first selected node among its siblings,
	 * treating the selection as one contiguous run.
	 */
	protected void updateToolbarState() {
		final IStructuredSelection selection = this.fieldTree.getStructuredSelection();
		if (selection.isEmpty()) {
			this.removeFieldItem.setEnabled(false);
			this.addFieldItem.setEnabled(true);
			this.moveUpItem.setEnabled(false);
			this.moveDownItem.setEnabled(false);
		}
		else {
			final ColumnDef first = (ColumnDef)selection.getFirstElement();
			// The first selected node must have a parent, so top-level nodes need rootNode as
			// their parent here.
			final List children = first.getParent().getChildren();
			final int firstSelectedIndex = children.indexOf(first);
			this.moveUpItem.setEnabled(firstSelectedIndex > 0);
			// Example: 5 siblings, first selected at index 2, 2 selected: 2+2=4 < 5, so moving
			// down is enabled; with 3 selected, 5 < 5 is false.
			this.moveDownItem.setEnabled(firstSelectedIndex + selection.size() < children.size());
			// Adding a custom field is offered with no selection or exactly one selected node;
			// remove depends only on whether the first selected node is custom.
			this.addFieldItem.setEnabled(selection.size() <= 1);
			this.removeFieldItem.setEnabled(first.isCustom());
		}
	}

	/**
	 * Recomputes toolbar enablement and repaints the tree; selection changes and moves both call
	 * this.
	 */
	protected void refreshToolbar() {
		this.updateToolbarState();
        this.fieldTree.getTree().redraw();
	}

	/**
	 * Sets every descendant of rootNode to the same state in both model and viewer, clears all
	 * gray marks, and then reports rootNode to onSelectionChanged, which must therefore be
	 * non-null.
	 */
	protected void setAllChecked(final boolean checked) {
		final CheckState state = checked ? CheckState.CHECKED : CheckState.UNCHECKED;
		this.fieldTree.refresh();
		for (final ColumnDef item : this.rootNode.getAllDescendants()) {
			item.setCheckState(state);
			this.fieldTree.setChecked(item, checked);
			this.fieldTree.setGrayed(item, false);
		}
        this.fieldTree.getTree().redraw();
		this.onSelectionChanged.accept(this.rootNode);
	}

	/**
	 * True only when every selected node is custom; an empty selection also returns true.
	 */
	protected boolean allSelectedEnabled()
	{
		boolean enable = true;
		for (final Iterator iterator = this.getTreeSelection().iterator(); iterator.hasNext();) {
			final ColumnDef col = (ColumnDef)iterator.next();
			if (!col.isCustom()) {
				enable = false;
				break;
			}
		}
		return enable;
	}

    /**
     * Lets the subclass reorder the tree, then shows the matching entry in the combo, found by the
     * SortOrder name.
     */
    protected void sortBy(final SortOrder sort) {
        this.applySortColumn(sort);
        this.sortCombo.select(this.sortCombo.indexOf(sort.name()));
    }

    protected abstract void applySortColumn(SortOrder p0);

    /**
     * Affects only later scans; whether a scan can run at all depends on this source's type.
     */
    public void setExportSource(final ExportSource src) {
        this.exportSource = src;
    }

    /**
     * Receives either the scanned document or, after a failed scan, a new empty one.
     */
    protected abstract void setDocument(DocumentField2 p0);

	/**
	 * Called whenever the root's content has changed, e.g. after a scan
	 * completed with a preloaded root or after fields were reordered.
	 */
	protected abstract void onRootChanged(ColumnDef newRoot);

	/**
	 * Passes <code>root</code> on to {@link #onRootChanged(ColumnDef)}.
	 */
	public void setRootNode(final ColumnDef root) {
		this.onRootChanged(root);
	}
}
