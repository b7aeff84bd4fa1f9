/*
 * Shows one collection's indexes in a five-column tree and lets the user add, edit, drop, hide,
 * view, copy and paste them. Construction builds the info bar, the toolbar and the tree, starts a
 * background schema scan whose result feeds the index dialogs, and registers with IndexNotifier. A
 * second constructor rebuilds the tab from a saved IndexManagerState and completes its setup only
 * after withConnection hands back a connection. Dialog results, drops and hide toggles each start
 * a pair of tasks through TaskRunner. Those tasks lead back into finishIndexBuild,
 * onIndexCreationError or refreshIndexes. The selectedIndex field is set by tree clicks and
 * refreshes, and it drives updateButtons and every single-index action; captureState saves it with
 * the names of expanded nodes so the restored tab can reselect and re-expand them.
 */
package app.eldanex.gui.index;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.eldanex.gui.index.model.IndexAction;
import app.eldanex.gui.index.model.IndexInfo;
import app.eldanex.gui.index.model.IndexTreeContentProvider;
import app.eldanex.gui.index.model.PendingIndexAction;
import app.eldanex.gui.index.dialog.IndexDialogModel;
import app.eldanex.gui.index.util.ClusteredIndexes;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ConversionException;
import app.utils.DbObjectType;
import app.utils.ExportPageSupport;
import app.utils.MongoUtils;
import app.utils.Platform2;
import app.utils.TabCloseUtils;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.ActionMenuItem;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.task.TaskRunner;
import t3.utils.treeview.CollectionNode3;
import t3.utils.uuid.DocumentConverter;
import t3.utils.scan.docs.SchemaScannerMongoDB;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabContainer;

public final class IndexManagerTab extends AbstractTab implements ExportPageSupport, SchemaScanListener, ColorProvider {
	
	/**
	 * Static, so one field is shared by every open tab; showContextMenu disposes the previous menu
	 * before building a new one, which keeps at most one of these popup menus alive.
	 */
	private static Menu contextMenu;
	/**
	 * Added as an extra child of the scanned schema root in schemaScanDone, so the index dialogs
	 * can offer it next to the fields found in the sample.
	 */
	public static final String ALL_FIELDS_KEY = "$** (all fields)";
	/**
	 * Passed to the schema scanner as its last argument on every scan started by scanSchema.
	 */
	public static final int SAMPLE_SIZE = 100;
	final AppWindow appWindow = AppWindow.getInstance();
	final TabContainer parentTab;
	/**
	 * Null while a restored tab waits for its connection; refreshIndexes, onAppEvent and
	 * updateHiddenIndexSupport test for null before using it.
	 */
	Connection3 connection;
	
	final String database;
	final String collection;
	/**
	 * The index name the tab was opened for; getColor uses it for the tab color and captureState
	 * saves it as the fallback selection.
	 */
	private final String originalIndexName;
	
	/**
	 * Set by selectFromEvent and refreshIndexes and read by every action that works on one index;
	 * nothing here clears it when the tree selection becomes empty.
	 */
	IndexInfo selectedIndex;
	private final DatabaseInfoBar infoBar;
	
	/**
	 * True only when the connection's effective server version is 4.4 or later; updateButtons
	 * enables the hide items only when this is true.
	 */
	boolean hiddenIndexSupported;
	
	private ToolItem refreshItem;
	private ToolItem addItem;
	private ToolItem dropItem;
	private ToolItem editItem;
	private ToolItem detailsItem;
	private ToolItem hideItem;
	private ToolItem hideHelpItem;
	/**
	 * copyItem and pasteItem are created only when the COPY_INDEX feature is allowed, so both can
	 * be null; the code that touches them checks with isWidgetDisposedOrNull first.
	 */
	ToolItem copyItem;
	ToolItem pasteItem;
	
	/**
	 * Replaced by the scanned root in schemaScanDone; until then the dialogs receive this empty
	 * field.
	 */
	private DocumentField2 schema = new DocumentField2();
	/** Add was asked for while the schema scan ran. */
	private boolean addAfterScan;
	/**
	 * This tab is passed as the scan listener, so results come back through schemaScanDone.
	 */
	private final SchemaScanner schemaScanner = new SchemaScannerMongoDB();
	
	/**
	 * Cancelled in finishIndexBuild, when non-null, once the built index is found on the server.
	 */
	Timer timer;
	Tree tree;
	TreeViewer treeViewer;
	private final TreeColumnLayout columnLayout = new TreeColumnLayout();
	/**
	 * Holds index names rather than IndexInfo objects, because setInput in refreshIndexes replaces
	 * every element and only the name carries over.
	 */
	private List expandedElements = new ArrayList<>();
	
	/**
	 * Kept in a field so dispose can remove the very same listener instance that the constructor
	 * registered.
	 */
	private final Consumer eventHandler = (Consumer<IndexEvent>) this::onAppEvent;
	final IndexManager indexService = new IndexManager();
	
	IndexStatusPanel statusPanel;
	
	private boolean isTimeSeries = false;
	/**
	 * Marks a tab built from saved state; restoreConnection acts only while this is true and the
	 * connection is still null.
	 */
	private boolean restoring = false;
	/**
	 * The saved values wait here until restoreState applies them to the tree.
	 */
	private List savedExpandedElements = new ArrayList<>();
	private String savedSelectedIndex;
	private static final String TAB_NAME = "IndexManagerTab";
	
	public static IndexManagerTab create (Composite parentComposite, Connection3 connection, String database,
			String collection, String indexName) {
        IndexManagerTab indexManagerTab = new IndexManagerTab(parentComposite, connection, database, collection, indexName);
        // Activates the tab before the first refresh, so the tree fills and a row named indexName,
        // if one exists, ends up selected.
        indexManagerTab.activate();
        indexManagerTab.refreshIndexes(indexName);
        return indexManagerTab;    
    }
	
	public IndexManagerTab(IndexManagerState state, KeyValues params) {
		// Passes a null connection, so the main constructor skips the time-series check and starts
		// with hidden-index support off; both are set again below or in restoreState.
		this((Composite)params.get("parent"), null, (String)state.get("database"), (String)state.get("collection"), 
				(String)state.get("originalIndexName"));
		captureControls();
		this.savedExpandedElements = (List)state.get("expandedElements");
		this.savedSelectedIndex = (String)state.get("selectedIndex");
		// Read from the saved state because the null connection left the field false.
		this.isTimeSeries = (boolean)state.get("isTimeSeriesCollection");
		this.restoring = true;
		
		// The connection is assigned and restoreState runs inside a deferred runnable, after the
		// parent redraw has been requested.
		withConnection(state, (conn) -> {
			this.getParent().redraw();
			
			deferRunnable(() -> {
				this.connection = conn;
				
				infoBar.updateConnection(connection);
				restoreState();
			});
		});
	}
	
	/**
	 * Hidden-index support is computed first because refreshIndexes ends in updateButtons, which
	 * enables the hide items based on it.
	 */
	private void restoreState() {
		this.updateHiddenIndexSupport();
		this.refreshIndexes(this.savedSelectedIndex);
		this.scanSchema(this.database, this.collection);
		
		// The saved names replace the list that refreshIndexes has just saved, and are then
		// applied to the tree's current data.
		if (CollectionUtils.isNotEmpty(this.savedExpandedElements)) {
			
			this.expandedElements = this.savedExpandedElements;
			this.restoreExpandedElements((IndexInfo[])this.treeViewer.getTree().getData());
		}
		// Brings the paste button in line with the results view now that the tab is rebuilt.
		updatePasteState();
	}
	
	public IndexManagerTab(Composite parentComposite, Connection3 connection, String database, String collection, String indexName) {
        super(parentComposite, SWT.NONE, connection);
        setLayout(GridLayoutBuilder.withoutSpacing().build());
       
       	// The parent must be a TabContainer; dropIndex shows its confirmation on that container's
       	// shell.
       	this.parentTab = (TabContainer)parentComposite;
       	this.connection = connection;
        this.database = database;
		this.collection = collection;
		
		Composite infoContainer = new Composite(this, SWT.NONE);
	    infoContainer.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 5).build());
	    infoContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		
		this.infoBar = DatabaseInfoBar.create(infoContainer, connection, database, collection, NodeKind.COLLECTION, 
	        	Optional.of("Indexes"));
		this.infoBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
       
        SwtUtils.createSeparator(this);
		// Runs after the connection field is assigned; a null connection counts as no hidden-index
		// support.
		this.updateHiddenIndexSupport();
		this.originalIndexName = indexName;
				
		// Scan schema in background
		scanSchema(database, collection);
		
		// The scan result is applied on the display thread through asyncExec, and it writes to the
		// same schema field that the dialogs built here read.
		createContents(this);
		// Only checked when a connection exists; a restored tab takes this flag from its saved
		// state instead.
		if (null != connection) this.isTimeSeries = this.indexService.isTimeseriesCollection(connection, database, collection);
		// Removed again in dispose, so events stop reaching a disposed tab.
		IndexNotifier.getInstance().addListener(this.eventHandler);
		this.updatePasteState();
	}
	
	/**
	 * Both event kinds are ignored while connection, database or collection is null. A time-series
	 * change refreshes the list and keeps the current selection by name.
	 */
	private void onAppEvent(IndexEvent evt) {
		if (IndexEvent.INDEX_COPIED.equals(evt)) {
			if (null != connection &&  null != database && null != collection) this.updatePasteState();
		}
		
		if (IndexEvent.TIMESERIES_INDEX_MODIFIED.equals(evt)) {
			if (null != connection &&  null != database && null != collection)  {
				String indexToSelect = (null != this.selectedIndex) ? this.selectedIndex.getName() : null;
				this.refreshIndexes(indexToSelect);
			}
		}
	}
	
	/**
	 * Enables paste when the results view's current result has at least one row; when there is no
	 * result or it has no rows, the button keeps its present state.
	 */
	final void updatePasteState() {
		// Returns at once when the paste item was never created because the feature is not
		// allowed, or when it is disposed.
		if (SwtUtils.isWidgetDisposedOrNull(this.pasteItem)) return;
		boolean hasRows = false;
		
		if (null != this.appWindow.getResultsView().getCurrentResult() 
				&& CollectionUtils.isNotEmpty(this.appWindow.getResultsView().getCurrentResult().getRows())) {
		
			if (CollectionUtils.isNotEmpty(this.appWindow.getResultsView().getCurrentResult().getRows())) hasRows = true;
			this.pasteItem.setEnabled(hasRows);
		}
	}
	
	private void updateHiddenIndexSupport() {
		if (connection != null) {
			// With a 4.2 server this is false, so the hide button and its help item stay disabled
			// for every index.
			this.hiddenIndexSupported = this.connection.isEffectiveVersionOrLater(ServerVersion.of(4, 4));
		} else {
			this.hiddenIndexSupported = false;
		}
	}
	
	/**
	 * Creates the contents.
	 * @param container the parent container
	 */
	private void createContents(Composite container) {
        // The toolbar is created first so it sits above the tree in the parent's grid layout.
        createToolbar(container);
		Composite composite = new Composite(container, SWT.NONE);
		GridData data = LayoutDataBuilder.create().grab(true, true).build();
		composite.setLayoutData(data);
		composite.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
		
		// Index tree
		final List columns = Arrays.asList("Name", "Type", "Properties", "Size", "Usage");
		createColumns(composite, columns);
		
		// Built after the tree, so it sits below it; it shows the index count, total size and
		// build status.
		this.statusPanel = new IndexStatusPanel(composite);
	}
	
	@Override
	public String getDatabaseName() {
		return this.database;
	}
	
	@Override
	public String getCollectionName() {
		return this.collection;
	}
	
	@Override
	public Color getColor() {
		// With no connection there is no color. Otherwise the lookup path is the database,
		// "$System" or "$Collections", the collection and "Indexes", with the original index name
		// appended when it is not blank.
		if (this.getConnection() == null) return null;
		String collGroup = (Connection3.isSystemCollection(this.getDatabaseName(), this.getCollectionName())) ? "$System" : "$Collections";
		
		if (StringUtils.isBlank(this.originalIndexName)) return this.getConnection().getColorSettings().colorFor(this.database, collGroup, this.collection, "Indexes");
		else return this.getConnection().getColorSettings().colorFor(this.database, collGroup, this.collection, "Indexes", this.originalIndexName);
	}
	
	/*
	 * Sets up the toolbar
	 */
	private void createToolbar(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData containerData = LayoutDataBuilder.create().grab(true, false).build();
		container.setLayoutData(containerData);
		container.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 5).build());
		ToolBar toolBar = (ToolBar)t3.utils.widgets.WidgetFactory2.toolBarFactory.createWidget(container);
		toolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		
		// Each toolbar button calls one tab method through its listener; the drop, edit, details
		// and hide items start disabled until updateButtons sees exactly one selected index.
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
		ShortcutBinder.bindToolTipWithShortcut(refreshItem, "Refresh", ShortcutAction2.INDEX_REFRESH, "");
		refreshItem.addSelectionListener(new SelectedNameListener(this));
		
		new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
		
		addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
		addItem.setText("Add index");
		addItem.setToolTipText("Add a new index");
		addItem.addSelectionListener(new IndexActionListenerAlt(this));
		
		dropItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
		dropItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
		dropItem.setText("Drop index");
		ShortcutBinder.bindToolTipWithShortcut(dropItem, "Drop the selected index", ShortcutAction2.INDEX_DROP, "");
		dropItem.setEnabled(false);
		dropItem.addSelectionListener(new IndexActionListener(this));
		
		editItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
		editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
		editItem.setText("Edit index");
		editItem.setEnabled(false);
		ShortcutBinder.bindToolTipWithShortcut(editItem, "Edit the selected index", ShortcutAction2.INDEX_EDIT, "");
		editItem.addSelectionListener(new ClearButtonListener(this));
		
		detailsItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
		detailsItem.setImage(IconRegistry2.getIcon(GuiIcon.ViewDetails));
		detailsItem.setText("View details");
		detailsItem.setEnabled(false);
		ShortcutBinder.bindToolTipWithShortcut(detailsItem, "View the selected index details", ShortcutAction2.INDEX_VIEW_DETAILS, "");
		detailsItem.addSelectionListener(new IndexDialogSelectionAdapter(this));
		
		// A CHECK item, so its pressed state mirrors whether the selected index is hidden;
		// updateButtons sets that state.
		hideItem = new ToolItem(toolBar, SWT.CHECK);
		hideItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		hideItem.setText("Hide index");
		hideItem.setEnabled(false);
		hideItem.setToolTipText("Hide/Unhide the selected index");
		hideItem.addSelectionListener(new HideIndexListener(this));
		
		// Information item 300 wide; it is enabled and disabled together with hideItem.
		hideHelpItem = SwtUtils.createInfoToolItem(toolBar,
				"A hidden index is not visible to the query planner but it is kept updated.\n" +
				"\n" + 
				"Good to evaluate the impact of dropping an index without actually dropping it. If the impact is negative, the index can be unhidden instead of having to recreate it.\n" +
				"\n" + 
				"The support of hidden index is from MongoDB 4.4.", 300);
		hideHelpItem.setEnabled(false);
		
		// Copy and paste exist only when the feature is allowed; buildActions checks the same
		// feature before binding their shortcuts.
		if (AppInfo.isFeatureAllowed(AppFeature.COPY_INDEX)) {
			new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
			
			this.copyItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
			this.copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
			this.copyItem.setText("Copy");
			ShortcutBinder.bindToolTipWithShortcut(this.copyItem, "Copy index", ShortcutAction2.INDEX_COPY, "");
			this.copyItem.addSelectionListener(new RefreshButtonListener(this));
			
			this.pasteItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
			this.pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
			this.pasteItem.setText("Paste");
			this.pasteItem.setEnabled(false);
			ShortcutBinder.bindToolTipWithShortcut(this.pasteItem, "Paste index", ShortcutAction2.INDEX_PASTE, "");
			this.pasteItem.addSelectionListener(new IndexAddSelectionListener(this));
		}
	}
	
	/*
	 * Called when the index build is done and the index appears in the index list.
	 */
	final void finishIndexBuild(IndexInfo index, IndexAction pendingAction, String idxName) {
		// Looks the index up on the server by name; when it is not there, the method does nothing
		// and leaves the timer running.
		boolean exists = this.indexService.hasIndex(connection, database, collection, index.getName());
		
		if (exists) {
			// A finished build removes any stored failed configuration, so addIndex stops offering
			// to continue it.
			IndexConfigStore.getInstance().deleteFailedIndexConfig(connection, database, collection);
			CollectionNode3 collectionNode = this.appWindow.getConnectionManager().findCollection(connection, database, this.collection);
			
			// For a time-series collection, the event makes every tab registered with
			// IndexNotifier refresh, this one included; otherwise only this tab refreshes and
			// selects the new index.
			if (null != collectionNode) indexService.performIndexAction(collectionNode, index.getLastEvent(), pendingAction, idxName);
			if (null != collectionNode && collectionNode.isTimeseries()) IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
			else this.refreshIndexes(index.getName());
			
			statusPanel.showStatus("Index built successfully", IndexStatus.SUCCESS);
			if (null != this.timer) this.timer.cancel();
			
			// Reloads the connection's index names for this collection; errors go to the logger
			// instead of a dialog.
			connection.fetchIndexNames(database, collection, Connection3.isSystemCollection(database, collection), Logger::error);
		}
	}
	
	/*
	 * Refreshes the list of indexes
	 */
	public void refreshIndexes(String indexToSelect) {
		// The refresh button is disabled while the list loads and is enabled again on every return
		// path after the disposed check.
		if (isDisposed()) return;
		this.refreshItem.setEnabled(false);
		
		if (null == connection || null == database || null == collection) {
			this.refreshItem.setEnabled(true);
			return;
		}
		
		// A null argument keeps the current selection; an empty string does not fall back to it.
		if (indexToSelect == null && null != selectedIndex) indexToSelect = selectedIndex.getName();
		List indexes = indexService.listIndexStats(connection, database, collection);
		
		if (!SwtUtils.isWidgetDisposedOrNull(tree) && treeViewer != null && indexes != null) {
			// Running total of the top-level index sizes, kept as a double. For example, 4096 and
			// 8192 add up to 12288.0.
			Number indexesSize = 0;
			IndexInfo[] array = (IndexInfo[])indexes.toArray(new IndexInfo[0]);
			// Expanded names are saved from the old input before setInput replaces it, then
			// matched against the new array.
			saveExpandedElements();
			treeViewer.setInput(array);
			restoreExpandedElements(array);
			
			// Only top-level items are visited, one per index. When no name matches indexToSelect,
			// selectedIndex keeps its previous object.
			for (TreeItem item : tree.getItems()) {
				IndexInfo idx = ((IndexInfo)item.getData());
				indexesSize = indexesSize.doubleValue() + idx.getSize().doubleValue();
				
				if (idx.getName().equals(indexToSelect)) {
					tree.setSelection(item);
					selectedIndex = idx;
				}
			}
			
			updateButtons();
			// Passes the row count and the summed size, then switches the status panel to its
			// count page.
			this.statusPanel.updateCounts(Integer.valueOf(tree.getItems().length), indexesSize);
			this.statusPanel.showCountPage();
			this.refreshItem.setEnabled(true);
			
			return;
		}
		
		this.refreshItem.setEnabled(true);
	}
	
	/**
	 * Keeps only IndexInfo elements, by name; child nodes that are not IndexInfo are skipped.
	 */
	final void saveExpandedElements() {
		expandedElements = new ArrayList<>();
		
		for (Object e : treeViewer.getExpandedElements()) {
			if (e instanceof IndexInfo) {
				IndexInfo index = (IndexInfo)e;
				expandedElements.add(index.getName());
			}
		}
	}
	
	/**
	 * Does nothing when no names are saved. Names that no longer exist, such as a dropped index,
	 * are ignored.
	 */
	private void restoreExpandedElements(IndexInfo[] indexes) {
		if (CollectionUtils.isEmpty(expandedElements)) return;
		List newItems = new ArrayList<>();
		
		for (IndexInfo index : indexes) {
			if (expandedElements.contains(index.getName())) newItems.add(index);
		}
		
		treeViewer.setExpandedElements(newItems.toArray());
		treeViewer.refresh();
	}
	
	public void restoreConnection() {
		if (null == connection && restoring) {
			connection = getConnection();
			this.restoreState();
		}
	}
	
	/**
	 * If a failed index configuration was saved, asks whether to continue it. Closing the dialog
	 * (-1) aborts. "Yes" edits the failed index, "No" starts fresh, and both delete the stored
	 * configuration. Asked for while the schema scan runs, the dialog opens once the scan is done.
	 */
	public void addIndex() {
		// The add button stays disabled until the dialog returns or the deferred block exits
		// early.
		this.addItem.setEnabled(false);
		TelemetryLogger.INSTANCE.logIndexAdd();
		
		SwtUtils.asyncExecOnDisplay(() -> {
			statusPanel.showCountPage();
			// The dialog opens only when isActive returns true; otherwise addAfterScan makes
			// schemaScanDone call addIndex again once a result arrives.
			if (!this.schemaScanner.isActive()) {
				// the dialog opens once the schema scan is done
				this.addAfterScan = true;
				this.addItem.setEnabled(true);
				return;
			}
			
			IndexInfo newIndex = new IndexInfo();
			boolean edit = false;
			final IndexInfo failedIndex = IndexConfigStore.getInstance().loadIndexConfig(connection, database, collection);
			
			if (null != failedIndex) {
				final int retCode = MessageDialogs.showMessage(this.getShell(), "Unsuccessful index creation was detected",
						"MongoDB did not create the last index you were working on. Do you want to continue working on that index?",
						MessageDialog.CONFIRM, new String[] { "Yes, continue", "No, create new index" }, 0);
				
				if (retCode == -1) {
					this.addItem.setEnabled(true);
					return;
				}
				
				if (retCode == 0) {
					edit = true;
					newIndex = failedIndex;
					IndexConfigStore.getInstance().deleteFailedIndexConfig(connection, database, collection);
					
				} else if (retCode == 1) IndexConfigStore.getInstance().deleteFailedIndexConfig(connection, database, collection);
			}
			
			// The first model flag marks a new index, and edit is true only when the user chose to
			// continue the failed configuration; no hide callback is passed for a new index.
			final IndexEditDialog indexDialog = new IndexEditDialog(this.getShell(), newIndex, 
					new IndexDialogModel(true, false, connection.getServerVersion(), schema, "", edit), this::onIndexDialogResult, null);
			
			indexDialog.open();
			
			this.addItem.setEnabled(true);
		});
	}
	
	public void editIndex() {
		this.editItem.setEnabled(false);
		
		// Id and clustered indexes are never edited. Both early returns leave the edit button
		// disabled until the next updateButtons call.
		if (ClusteredIndexes.isIdOrClusteredIndex(selectedIndex)) return;
		if (null == this.selectedIndex) return;
		
		TelemetryLogger.INSTANCE.logIndexModify();
		statusPanel.showCountPage();
		
		SwtUtils.asyncExecOnDisplay(() -> {
			// The dialog opens only when isActive returns true; otherwise this block only enables
			// the button again.
			if (this.schemaScanner.isActive()) {
				// Passes toggleHidden so the dialog can hide or unhide the index it shows.
				final IndexEditDialog indexDialog = new IndexEditDialog(this.getShell(), selectedIndex, 
						new IndexDialogModel(false, false, connection.getServerVersion(), schema, selectedIndex.getName(), false),
						this::onIndexDialogResult, this::toggleHidden);
				
				indexDialog.open();
			}
			
			this.editItem.setEnabled(true);
		});
	}
	
	public void viewIndexDetails() {
		this.detailsItem.setEnabled(false);
		
		TelemetryLogger.INSTANCE.logIndexOpen();
		statusPanel.showCountPage();
		
		if (null != selectedIndex) {
			// The second model flag opens the dialog read-only, and the last flag is true when the
			// index type is "Clustered"; the details button is enabled again only when an index
			// was selected.
			final IndexEditDialog indexDialog = new IndexEditDialog(this.getShell(), selectedIndex, 
					new IndexDialogModel(false, true, connection.getServerVersion(), schema, selectedIndex.getName(), false, selectedIndex.getType().equals("Clustered")),
					null, null);
			
			indexDialog.open();
			this.detailsItem.setEnabled(true);
		}
	}
	
	final void pasteIndex() {
		if (!AppInfo.checkFeature(this.getShell(), AppFeature.COPY_INDEX)) return;
		
		// The collection's current index names are passed along with the target database and
		// collection.
		this.appWindow.getResultsView().pasteIndexes(connection, database, collection, 
				this.indexService.listIndexNames(connection, database, collection));
	}
	
	/**
	 * Defines key bindings actions
	 */
	protected ShortcutTable buildActions() {
		final ShortcutTable actions = new ShortcutTable();
		actions.forBinding(ShortcutAction2.INDEX_EDIT).setAction(this::editIndex);
		actions.forBinding(ShortcutAction2.INDEX_DROP).setAction(this::dropIndex);
		actions.forBinding(ShortcutAction2.INDEX_VIEW_DETAILS).setAction(this::viewIndexDetails);
		
		if (AppInfo.isFeatureAllowed(AppFeature.COPY_INDEX)) {
			actions.forBinding(ShortcutAction2.INDEX_COPY).setAction(this::copyIndex);
			actions.forBinding(ShortcutAction2.INDEX_PASTE).setAction(this::pasteIndex);
		}
		
		// Refresh keeps the selected index by name; with no selection it passes an empty string
		// instead of null.
		actions.forBinding(ShortcutAction2.INDEX_REFRESH).setAction(() -> refreshIndexes(null != selectedIndex ? selectedIndex.getName() : ""));
		return actions;
	}
	
	/*
	 * Sets up the columns for the index tree.
	 */
	private void createColumns(Composite parent, List columnNames) {
		final Composite treeContainer = new Composite(parent, SWT.BORDER);
		treeContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		
		tree = (Tree)WidgetFactory2.treeFactory.createWidget(treeContainer);
		
		// Grid lines are hidden on Windows only.
		if (Platform2.isWindows()) tree.setLinesVisible(false);
		tree.addSelectionListener(new IndexTreeSelectionAdapter(this));
		
		tree.addListener(SWT.MouseDown, event -> {
				// Button 3 is the right mouse button; the clicked row becomes the selection before
				// the menu is built, so the menu acts on it.
				if (event.button == 3) {
					selectFromEvent(event);
					showContextMenu();
				}
			});

		// A double click opens the read-only details dialog for the clicked index.
		tree.addListener(SWT.MouseDoubleClick, event -> {
			selectFromEvent(event);
			viewIndexDetails();
		});
		
		final TreeColumn nameColumn = new TreeColumn(tree, SWT.NONE);
		nameColumn.setText((String)columnNames.get(0));
		nameColumn.addSelectionListener(new ColumnClickListener(this, nameColumn));

		final TreeColumn typeColumn = new TreeColumn(tree, SWT.NONE);
		typeColumn.setText((String)columnNames.get(1));
		typeColumn.addSelectionListener(new SortColumnListener(this, typeColumn));

		final TreeColumn propertiesColumn = new TreeColumn(tree, SWT.NONE);
		propertiesColumn.setText((String)columnNames.get(2));
		propertiesColumn.addSelectionListener(new ColumnSortListener(this, propertiesColumn));

		final TreeColumn sizeColumn = new TreeColumn(tree, SWT.NONE);
		sizeColumn.setText((String)columnNames.get(3));
		sizeColumn.addSelectionListener(new SizeColumnListener(this, sizeColumn));

		final TreeColumn usageColumn = new TreeColumn(tree, SWT.NONE);
		usageColumn.setText((String)columnNames.get(4));
		usageColumn.addSelectionListener(new IndexColumnSortAdapter(this, usageColumn));

		// The viewer wraps the tree built above, so its columns must be created first and are
		// bound to a label provider by position below.
		treeViewer = new TreeViewer(tree);
		treeViewer.setAutoExpandLevel(0);
		treeViewer.addTreeListener(new TreeExpansionRefresher(this));
		
		TreeViewerColumn col = new TreeViewerColumn(treeViewer, nameColumn);
		col.setLabelProvider(new IndexLabelProvider(this));
		
		col = new TreeViewerColumn(treeViewer, typeColumn);
		col.setLabelProvider(new TypeColumnLabelProvider(this));
		
		col = new TreeViewerColumn(treeViewer, propertiesColumn);
		col.setLabelProvider(new NameColumnLabelProvider(this));
		
		col = new TreeViewerColumn(treeViewer, sizeColumn);
		col.setLabelProvider(new SizeColumnLabelProvider(this));
		
		col = new TreeViewerColumn(treeViewer, usageColumn);
		// Tooltip support is enabled for the whole viewer, which lets the usage label provider
		// show tooltips.
		ColumnViewerToolTipSupport.enableFor(col.getViewer());
		col.setLabelProvider(new UsageColumnLabelProvider(this));
		
		// Five equal weights of 30 give each column a fifth of the width, e.g. 200 pixels each in
		// a 1000-pixel tree.
		columnLayout.setColumnData(nameColumn, new ColumnWeightData(30));
		columnLayout.setColumnData(typeColumn, new ColumnWeightData(30));
		columnLayout.setColumnData(propertiesColumn, new ColumnWeightData(30));
		columnLayout.setColumnData(sizeColumn, new ColumnWeightData(30));
		columnLayout.setColumnData(usageColumn, new ColumnWeightData(30));
		treeContainer.setLayout(columnLayout);
		
		treeViewer.setContentProvider(new IndexTreeContentProvider());
		// The comparator receives all five columns and reads the sort column and direction that
		// sortByColumn sets.
		treeViewer.setComparator(new IndexViewerComparator(this, nameColumn, typeColumn, propertiesColumn, 
				sizeColumn, usageColumn));
		
		// Key shortcuts act only while the tree has focus.
		ShortcutListeners.attachKeyListeners(tree, this.buildActions());
	}
	
	/**
	 * Sorts the indexes by specified column
	 * @param col the column which was clicked
	 */
	public void sortByColumn(TreeColumn col) {
		// A new column starts ascending, and clicking the same column again flips direction. For
		// example, Size, Size, Size gives UP, DOWN, UP; then Type gives Type UP.
		if (tree.getSortColumn() != col) {
		tree.setSortColumn(col);
		tree.setSortDirection(SWT.UP);
		} else {
		if (tree.getSortDirection() == SWT.UP) tree.setSortDirection(SWT.DOWN);
		else tree.setSortDirection(SWT.UP);
		}

		treeViewer.refresh();
	}
	
	/*
	 * Scan the collection's schema in background
	 */
	public void scanSchema(String database, String collection) {
		int numInitialDocs = 0;
		
		// A connection's own setting takes precedence; without a connection the application-wide
		// value is used.
		if (this.connection != null) numInitialDocs = connection.getProperties().getInitNumDocsInDocsView();
		else numInitialDocs = AppProperties.getInstance().getInitNumDocsInDocsView();
		
		this.schemaScanner.scan(connection, database, collection, numInitialDocs, false, this, SAMPLE_SIZE);
	}
	
	private void selectFromEvent(Event ev) {
		// Acts only when exactly one row is selected and the event hit an item; a child row maps
		// to its parent's IndexInfo.
		if (tree.getSelection().length == 1 && null != ev.item) {
			final TreeItem item = (TreeItem) ev.item;
			
			if (null == item.getParentItem()) selectedIndex = (IndexInfo)item.getData();
			else if (null != item.getParentItem()) selectedIndex = (IndexInfo)item.getParentItem().getData();
		}
		
		if (null != selectedIndex) updateButtons();
	}
	
	/*
	 * Outside the GUI thread
	 */
	@Override
	public void schemaScanDone(DocumentField2 rootField, boolean incomplete) {
		if (isDisposed()) return;
		
		// The work moves to the display thread. Each completed scan adds the all-fields child to
		// its root before storing it.
		getDisplay().asyncExec(() -> {
			rootField.addChild(new DocumentField(ALL_FIELDS_KEY, FieldType.ALL_TEXT_FIELDS));
			this.schema = rootField;
			// The flag is cleared before addIndex runs, so a deferred add is replayed only once.
			if (this.addAfterScan) {
				this.addAfterScan = false;
				addIndex();
			}
		});
	}
	
	final void updateButtons() {
		if (tree.getSelection().length == 1 && null != selectedIndex) {
			final boolean clusteredIndex = ClusteredIndexes.isIdOrClusteredIndex(selectedIndex);
			
			addItem.setEnabled(true);
			// For id and clustered indexes, drop, edit, hide and copy stay off, while details and
			// add remain available.
			dropItem.setEnabled(!clusteredIndex);
			detailsItem.setEnabled(true);
			editItem.setEnabled(!clusteredIndex);
			hideItem.setEnabled(this.hiddenIndexSupported && !clusteredIndex);
			hideHelpItem.setEnabled(this.hiddenIndexSupported && !clusteredIndex);
			hideItem.setSelection(null != selectedIndex && selectedIndex.getLastEvent().isHidden());
			
			if (!SwtUtils.isWidgetDisposedOrNull(this.copyItem)) this.copyItem.setEnabled(!clusteredIndex);
			
		} else {
			addItem.setEnabled(true);
			dropItem.setEnabled(false);
			detailsItem.setEnabled(false);
			editItem.setEnabled(false);
			hideItem.setEnabled(false);
			hideItem.setSelection(false);
			hideHelpItem.setEnabled(false);
			
			if (!SwtUtils.isWidgetDisposedOrNull(this.copyItem)) this.copyItem.setEnabled(false);
		}
		
		// Every button update also saves the tab's own state.
		saveOwnState();
	}
	
	public void dropIndex() {
		this.dropItem.setEnabled(false);
		// Telemetry is logged even when no index is selected and nothing is dropped.
		TelemetryLogger.INSTANCE.logIndexDrop();
		
		if (selectedIndex == null) return;
		statusPanel.showCountPage();
		
		SwtUtils.asyncExecOnDisplay(() -> {
			final int returnCode = MessageDialogs.showMessage(this.parentTab.getShell(), "Drop Index",
					"Drop index " + selectedIndex.getName() + " ?\n\nThis operation cannot be undone.",
					MessageDialog.QUESTION, new String[] { "&Drop Index", "&Cancel" }, 0);
			
			// Index 0 is "Drop Index"; Cancel or closing the dialog enables the button again and
			// stops.
			if (returnCode != 0) {
				this.dropItem.setEnabled(true);
				return;
			}
			
			// The selected row's children are removed right away, before the drop task runs.
			for (TreeItem item : tree.getItems()) {
				if (((IndexInfo)item.getData()).equals(this.selectedIndex)) {
					item.removeAll();
					tree.redraw();
				}
			}
			
			final CaptureFailedIndexTask dropTask = new CaptureFailedIndexTask(this);
			final IndexSelectionRefreshTask refreshTask = new IndexSelectionRefreshTask(this);
			// Same task-pair pattern as the build: the drop task first, then the refresh task.
			TaskRunner.startThread(dropTask, null, refreshTask);
		});
	}
	
	/*
	 * Called when error occurred building the index
	 */
	final void onIndexCreationError(Throwable t, IndexInfo newIndex) {
		if (isDisposed()) return;
		final CollectionNode3 collectionNode = this.appWindow.getConnectionManager().findCollection(connection, database, this.collection);
		// The collection node in the connection tree is refreshed even though creation failed.
		indexService.refreshCollectionNode(collectionNode);
		
		// Save the failed index configuration so it can be offered again when adding an index
		IndexConfigStore.getInstance().saveFailedIndexConfig(newIndex, connection, database, collection);
		MessageDialogs.showError(getShell(), "Index creation error", t);
	}
	
	/**
	 * A null index means the dialog was cancelled. Options that fail to convert show an error. An
	 * unnamed index gets the flattened key as its name. Build and update tasks run in sequence on
	 * a worker thread.
	 */
	private void onIndexDialogResult(PendingIndexAction action) {
		final IndexInfo pendingIndex = action.getIndex();
		// The name before editing, passed to both tasks; the new name may differ.
		final String OldIndexName = action.getName();
		final boolean hidden = action.isHidden();
		
		if (null == pendingIndex) return;
		
		Document key = DocumentConverter.toDocument(pendingIndex.getLastEvent().getKeys());
		IndexOptions opt = null;
		
		// Options that cannot be converted stop here, before any task starts.
		try {
			opt = pendingIndex.getLastEvent().toIndexOptions();
		} catch (ConversionException ex) {
			MessageDialogs.showError(getShell(), "Index creation error", ex);
			return;
		}
		
		// A user-given name is kept; only an unnamed index gets its name from the flattened key
		// document.
		if (null != opt && null == opt.getName()) opt.name(MongoUtils.toFlatString(key));
		final String idxName = opt.getName();
		// finishIndexBuild finds the built index, the tree's node and refreshIndexes name it by the pending index's name
		pendingIndex.setName(idxName);
		pendingIndex.getLastEvent().setName(idxName);
		
		// The build task receives the key and options; the finish task receives the renamed
		// pending index so it can find it afterward.
		final IndexBuildTask addTask = new IndexBuildTask(this, hidden, OldIndexName, idxName, key, opt);
		final IndexBuildFinishTask updateTask = new IndexBuildFinishTask(this, pendingIndex, idxName, hidden, OldIndexName);
		TaskRunner.startThread(addTask, null, updateTask);
	}
		
	/*
	 * Copy index and notify the open index tabs
	 */
	final void copyIndex() {
		if (!AppInfo.checkFeature(this.getShell(), AppFeature.COPY_INDEX)) return;
		if (null == selectedIndex) return;
		// Id and clustered indexes are never copied, matching the disabled copy button.
		if (ClusteredIndexes.isIdOrClusteredIndex(selectedIndex)) return;
		
		this.appWindow.getResultsView().copyIndex(this.connection, this.database, this.collection, this.selectedIndex.getName());
		// Open tabs update their paste buttons through onAppEvent.
		IndexNotifier.getInstance().fire(IndexEvent.INDEX_COPIED);
	}
	
	final void toggleHidden(IndexInfo indexInfo) {
		// The hide button stays disabled until updateButtons runs again, even when indexInfo is
		// null.
		hideItem.setEnabled(false);
		
		if (null == indexInfo) return;
		// Flips the last known state: a visible index is hidden, and a hidden one is made visible.
		final boolean hidden = !indexInfo.getLastEvent().isHidden();
		
		if (hidden) TelemetryLogger.INSTANCE.logIndexHide();
		else TelemetryLogger.INSTANCE.logIndexUnHide();
		
		// Sets the hidden flag on a worker thread, then refreshes this index.
		TaskRunner.startThread(new IndexSetHiddenTask(this, indexInfo, hidden), null, new IndexRefreshTask(this, indexInfo));
	}

	private void showContextMenu() {
		// Focuses the tab so its key bindings and selection apply while the menu is open.
		this.setFocus();

		// check if menu already exists
		if (!SwtUtils.isWidgetDisposedOrNull(contextMenu)) contextMenu.dispose();
		contextMenu = createContextMenu();
	}

	public Menu createContextMenu() {
		final Menu menu = new Menu(tree.getShell(), SWT.POP_UP);

		// The menu is disposed together with the tree, in addition to the disposal in
		// showContextMenu.
		tree.addDisposeListener(ev -> menu.dispose());
		tree.setMenu(menu);
		menu.addMenuListener(new IndexMenuListener(this, menu));
		// Shown right away, since it is built from the right-click handler.
		menu.setVisible(true);

		return menu;
	}

	final ActionMenuItem createMenuItem(Menu parent, String label, Runnable runnable) {
		// The menu item ignores the selection event and only runs the given action.
		return ActionMenuItem.createPlain(label, parent, ev -> runnable.run());
	}
	
	public boolean isDetachable() {
		return false;
	}
	
	@Override
	public void dispose() {
		// The listener is removed before the widget tree is disposed.
		IndexNotifier.getInstance().removeListener(this.eventHandler);
		super.dispose();
	}
	
	public IndexStatusPanel getStatusPanel() {
		return this.statusPanel;
	}
	
	/**
	 * The tab's tooltip names the database and collection of the index manager.
	 */
	@Override
	protected void refreshTitle() {
		super.refreshTitle();
		// The tooltip uses the connection's formatted database name and styled collection label.
		TabCloseUtils.setTabTooltip(this.getTabItem(), DbObjectType.INDEX_MANAGER, Connection3.formatDatabaseName(this.getConnection(), this.database),
				Connection3.getStyledFieldLabel(this.getConnection(), this.database, this.collection));
	}
	
	public void refresh() {
		// Does nothing until the tab is initialized.
		if (!this.isInitialized()) return;
		
		ExportPageSupport.super.refreshView();
		// Also refreshes the collection view for the same connection, database and collection.
		appWindow.refreshCollectionView(this.getConnection(), this.getDatabaseName(), this.getCollectionName());
	}
	
	public final IndexManagerState captureState() {
		final IndexManagerState state = new IndexManagerState();
		addConnectionInfo(state);
		// A null original name is stored as an empty string, so a restored tab never reads null
		// for it.
		final String origIdx = (null != this.originalIndexName) ? this.originalIndexName : "";
		
		state.put2("database", this.database);
		state.put2("collection", this.collection);
		state.put2("originalIndexName", origIdx);
		// With no selection, the original index name is saved instead, so a restored tab reselects
		// it.
		state.put2("selectedIndex", (null != this.selectedIndex) ? this.selectedIndex.getName() : origIdx);
		// Saves the names recorded at the last refresh, not the tree's live state.
		state.put2("expandedElements", (null != this.expandedElements) ? this.expandedElements : Collections.emptyList());
		state.put2("isTimeSeriesCollection", this.isTimeSeries);
		
		// The info bar adds its own entries to the same state object.
		this.saveIndexesPanel(state);
		return state;
	}
	
	private void saveIndexesPanel(IndexManagerState state) {
		state.accept(this.infoBar);
	}

	public AppState getState() {
		// Each call builds a new state snapshot.
		return captureState();
	}
}
