package app.utils.docsview;

import com.google.common.base.Strings;
import com.mongodb.client.result.UpdateResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.Messages;
import app.async.AsyncTask;
import app.capture.ActionType;
import app.capture.CaptureFlags;
import app.capture.CaptureRequest;
import app.capture.CaptureRequestBuilder;
import app.capture.CaptureResult;
import app.capture.DataCapture;
import app.capture.UpdateType;
import app.collection.history.ui.CollectionHistoryHelper;
import app.utils.AppFeature;
import app.utils.Clipboard2;
import app.utils.CollectionStats;
import app.utils.CursorResult;
import app.utils.EnumLookup;
import app.utils.ExceptionMessages;
import app.utils.ExportPageSupport;
import app.utils.AppInfo;
import app.utils.OutputMode;
import app.utils.FileFilter;
import app.utils.TextUtils;
import app.utils.NamedThread;
import app.utils.Percentages;
import app.utils.Platform2;
import app.utils.ProgressFormatter;
import app.utils.Refreshable;
import app.utils.ScanCallback;
import app.utils.TextUtils2;
import app.utils.FieldValueHandler;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.importexport.ImportExportService;
import t3.utils.importexport.OperationFactory;
import t3.utils.export.sink.SourcedSink;
import t3.utils.export.sinks.ClipboardWriter;
import t3.utils.export.writers.JsonWriter;
import t3.utils.cursor.ListExportSource;
import t3.utils.transfer.MigrationTask;
import t3.utils.task.DeleteOutcome;
import t3.utils.docsview.dialogs.AddColumnDialog;
import t3.utils.docsview.dialogs.AddElementDialog;
import t3.utils.docsview.dialogs.AddFieldDialog;
import t3.utils.docsview.dialogs.EditValueDialog;
import t3.utils.docsview.dialogs.InsertDocumentDialog;
import t3.utils.docsview.dialogs.MaskingUnit;
import t3.utils.docsview.dialogs.RemoveElementDialog;
import t3.utils.docsview.dialogs.RemoveFieldDialogBuilder;
import t3.utils.docsview.dialogs.RenameFieldDialog;
import t3.utils.docsview.dialogs.ScopeDialog;
import t3.utils.docsview.dialogs.NodeState;
import t3.utils.docsview.dialogs.DocumentScope;
import t3.utils.docsview.dialogs.TargetSelection;
import app.utils.docsview.tableview.Column;
import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import app.utils.export.ClipboardContentSource;
import app.utils.export.ConflictPolicy;
import app.utils.export.ExportFormat;
import t3.utils.export.formatoptions.JsonOptions;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.CountWidget;
import app.utils.gui.DurationLabel;
import app.utils.gui.FormLayouts;
import app.utils.gui.FilterPanel;
import app.utils.gui.ViewActions;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.dialogs.MessageDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.icons.LightIconSet;
import t3.utils.datefilter.JsonInputDialog;
import t3.utils.datefilter.JsonDocuments;
import t3.utils.datefilter.JsonEditorDialog;
import t3.utils.datefilter.JsonDocViewerDialog;
import t3.utils.datefilter.ParseException2;
import t3.utils.ops.OperationController;
import t3.utils.operations.OperationStatus;
import t3.utils.ops.ProgressStyle;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.settings.AppProperties;
import app.utils.settings.SettingsSavedListener;
import t3.utils.settings.EditorTextSettings;
import t3.utils.ad.enums.ViewMode;
import t3.utils.dock.tabs.TabItem2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.MenuAndItem;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.time.TaskScheduler;
import t3.utils.findquery.ToolContext;
import t3.utils.verify.PositiveIntVerifier;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.tasks.TaskRegistry;

public abstract class DocumentViewBase
		extends AbstractTab
		implements ExportPageSupport, ViewHandler, DocsViewListener, ReadOnlyAware, Refreshable {

	/**
	 * Supplies the document editor, the import/export service and the default value handler. Never
	 * replaced after construction.
	 */
	protected final ToolContext toolContext;

	/**
	 * Public and written directly by owners. setDbName also refreshes the title; a direct write
	 * does not.
	 */
	public String dbName;
	public String collectionName;

	/**
	 * The cursor behind the shown pages; null before the first result and after an empty one. Its
	 * limit and hasMore decide whether the next page button is enabled.
	 */
	protected CursorResult cursorResult = null;
	protected Composite toolbarComposite;
	protected ToolBar pagerToolBar;
	/**
	 * Spacer items between the pager buttons. setBackground recolours their controls too.
	 */
	protected List pagerSeparators;
	protected ToolItem firstPageItem;
	protected ToolItem prevPageItem;
	protected ToolItem nextPageItem;
	protected Combo pageSizeCombo;
	protected Label pageCountLabel;
	protected Composite spacerLeft;
	protected Composite rightPane;
	protected Combo viewTypeCombo;
	protected ToolItem viewSettingsItem;
	protected ToolBar viewSettingsBar;
	/**
	 * Starts from the global setting. readPageSizeFromCombo keeps it at 1 or more; setPageSize
	 * stores whatever it is given.
	 */
	public int pageSize = AppProperties.getInstance().getInitNumDocsInDocsView();
	protected Label pageLabel;

	protected Label perPageLabel;
	protected Label statusLabel;

	/**
	 * Displays the duration of query results.
	 */
	protected DurationLabel durationLabel;

	/**
	 * Cancelled when any operation finishes, on a results error and on dispose.
	 */
	protected TimerTask refreshTimer;

	/**
	 * Refresh interval; may be null for non-repeating operation.
	 */
	protected Duration refreshInterval;
	/**
	 * When set, the duration label uses it as start time when results arrive; null leaves the
	 * label's start as it is.
	 */
	protected LocalDateTime lastRefreshTime;

	protected Composite statusPane;
	protected ProgressBar progressBar = null;
	protected ToolBar statusToolBar;
	protected Composite statusComposite;
	protected CountWidget countWidget;
	protected ViewSwitcher resultsView;
	protected Label separator;

	/**
	 * The tool context's editor wrapped with this view as read-only check, so edits made through
	 * it follow this view's lock.
	 */
	protected final MongoDocumentEditor documentOps;
	private final ImportExportService importExportService;

	protected OperationStatus operationStatus = null;

	/**
	 * volatile, so a check made on another thread sees the handle the UI thread set last.
	 */
	private volatile DocsViewEvent currentProgress = null;

	/**
	 * Collection info of the last finished operation that was allowed to store it.
	 * getCollectionInfo falls back to it while nothing runs.
	 */
	protected CollectionInfo lastInfo = null;

	protected OperationController operationController = null;

	/**
	 * Static, so the saved reference targets are shared by every documents view.
	 */
	protected static final DefaultRefTargets refTargets = new DefaultRefTargets();
	protected Image blankImage = null;
	protected Image copyImage = null;
	protected Image duplicateImage = null;
	protected Image pasteImage = null;
	protected Image cancelImage = null;

	/**
	 * Set once a tracked task has been started. Dispose cancels the active task only while this is
	 * set.
	 */
	protected boolean operationPending = false;
	protected boolean countPending = false;
	/**
	 * Set by showStatus and cleared only by finishOperation. Every user action checks it before
	 * starting.
	 */
	protected boolean busy = false;

	/**
	 * When false at finishOperation, the status label is cleared. showPage and an empty first
	 * result set it.
	 */
	protected boolean resultsShown = false;
	/**
	 * Cleared by operations whose collection info must not become lastInfo. setActiveOperation
	 * sets it back to true when an operation ends.
	 */
	protected boolean rememberInfo = true;
	protected Thread statusThread = null;

	// Incremented per status update so that outdated delayed updates are discarded.
	protected int statusSequence = 0;

	protected String statusText = "";
	protected FocusAdapter ownerFocusListener = new OwnerFocusGainedListener(this);

	MenuItem noAutoSizeItem;
	MenuItem autoSizeCompactItem;
	MenuItem autoSizeFullItem;
	MenuItem keyOrderDefaultItem;
	MenuItem keyOrderAlphaItem;
	MenuItem keyOrderNaturalItem;
	MenuItem keyOrderCustomItem;
	MenuItem jsonMongoShellItem;
	MenuItem jsonMongoshItem;
	MenuItem jsonSimpleItem;
	MenuItem jsonPureItem;
	MenuItem jsonMongoexportItem;
	/**
	 * Formats _id values for row labels and the values shown in dialogs.
	 */
	protected FieldValueHandler valueHandler;

	/**
	 * documents loaded from the database
	 */
	protected PageBuffer pageBuffer = new PageBuffer();

	/**
	 * documents inserted on the current page. These do not belong to the page buffer.
	 */
	protected List addedDocuments = new ArrayList<>();

	/**
	 * Result-set index of the first shown database document. Added documents never count toward
	 * it.
	 */
	protected int pageOffset = 0;

	/**
	 * When set, new results move the focus to the active view. setSearchable sets it together with
	 * searchability.
	 */
	private boolean keepResultsOnSwitch = true;

	private ProgressFormatter progressFormatter = new ProgressFormatter();
	private ToolItem findItem;
	protected ToolItem readOnlyLockItem = null;
	/**
	 * Items registered through trackToolItems. Their enabled state follows the read-only lock.
	 */
	private final List toolItems = new ArrayList<>();
	/**
	 * Open JSON editors keyed by document, so each document has at most one. The editor's close
	 * callback removes its entry.
	 */
	protected final Map documentViewers = new HashMap<>();
	/**
	 * Open JSON viewers keyed by document, one per document. The viewer's close callback removes
	 * its entry.
	 */
	protected final Map jsonViewers = new HashMap<>();
	private boolean readOnlyDisabled = false;
	/**
	 * Cleared by owners that show documents which must not be changed, such as shell output.
	 */
	private boolean editAllowed = true;
	/**
	 * Set while the view holds changes that a refresh has not shown yet.
	 */
	protected boolean modified = false;
	/**
	 * The tab an owner shows this view in, when the view is not the tab's own content.
	 */
	private TabItem2 hostTabItem;
	/**
	 * The state of the read-only lock toggle; new views start with the preset of the settings.
	 */
	private boolean readOnlyLock = AppProperties.getInstance().isReadOnlyLockPreset();
	private JsonInputDialog jsonEditorDialog;
	/**
	 * Run on every finishOperation, not only after a refresh, and never removed.
	 */
	private final List afterRefreshHooks = new ArrayList<>();
	/**
	 * Makes only the first failed insert of a batch report the error and reopen the dialog.
	 */
	private boolean addFailed;
	private boolean sashHooked = false;
	ActionMenuItem dataTypeIconsItem;
	private ActionMenuItem dataTypeColorsItem;

	/**
	 * Initializes a DocumentViewBase with the specified parent and style.
	 *
	 * @param parent      the parent composite for the DocumentViewBase
	 * @param style       the style to apply to the DocumentViewBase
	 * @param toolContext the toolContext to use for this DocumentViewBase
	 */
	protected DocumentViewBase(Composite parent, int style, ToolContext toolContext) {
		// Without an explicit value handler, the tool context's handler is used.
		this(parent, style, toolContext, toolContext.getFieldValueHandler());
	}

	/**
	 * Initializes a DocumentViewBase with the specified parent, style, toolContext,
	 * and valueHandler.
	 *
	 * @param parent       the parent composite for the DocumentViewBase
	 * @param style        the style to apply to the DocumentViewBase
	 * @param toolContext  the toolContext to use for this DocumentViewBase
	 * @param valueHandler the valueHandler to use for this DocumentViewBase
	 */
	protected DocumentViewBase(Composite parent, int style, ToolContext toolContext, FieldValueHandler valueHandler) {
		super(parent, style, null);
		// Loaded here because createStatusBar, which may run later, puts this image on the cancel
		// button.
		cancelImage = IconRegistry2.getIcon(GuiIcon.Cancel);

		this.toolContext = toolContext;
		this.valueHandler = valueHandler;
		documentOps = toolContext.getDocumentEditor().withReadOnlyCheck(this);
		importExportService = toolContext.getImportExportService();

		// Settings that change data type icons or colours in one of the views.
		List colorProperties = Arrays.asList(new String[] { "showTypeIconsTableView", "showTypeIconsTreeView",
				"showTypeColorsTableView", "showTypeColorsTreeView", "tableViewColorDefinitions",
				"treeViewColorDefinitions", "editorColorDefinitions" });

		SettingsSavedListener settingsListener = propertyNames -> {
			// Only changes to colour or icon settings refresh the views. The second branch
			// re-labels the menu items for editor colour changes.
			if (colorProperties.stream().anyMatch(propertyNames::contains)) {
				if (resultsView != null && !resultsView.isDisposed()) {
					resultsView.getTreeView().setValueStyled(AppProperties.getInstance().getTreeViewColorDefinitions().isColorsEnabled());
					resultsView.getTableView().setShowFooters(AppProperties.getInstance().getTableViewColorDefinitions().isColorsEnabled());
					resultsView.getTreeView().refreshView();
					resultsView.getTableView().refreshView();
					updateDataTypeMenuItems();
				}
			} else if (propertyNames.contains("editorColorDefinitions") && resultsView != null
					&& !resultsView.isDisposed()) {
				updateDataTypeMenuItems();
			}
		};
		AppProperties properties = AppProperties.getInstance();
		properties.addSettingsSavedListener(settingsListener);

		// On dispose the open dialogs are closed and the settings listener is removed, so
		// AppProperties no longer calls into this disposed controller. Any still-pending task is
		// cancelled.
		addDisposeListener(event -> {

			// The casts rely on documentViewers holding only JsonInputDialog values and
			// jsonViewers only JsonDocViewerDialog values.
			for (JsonInputDialog dialog : (Collection<JsonInputDialog>) documentViewers.values()) {
				dialog.getShell().dispose();
			}

			for (JsonDocViewerDialog viewer : (Collection<JsonDocViewerDialog>) jsonViewers.values()) {
				viewer.getShell().dispose();
			}

			properties.removeSettingsSavedListener(settingsListener);

			if (operationController != null) {
				operationController.unregister(this);
			}

			// The limited result set holds a cursor that is released through clearResultSetState.
			if (hasResultSetLimited()) {
				clearResults();
			}

			// Only a tracked task is cancelled. Updates and deletes started from the dialogs run
			// with operationPending false and are not cancelled here.
			if (getActiveOperation() != null && operationPending) {
				toolContext.cancelTask(getActiveOperation());
			}
		});
	}

	/**
	 * Registers, once, a callback that reopens the open JSON viewers and editors under the shell
	 * of the sash control the panel reports. A null panel is ignored.
	 */
	public void hookSash(TabItem2 sashPanel) {
		// Sash listeners are not attached on Ubuntu under Wayland. The sashHooked flag ensures the
		// listener is added only once.
		if ((!Platform2.isLinux() || !Platform2.isUbuntuWayland()) && sashPanel != null && !sashHooked) {

			sashPanel.addCallback((source, sash) -> {

				// This shell becomes the new parent of every reopened dialog.
				Shell shell = sash.getControl().getShell();

				if (Platform2.isLinux()) {
					// Ensure the shell is in focus in order to activate all its children
					SwtUtils.activateShell(shell);
				}

				((Collection<JsonDocViewerDialog>) jsonViewers.values()).forEach(viewer -> viewer.reopenWithParent(shell));
				((Collection<JsonInputDialog>) documentViewers.values()).stream()
						.filter(dialog -> dialog.getShell() != null && !dialog.getShell().isDisposed())
						.forEach(dialog -> dialog.reopenUnder(shell));

				// After reopening, Linux also activates each window again.
				if (Platform2.isLinux()) {
					notifyOpenWindows();
				}
			});

			sashHooked = true;
		}
	}

	/**
	 * Activation is posted with asyncExec on each window's display, so it runs after the reopen
	 * calls have returned.
	 */
	private void notifyOpenWindows() {

		Consumer consumer = (Consumer<Window>) window -> window.getShell().getDisplay()
				.asyncExec(new ActivateShellRunnable(this, window));

		jsonViewers.values().forEach(consumer);
		documentViewers.values().forEach(consumer);
	}

	@Override
	public boolean isReadOnly() {
		// The view is read-only when the connection lock applies or when _id is excluded from the
		// results.
		return readOnlyLock || readOnlyDisabled;
	}

	/**
	 * Built fresh from the connection's history settings on every call; nothing is cached.
	 */
	@Override
	public CaptureFlags getCaptureFlags() {

		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(CollectionHistoryHelper.isHistoryAvailable());
		gc5c.setVerbose(CollectionHistoryHelper.shouldPromptForConnection(getConnection(), getDbName(), getCollectionName()));
		gc5c.setHidden(CollectionHistoryHelper.isRecordingDeletes(getConnection()));
		gc5c.setSorted(CollectionHistoryHelper.isRecordingUpdates(getConnection()));
		gc5c.setReadOnly(CollectionHistoryHelper.isRecordingOn(getConnection()));
		return gc5c;
	}

	@Override
	public AppState captureState() {
		return null;
	}

	public boolean isReadOnlyDisabled() {
		return readOnlyDisabled;
	}

	/**
	 * Only stores the flag. Callers call updateReadOnlyLock when the toggle should follow.
	 */
	public void setReadOnlyDisabled(boolean v) {
		this.readOnlyDisabled = v;
	}

	/**
	 * Recomputes readOnlyDisabled from the current find filter. Other kinds of collection info, or
	 * none, leave the flag unchanged.
	 */
	public void checkIdExcluded() throws ParseException2 {

		if (getCollectionInfo() != null && getCollectionInfo() instanceof FindQuery) {

			Document query = ((FindQuery) getCollectionInfo()).getFilter();

			// A query document whose _id is a number equal to 0 marks the view read-only. Edits
			// need the _id to address documents, so any numeric type with value 0 triggers this.
			if (query != null && query.containsKey("_id") && query.get("_id") instanceof Number
					&& ((Number) query.get("_id")).doubleValue() == 0.0) {

				setReadOnlyDisabled(true);
				updateReadOnlyLock();
			} else {
				setReadOnlyDisabled(false);
			}
		}
	}

	/**
	 * The key "Read_only_lock" identifies this remembered message; the _id notice uses another
	 * key, so each is remembered on its own.
	 */
	public void showReadOnlyDisabledNotice() {

		MessageDialogs.showRememberedMessage(getShell(), "Attention", "This connection is set to read-only by default but read-only has been manually disabled.\n\n"
				+ "Any change, update, or deletion will be applied to the database.", SWT.ICON_INFORMATION,
				"Read_only_lock", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
	}

	public void showIdExcludedNotice() {

		MessageDialogs.showRememberedMessage(getShell(), "Attention",
				"This collection is set to read-only by default as document id is projected out.\n\nAny change, update, or deletion will not be available.",
				SWT.ICON_INFORMATION, "Read_only_lock_id_excluded", new String[] { IDialogConstants.OK_LABEL }, 0, -1);
	}

	/**
	 * Refreshes the toggle, its tooltip and the tracked tool items after the lock or the
	 * connection changed. Does nothing without the read-only lock feature.
	 */
	protected void updateReadOnlyUi(boolean enableReadOnlyToggle, boolean readOnlyLockDefault) {
		if (!AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)) {
			return;
		}

		// The notice is shown only when the lock is currently off, the connection defaults to
		// read-only, and the view still reports read-only.
		if (!readOnlyLockDefault && getConnection() != null && getConnection().getSettings().isReadOnlyLocked()
				&& isReadOnly()) {
			showReadOnlyDisabledNotice();
		}

		// Whether the toggle can be clicked follows the caller's flag, not the lock state.
		setReadOnlyToggleEnabled(enableReadOnlyToggle);
		updateReadOnlyLock();

		// Tracked items are enabled exactly when isReadOnly is false, so readOnlyDisabled also
		// keeps them disabled.
		toolItems.forEach((Consumer<ToolItem>) item -> SwtUtils.setToolItemEnabled(item, !isReadOnly()));
	}

	/**
	 * Syncs the toggle with isReadOnly. The tracked tool items are left as they are.
	 */
	protected final void updateReadOnlyLock() {
		if (!SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem)) {
			readOnlyLockItem.setSelection(isReadOnly());
			updateReadOnlyLockTooltip();
		}
	}

	/**
	 * Sets the read-only lock from the toggle. Unlocking a connection that is read-only by default
	 * shows the notice about it when asked to.
	 */
	void applyReadOnlyLock(boolean locked, boolean showNotice) {
		// isReadOnly stays true while readOnlyDisabled is set, whatever the toggle holds.
		this.readOnlyLock = locked;
		setReadOnlyLockState(locked);
		if (showNotice && !locked && getConnection() != null && getConnection().getSettings().isReadOnlyLocked()) {
			showReadOnlyDisabledNotice();
		}
	}

	private void setReadOnlyToggleEnabled(boolean enabled) {
		SwtUtils.setToolItemEnabled(readOnlyLockItem, enabled);
	}

	/**
	 * Follows the given value rather than isReadOnly, so here readOnlyDisabled does not keep the
	 * items disabled.
	 */
	protected void setReadOnlyLockState(boolean readOnlyLock) {
		if (!SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem)) {
			readOnlyLockItem.setSelection(readOnlyLock);
			updateReadOnlyLockTooltip();
		}
		// Tool items tracked by trackToolItems are enabled exactly when the lock is off.
		toolItems.forEach((Consumer<ToolItem>) item -> {
			if (!SwtUtils.isWidgetDisposedOrNull(item)) {
				SwtUtils.setToolItemEnabled(item, !readOnlyLock);
			}
		});
	}

	/**
	 * Items stay in the list after disposal. setReadOnlyLockState skips disposed ones.
	 */
	protected void trackToolItems(ToolItem... items) {
		for (ToolItem item : items) {
			toolItems.add(item);
		}
	}

	protected void setRememberInfo(boolean rememberInfo) {
		this.rememberInfo = rememberInfo;
	}

	/**
	 * Must run before refreshToolImages, which sets this item's icon without a null check.
	 */
	protected ToolItem createFindItem(ToolBar parent) {
		findItem = new ToolItem(parent, SWT.PUSH);
		findItem.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));

		ShortcutBinder.bindWithTooltip(findItem, "Find Value", ShortcutAction2.FIND_REPLACE_OPEN_FIND);
		findItem.addSelectionListener(new FindValueSelectionAdapter(this));
		findItem.setEnabled(false);
		return findItem;
	}

	/**
	 * The toolbar item that reruns the query of the view.
	 */
	protected ToolItem createRefreshItem(ToolBar parent) {
		// Only the icon and the shortcut tooltip are set. The caller attaches the selection
		// listener.
		ToolItem refreshItem = new ToolItem(parent, SWT.PUSH);
		refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));

		ShortcutBinder.bindWithTooltip(refreshItem, "Refresh", ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
		return refreshItem;
	}

	/**
	 * Returns null when the read-only lock feature is off, so callers must accept having no item.
	 */
	protected ToolItem createReadOnlyLockItem(ToolBar parent) {

		if (!AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK)) {
			return null;
		}

		// Only one lock item may exist. A second call disposes the old one so two toggles never
		// get out of sync.
		if (!SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem)) {
			Logger.warn("ReadOnlyLock ToolItem already exists. Disposing old one");
			readOnlyLockItem.dispose();
		}
		// A CHECK item, so its selection is the displayed lock state.
		readOnlyLockItem = new ToolItem(parent, SWT.CHECK);

		readOnlyLockItem.setSelection(isReadOnly());
		readOnlyLockItem.addSelectionListener(new ToggleSelectionListener(this, parent));
		// Starts disabled; updateToolItems enables it once a page has been shown.
		readOnlyLockItem.setEnabled(false);
		updateReadOnlyLockTooltip();
		return readOnlyLockItem;
	}

	/**
	 * Icon and tooltip follow the item's selection, not the lock fields, so callers set the
	 * selection first.
	 */
	private void updateReadOnlyLockTooltip() {

		if (SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem)) {
			return;
		}

		if (readOnlyLockItem.getSelection()) {

			readOnlyLockItem.setImage(IconRegistry2.getIcon(GuiIcon.LockLocked));
			readOnlyLockItem.setToolTipText("LOCKED, click to unset read-only status");
		} else {

			readOnlyLockItem.setImage(IconRegistry2.getIcon(GuiIcon.LockUnlocked));
			readOnlyLockItem.setToolTipText("UNLOCKED, click to set read-only status");
		}
	}

	/**
	 * Create the top bar containing the pager (navigation) bars and view type.
	 */
	protected void createTopBar(Composite parent) {

		// Nine cells, one for each control added to toolbarComposite below: pager bar, separator,
		// page size combo, separator, count label, spacer, right pane, view type combo and view
		// settings bar. Adding a control means raising this.
		int columnCount = 9;

		this.toolbarComposite = new Composite(parent, SWT.NONE);
		toolbarComposite.setLayout(GridLayoutBuilder.create()
				.columns(columnCount)
				.equalWidthColumns(false)
				.spacing(5, 0)
				.marginSize(5, 5)
				.build());

		toolbarComposite.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());

		pagerToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarComposite);
		pagerToolBar.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.CENTER)
				.grab(false, false)
				.build());

		pagerSeparators = new ArrayList<>();
		createNavigationItems();

		pageLabel = SwtUtils.createVerticalSeparator(toolbarComposite, LayoutDataBuilder.create()
				.size(8, 16)
				.alignment(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.build());

		pageSizeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(toolbarComposite);
		// Typed text passes through PositiveIntVerifier. Emptied text can still occur and falls
		// back in readPageSizeFromCombo.
		pageSizeCombo.addVerifyListener(new PositiveIntVerifier());
		// -1 is below any page size, so a size smaller than the first preset is listed before it.
		int last = -1;
		// The current page size is slotted in between the two preset sizes that bracket it, which
		// keeps the combo sorted. For example, a size of 75 between presets 50 and 100 is listed
		// between them.
		for (int nextSize : PageBuffer.pageSizes) {
			// Both comparisons are strict, so a size equal to a preset is not listed twice.
			if (last < pageSize && pageSize < nextSize) {
				pageSizeCombo.add("" + pageSize);
			}
			pageSizeCombo.add("" + nextSize);
			last = nextSize;
		}

		// A page size larger than every preset is appended at the end.
		if (pageSize > last) {
			pageSizeCombo.add("" + pageSize);
		}

		// The width follows the font: three times the text height.
		pageSizeCombo.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).size(3 * pageSizeCombo.getTextHeight(), SWT.DEFAULT).build());

		pageSizeCombo.setText("" + pageSize);
		pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
		// Disabled until results arrive; setNavigationEnabled turns it on.
		pageSizeCombo.setEnabled(false);
		perPageLabel = SwtUtils.createVerticalSeparator(toolbarComposite, LayoutDataBuilder.create()
				.size(8, 16)
				.alignment(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.build());

		pageCountLabel = new Label(toolbarComposite, SWT.NONE);
		pageCountLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());

		spacerLeft = new Composite(toolbarComposite, SWT.NONE);
		spacerLeft.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
		spacerLeft.setLayout(FormLayouts.createGridLayout(1));

		rightPane = new Composite(toolbarComposite, SWT.NONE);
		rightPane.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		setPlainLayout(rightPane);
		createRelatedControls(rightPane);

		// Must come after rightPane, so the view type combo and the settings bar take the last two
		// grid cells.
		createViewTypeControls();

		// -----------------------------------------
		// Toolbar / pager actions
		// -----------------------------------------

		firstPageItem.addSelectionListener(new FirstPageSelectionListener(this));
		prevPageItem.addSelectionListener(new ReloadListener(this));
		nextPageItem.addSelectionListener(new RefreshAndCloseSelectionAdapter(this));

		pageSizeCombo.addSelectionListener(new SortSelectionListener(this));
		pageSizeCombo.addFocusListener(new FocusLostListener(this));

		ShortcutTable e = new ShortcutTable();
		e.on(ShortcutBinder.enterKey())
				.run(() -> {
					// adjust true also rewrites invalid text in the combo before the page reloads.
					readPageSizeFromCombo(true);
					changePage(pageOffset, pageSize);
				});
		pageSizeCombo.addKeyListener(ShortcutListeners.keyListener(e));
		// Every keystroke updates pageSize silently. Enter clamps the text and reloads the current
		// page with the new size.
		pageSizeCombo.addModifyListener(event -> readPageSizeFromCombo(false));

		// -----------------------------------------
		// Context menu related images
		// -----------------------------------------

		this.blankImage = IconRegistry2.getIcon(GuiIcon.Blank);
		this.copyImage = IconRegistry2.getIcon(GuiIcon.Copy);
		this.duplicateImage = IconRegistry2.getIcon(GuiIcon.Duplicate);
		this.pasteImage = IconRegistry2.getIcon(GuiIcon.Paste);
	}

	/**
	 * Fills the pane at the right of the top bar with the owner's own controls (a shell result tab
	 * puts its header there); nothing by default. Runs while the top bar is built, which may be
	 * inside the constructor.
	 */
	protected void createRelatedControls(Composite relatedPanel) {
	}

	/**
	 * resultsView must exist first, because the separator is moved above it.
	 */
	protected void createHeaderPane(Composite parent) {
		separator = SwtUtils.createSeparator(parent);
		separator.moveAbove(resultsView);
	}

	/**
	 * parent must hold both the separator and resultsView, since it is laid out again after the
	 * separator changes.
	 */
	protected void bindViewTypeListener(Composite parent) {
		this.resultsView.addSwitchListener(() -> {
			ViewType viewType = resultsView.getActiveType();
			// The title is refreshed on every switch, before the separator changes.
			refreshTitle();

			if (viewType == ViewType.TREE) {

				// Remove view separator if we switched to Tree view
				if (!SwtUtils.isWidgetDisposedOrNull(separator)) {

					separator.dispose();
					separator = null;
					parent.layout(true, true);
				}
			} else if (SwtUtils.isWidgetDisposedOrNull(separator)) {

				// Re-create view separator if we switched away from Tree view
				createHeaderPane(parent);
				parent.layout(true, true);
			}
		});
	}

	/**
	 * pagerSeparators must already exist. All three buttons start disabled; setNavigationEnabled
	 * and updateToolItems enable them from the offset and isLastPage.
	 */
	protected void createNavigationItems() {

		firstPageItem = new ToolItem(pagerToolBar, SWT.PUSH);
		firstPageItem.setImage(IconRegistry2.getIcon(GuiIcon.FirstPage));
		firstPageItem.setToolTipText("Show first page of results");
		firstPageItem.setEnabled(false);
		pagerSeparators.add(SwtUtils.createSpacerToolItem(pagerToolBar, 4));

		prevPageItem = new ToolItem(pagerToolBar, SWT.PUSH);
		prevPageItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
		prevPageItem.setToolTipText("Show previous page of results");
		prevPageItem.setEnabled(false);
		pagerSeparators.add(SwtUtils.createSpacerToolItem(pagerToolBar, 4));

		nextPageItem = new ToolItem(pagerToolBar, SWT.PUSH);
		nextPageItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
		nextPageItem.setToolTipText("Show next page of results");
		nextPageItem.setEnabled(false);
	}

	protected void setPlainLayout(Composite composite) {
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.columns(0)
				.build());
	}

	public void setPageSizeEnabled(boolean enabled) {

		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}
	}

	protected void gotoNextPage() {
		// The next offset skips only the documents loaded from the database, because documents
		// added on this page are not part of the result set.
		changePage(pageOffset + countPageDocuments(), pageSize);
	}

	protected void gotoPreviousPage() {
		if (pageOffset == 0) {
			return;
		}

		// The offset is clamped at 0. For example, offset 30 with page size 50 goes back to 0
		// rather than -20.
		changePage(Math.max(0, pageOffset - pageSize), pageSize);
	}

	/**
	 * Setting the text fires the combo's modify listener, so pageSize is read back from it.
	 */
	protected void setPageSizeText(int count) {
		pageSizeCombo.setText(Integer.toString(count));
	}

	/**
	 * Reads pageSize from the combo text. Called with adjust false on every keystroke and true on
	 * Enter; the title is refreshed either way.
	 */
	final void readPageSizeFromCombo(boolean adjust) {

		int value;

		try {

			// Text that is not a number falls back to the initial page size of the connection, or
			// the global default when there is no connection.
			value = Integer.parseInt(pageSizeCombo.getText());
		} catch (NumberFormatException e) {
			if (getConnection() != null) {
				value = getConnection().getSettings().getInitNumDocsInDocsView();
			} else {
				value = AppProperties.getInstance().getInitNumDocsInDocsView();
			}
		}

		// Zero and negative values are clamped to 1. The combo text is rewritten only when adjust
		// is set, so typing is not disturbed on each modify event.
		if (value < 1) {
			value = 1;
			if (adjust) {
				pageSizeCombo.setText("" + value);
			}
		}
		pageSize = value;

		refreshTitle();
	}

	/**
	 * Create the "view as" controls: a combobox to switch between the available
	 * view types and the view settings menu.
	 */
	protected void createViewTypeControls() {

		// Read-only combo, so only the listed view types can be chosen.
		viewTypeCombo = (Combo) WidgetFactory2.readOnlyComboFactory.createWidget(toolbarComposite);
		// The combo items follow ViewType.values(), so a combo index equals the ordinal of its
		// ViewType. setViewType and getSelectedViewType rely on that.
		viewTypeCombo.setItems(Arrays.stream(ViewType.values()).map(ViewType::getLabel).toArray(String[]::new));
		viewTypeCombo.select(0);
		viewTypeCombo.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON");
		// Disabled until the first page is shown; updateToolItems enables it.
		viewTypeCombo.setEnabled(false);

		viewSettingsBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolbarComposite);
		viewSettingsBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).span(1, 1).grab(false, true).build());

		viewSettingsItem = new ToolItem(viewSettingsBar, SWT.PUSH);

		viewSettingsItem.setImage(IconRegistry2.getIcon(GuiIcon.CogWheel));

		viewTypeCombo.addSelectionListener(new ViewTypeSelectionListener(this));

		// All view types are visible without scrolling.
		viewTypeCombo.setVisibleItemCount(ViewType.values().length);

		// The menu belongs to the shell, not to this view, so disposing the view would not remove
		// it; the listener below does.
		Menu popupMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> popupMenu.dispose());
		SwtUtils.attachMenuToComposite(toolbarComposite, popupMenu);
		// Build order is the group order in the menu: key order, auto-size, JSON format, colours.
		buildOrderMenu(popupMenu);
		buildSizeMenu(popupMenu);
		buildExportMenu(popupMenu);
		buildColorMenu(popupMenu);
		popupMenu.addMenuListener(new ViewMenuAdapter(this));

		viewSettingsItem.addSelectionListener(new MenuDropdownSelectionListener(this, popupMenu));
		// Disabled until the first page is shown; updateToolItems enables it.
		viewSettingsItem.setEnabled(false);
	}

	/**
	 * resultsView must exist. Switching to the type already shown logs nothing.
	 */
	public final void logViewTypeSwitch(ViewType toType) {
		ViewType currentType = resultsView.getActiveType();

		if (currentType != toType) {
			TelemetryLogger.INSTANCE.logSwitchedViewType(currentType, toType);
		}
	}

	/**
	 * Radio items for the key order. The default item's label names the global order in lower
	 * case, read once when the menu is built.
	 */
	private void buildOrderMenu(Menu popupMenu) {

		keyOrderDefaultItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		keyOrderDefaultItem.setText(
				"Show keys in default order (" + KeyOrder.getGlobal().name().toLowerCase(Locale.ROOT) + ")");
		keyOrderAlphaItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		keyOrderAlphaItem.setText("Show keys in alphabetical order");
		keyOrderNaturalItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		keyOrderNaturalItem.setText("Show keys in natural order");
		keyOrderCustomItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		keyOrderCustomItem.setText("Show keys in custom order");
		keyOrderDefaultItem.addSelectionListener(new FilterSelectionAdapter(this));
		keyOrderAlphaItem.addSelectionListener(new SortAlphabeticalListener(this));
		keyOrderNaturalItem.addSelectionListener(new NaturalSortListener(this));
		keyOrderCustomItem.addSelectionListener(new CustomModeSelectionListener(this));
	}

	/**
	 * Radio items for the table auto-size mode. The saved setting preselects one; anything neither
	 * full nor compact selects the "do not auto-size" item.
	 */
	private void buildSizeMenu(Menu popupMenu) {

		new MenuItem(popupMenu, SWT.SEPARATOR);
		noAutoSizeItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		noAutoSizeItem.setText("Do not auto-size columns");
		autoSizeCompactItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		autoSizeCompactItem
				.setText("Auto-size columns (" + AutoSizeMode.COMPACT.getDescription().toLowerCase() + ")");
		autoSizeFullItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		autoSizeFullItem
				.setText("Auto-size columns (" + AutoSizeMode.FULL_VALUES.getDescription().toLowerCase() + ")");

		if (AppProperties.getInstance().getTableViewAutoSizeModeEnum().isFullValues()) {
			autoSizeFullItem.setSelection(true);
		} else if (AppProperties.getInstance().getTableViewAutoSizeModeEnum().isCompact()) {
			autoSizeCompactItem.setSelection(true);
		} else {
			noAutoSizeItem.setSelection(true);
		}
		// SWT sends selection events to the radio item losing its selection as well, so the
		// getSelection check keeps only the newly chosen mode.
		noAutoSizeItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> { if (noAutoSizeItem.getSelection()) applyAutoSize(AutoSizeMode.OFF); }));
		autoSizeCompactItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> { if (autoSizeCompactItem.getSelection()) applyAutoSize(AutoSizeMode.COMPACT); }));
		autoSizeFullItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> { if (autoSizeFullItem.getSelection()) applyAutoSize(AutoSizeMode.FULL_VALUES); }));
	}

	/**
	 * The mode is saved globally, but only this view's table is restyled and redrawn here.
	 */
	private void applyAutoSize(AutoSizeMode mode) {
		AppProperties.getInstance().setTableViewAutoSizeMode(mode);
		AppProperties.getInstance().saveProperties();
		DocsView qa = resultsView.getTableView();
		qa.setTheme(mode);
		qa.refreshView();
	}

	/**
	 * Radio items for the JSON format. A saved format that is none of the first four selects the
	 * mongoexport item.
	 */
	private void buildExportMenu(Menu popupMenu) {

		new MenuItem(popupMenu, SWT.SEPARATOR);

		jsonMongoshItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		jsonMongoshItem.setText(ExportFormat.JSON_MONGOSH.userFriendlyString);

		jsonMongoShellItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		jsonMongoShellItem.setText(ExportFormat.JSON_MONGO_SHELL.userFriendlyString);

		jsonSimpleItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		jsonSimpleItem.setText(ExportFormat.JSON_SIMPLE_MULTILINE.userFriendlyString);

		jsonMongoexportItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		jsonMongoexportItem.setText(ExportFormat.JSON_MONGOEXPORT.userFriendlyString);

		jsonPureItem = new ActionMenuItem(popupMenu, SWT.RADIO);
		jsonPureItem.setText(ExportFormat.JSON_PURE_MULTILINE.value());

		ExportFormat mongoFormat = AppProperties.getInstance().getJsonExportFormat();

		if (mongoFormat == ExportFormat.JSON_MONGO_SHELL) {
			jsonMongoShellItem.setSelection(true);
		} else if (mongoFormat == ExportFormat.JSON_MONGOSH) {
			jsonMongoshItem.setSelection(true);
		} else if (mongoFormat == ExportFormat.JSON_SIMPLE_MULTILINE) {
			jsonSimpleItem.setSelection(true);
		} else if (mongoFormat == ExportFormat.JSON_PURE_MULTILINE) {
			jsonPureItem.setSelection(true);
		} else {
			jsonMongoexportItem.setSelection(true);
		}

		jsonMongoShellItem.addSelectionListener(new MongoShellSelectListener(this));
		jsonMongoshItem.addSelectionListener(new JsonMongoshSelectionListener(this));
		jsonSimpleItem.addSelectionListener(new JsonSimpleSelectionListener(this));
		jsonPureItem.addSelectionListener(new PureJsonFormatSelectionAdapter(this));
		jsonMongoexportItem.addSelectionListener(new MongoExportSelectionListener(this));
	}

	/**
	 * The icons and colours items are push items whose labels switch between Show and Hide.
	 * updateDataTypeMenuItems needs both to exist.
	 */
	private void buildColorMenu(Menu popupMenu) {

		new MenuItem(popupMenu, SWT.SEPARATOR);

		dataTypeIconsItem = new ActionMenuItem(popupMenu, SWT.PUSH);
		dataTypeIconsItem.setImage(IconRegistry2.getIcon(GuiIcon.DataType));
		dataTypeIconsItem.addSelectionListener(new ToggleViewSelectionAdapter(this));
		dataTypeColorsItem = new ActionMenuItem(popupMenu, SWT.PUSH);
		dataTypeColorsItem.setImage(IconRegistry2.getIcon(GuiIcon.ColorPicker));
		dataTypeColorsItem.addSelectionListener(new ToggleSettingAdapter(this));
		ActionMenuItem colorSettingsItem = new ActionMenuItem(popupMenu, SWT.PUSH);
		colorSettingsItem.setText("Open color settings");
		colorSettingsItem.addSelectionListener(new ColorSchemeSelectionListener(this));

		updateDataTypeMenuItems();
	}

	/**
	 * Labels follow the settings of the view shown now. The JSON view has no type icons, so its
	 * icons item always reads Show.
	 */
	final void updateDataTypeMenuItems() {

		boolean showTypeIcons = false;
		boolean showTypeColors = false;

		if (isTableView()) {
			showTypeIcons = AppProperties.getInstance().isShowTypeIconsTableView();
			showTypeColors = AppProperties.getInstance().getTableViewColorDefinitions().isColorsEnabled();

		} else if (isTreeView()) {

			showTypeIcons = AppProperties.getInstance().isShowTypeIconsTreeView();
			showTypeColors = AppProperties.getInstance().getTreeViewColorDefinitions().isColorsEnabled();
		} else if (isJsonView()) {
			showTypeColors = EditorTextSettings.getInstance().getEditorColorDefinitions().isColorsEnabled();
		}

		dataTypeIconsItem.setText((showTypeIcons ? "Hide" : "Show") + " data type icons");
		dataTypeColorsItem.setText((showTypeColors ? "Hide" : "Show") + " data type colors");
	}

	/**
	 * Other modes leave the selection as it is. Does nothing before the combo exists.
	 */
	protected void selectViewType(ViewMode kind) {

		if (viewTypeCombo == null) {
			return;
		}
		// These indexes must match the ViewType order used to fill the combo: tree, table, JSON.
		switch (kind) {
		case TREE_VIEW:
			viewTypeCombo.select(0);
			break;
		case TABLE_VIEW:
			viewTypeCombo.select(1);
			break;
		case JSON_VIEW:
			viewTypeCombo.select(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Switches to the tree view.
	 *
	 * @return false if an operation is still running.
	 */
	@Override
	public boolean checkUndo(boolean saveDefaultSettings) {

		if (busy) {
			return false;
		}

		boolean viewChanged = !resultsView.isTreeShown();
		// Switching is disabled while the view changes, so the change does not trigger the
		// view-type listener recursively.
		resultsView.setSwitchingEnabled(false);
		resultsView.showTree();
		resultsView.setSwitchingEnabled(true);
		// select does not fire the combo's selection listener, so this does not start a second
		// switch.
		setViewType(ViewType.TREE);

		// The new default view is saved only when the view actually changed and the caller asked
		// for it.
		if (viewChanged && saveDefaultSettings) {
			AppProperties.getInstance().setDefaultCollectionView(ViewMode.TREE_VIEW);
			AppProperties.getInstance().saveProperties();
		}

		// Menu labels depend on the shown view, so they are refreshed after the switch.
		updateDataTypeMenuItems();

		return true;
	}

	/**
	 * Switches to the table view.
	 *
	 * @return false if an operation is still running.
	 */
	@Override
	public boolean checkRedo(boolean saveDefaultSettings) {

		if (busy) {
			return false;
		}

		boolean viewChanged = !resultsView.isTableShown();
		resultsView.setSwitchingEnabled(false);
		resultsView.showTable();
		resultsView.setSwitchingEnabled(true);
		setViewType(ViewType.TABLE);

		if (viewChanged && saveDefaultSettings) {
			AppProperties.getInstance().setDefaultCollectionView(ViewMode.TABLE_VIEW);
			AppProperties.getInstance().saveProperties();
		}

		updateDataTypeMenuItems();

		return true;
	}

	/**
	 * Switches to the JSON view.
	 *
	 * @return false if an operation is still running.
	 */
	@Override
	public boolean checkPaste(boolean saveDefaultSettings) {

		if (busy) {
			return false;
		}

		boolean viewChanged = !resultsView.isJsonShown();
		resultsView.showJson();
		setViewType(ViewType.JSON);

		if (viewChanged && saveDefaultSettings) {
			AppProperties.getInstance().setDefaultCollectionView(ViewMode.JSON_VIEW);
			AppProperties.getInstance().saveProperties();
		}

		updateDataTypeMenuItems();

		return true;
	}

	/**
	 * Before resultsView exists, the saved default view answers.
	 */
	public boolean isTreeView() {
		if (resultsView != null) {
			return resultsView.isTreeShown();
		} else {
			return AppProperties.getInstance().getDefaultCollectionView() == ViewMode.TREE_VIEW;
		}
	}

	public boolean isTableView() {
		if (resultsView != null) {
			return resultsView.isTableShown();
		} else {
			return AppProperties.getInstance().getDefaultCollectionView() == ViewMode.TABLE_VIEW;
		}
	}

	/**
	 * Without a results view, edits count as allowed.
	 */
	public boolean isEditable() {
		if (resultsView != null) {
			return resultsView.isEditable();
		} else {
			return true;
		}
	}

	public boolean isJsonView() {
		if (resultsView != null) {
			return resultsView.isJsonShown();
		} else {
			return AppProperties.getInstance().getDefaultCollectionView() == ViewMode.JSON_VIEW;
		}
	}

	/**
	 * The saved default is returned only when the results view shows none of the three types.
	 */
	public ViewMode getCurrentViewType() {

		if (isTreeView()) {
			return ViewMode.TREE_VIEW;
		} else if (isTableView()) {
			return ViewMode.TABLE_VIEW;
		} else if (isJsonView()) {
			return ViewMode.JSON_VIEW;
		} else {
			return AppProperties.getInstance().getDefaultCollectionView();
		}
	}

	/**
	 * Even when enabled, first and previous need an offset above 0, and next needs more results.
	 */
	public void setNavigationEnabled(boolean enabled) {

		if (!SwtUtils.isWidgetDisposedOrNull(firstPageItem)) {
			firstPageItem.setEnabled(enabled && pageOffset > 0);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(prevPageItem)) {
			prevPageItem.setEnabled(enabled && pageOffset > 0);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(nextPageItem)) {
			nextPageItem.setEnabled(enabled && !isLastPage());
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(countWidget)) {
			countWidget.setEnabled(enabled);
		}
	}

	/**
	 * For example, offset 100 with 50 documents reaches index 149. If the buffer's last index is
	 * 149 or less and the cursor has no more, this is the last page.
	 */
	protected boolean isLastPage() {
		boolean lastPage = (pageOffset + countPageDocuments() - 1) >= pageBuffer.getLastIndex();
		if (cursorResult != null) {
			lastPage = lastPage && !cursorResult.hasMore();
		}
		return lastPage;
	}

	protected boolean hasResultSetLimit() {
		return cursorResult != null && cursorResult.hasLimit();
	}

	/**
	 * The base view shows the range from the page buffer without running a query.
	 */
	public void requestPage(int offset, int count) {
		showPage(offset, count);
	}

	/**
	 * Empty here. refresh calls it with the current size and offset, so a view that does not
	 * override it never reloads.
	 */
	public void onPageRequested(int pageSize, int pageOffset) {
	}

	/**
	 * The cursor's query is closed, but cursorResult itself stays set.
	 */
	protected void clearResults() {
		pageBuffer.clear();
		addedDocuments.clear();
		clearResultSetState();
	}

	/**
	 * resultsView must exist before this runs.
	 */
	protected void bindResultsListeners() {
		this.resultsView.getTreeView()
				.addListener(new MenuShowListener(this));
		resultsView.getTableView()
				.addListener(new MenuShowListener(this));
		this.resultsView.getJsonView()
				.getContextMenu()
				.addMenuListener(new MenuRebuildListener(this));
	}

	/**
	 * A status bar bordered only on the right.
	 */
	protected void createFooter(Composite parent) {
		createStatusBar(parent, false, false, true, false);
	}

	/**
	 * Create the status bar containing the status message and duration label.
	 */
	protected void createStatusBar(Composite parent, boolean top, boolean bottom, boolean right, boolean left) {

		// A second call replaces the bar; the old composite is disposed with its children.
		if (statusComposite != null) {
			statusComposite.dispose();
		}

		statusComposite = SwtUtils.createBorderedComposite(parent, 5, top, bottom, right, left);

		statusToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(statusComposite);
		statusToolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());

		ToolItem item = new ToolItem(statusToolBar, SWT.PUSH);
		item.setImage(cancelImage);

		// The cancel toolbar stays hidden until applyStatus shows it.
		statusToolBar.setVisible(false);
		item.addSelectionListener(new PerformActionListener(this));

		statusPane = new Composite(statusComposite, SWT.NONE);

		statusPane.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());

		statusPane.setLayout(GridLayoutBuilder.create()
				.columns(1)
				.equalWidthColumns(false)
				.spacing(0, 0)
				.marginSize(0, 0)
				.margins(0, 0, 0, 0)
				.build());

		// The status label takes the spare width between the progress pane and the duration label.
		statusLabel = new Label(statusComposite, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

		// The masking cells are added before the duration label, so the label stays the last cell
		// of the grid.
		if (isMaskingEnabled()) {
			createMaskingControl();
		}

		durationLabel = new DurationLabel(statusComposite, SWT.NONE).withLayoutData();
	}

	/**
	 * Adds three cells to the status bar, a separator, the count widget and a second separator;
	 * the column count grows by three to match.
	 */
	private void createMaskingControl() {

		((GridLayout) statusComposite.getLayout()).numColumns += 3;

		SwtUtils.createVerticalSeparator(statusComposite, LayoutDataBuilder.create()
				.size(8, 16)
				.alignment(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.build());

		// Its button starts a filtered count.
		countWidget = new CountWidget(statusComposite, SWT.NONE, SelectionListener.widgetSelectedAdapter(e -> countDocuments(true)));
		countWidget.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		countWidget.setLayout(FormLayouts.createGridLayout(1));
		countWidget.setEnabled(false);

		SwtUtils.createVerticalSeparator(statusComposite, LayoutDataBuilder.create()
				.size(8, 16)
				.alignment(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.build());
	}

	/**
	 * false here, so the base view has no count widget and countWidget stays null.
	 */
	protected boolean isMaskingEnabled() {
		return false;
	}

	/**
	 * The returned handle becomes the active operation. A callback that brings a different handle
	 * is discarded.
	 */
	protected DocsViewEvent startCountQuery(boolean filtered, ScanCallback callback) throws Exception {
		return null;
	}

	/**
	 * Starts a document count. filtered true shows the result in a dialog; false puts it in the
	 * count widget.
	 */
	protected void countDocuments(boolean filtered) {

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		try {

			ScanCallback w = (progress, count, error) -> {

				DocsViewEvent hm = (DocsViewEvent) progress;
				Long l = (Long) count;
				Throwable e = (Throwable) error;

				if (isDisposed()) {
					return;
				}

				// A newer operation may have replaced the progress since this count started. Its
				// result is then dropped so a stale count never overwrites the status.
				if (!hm.equals(getActiveOperation())) {
					Logger.debug("Discarding cancelled count result for " + hm);
					return;
				}

				// The view is released before the count or the error is shown.
				finishOperation();

				if (e == null) {

					if (filtered) {
						showDocumentCount(l);
					} else {
						showCountValue(l.longValue());
					}
				} else {
					Logger.warn(e);
					showErrorMessage("Document Count", "Couldn't determine document count", e);
					clearCount();
				}
			};

			// Filtered counts and single-document refreshes set this to false, so their collection
			// info does not replace the info of the main query.
			rememberInfo = !filtered;
			// If startCountQuery throws, the error is shown and the view is never marked busy.
			setActiveOperation(startCountQuery(filtered, w));

		} catch (Exception e) {
			showError(e);
			return;
		}

		showStatus("Counting documents", true, false);
		operationPending = true;
		// Set together with operationPending; finishOperation clears both.
		countPending = true;
	}

	/**
	 * Does nothing when there is no count widget.
	 */
	protected void clearCount() {
		if (!SwtUtils.isWidgetDisposedOrNull(countWidget)) {
			countWidget.clear();
			statusComposite.layout(true, true);
		}
	}

	protected void showCountValue(long count) {

		if (!SwtUtils.isWidgetDisposedOrNull(countWidget)) {
			countWidget.setCount(count);
			statusComposite.layout(true, true);
		}
	}

	protected void onUpdateHook() {
	}

	/**
	 * Without an operation controller the view itself is the sink and no status entry is created.
	 * operationStatus holds the new entry until finishOperation clears it.
	 */
	private DocsViewTarget createStatusSink(DocsViewTarget sink, Function function, String caption, String... details) {

		if (operationController != null) {

			operationStatus = operationController.newStatus().withSink(sink).withCallback(function).withCaption(caption)
					.withPlacement(ProgressStyle.ADD_PROGRESS_AT_END).withDetails(details).build();

			return operationStatus;
		} else {
			return this;
		}
	}

	@Override
	public void updateProgress(long completed, long max) {

		// May be called from any thread; the update runs on the UI thread.
		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			// Progress callbacks that arrive after finishOperation has cleared busy are ignored, so
			// a disposed or hidden bar is never touched.
			if (!busy) {
				return;
			}

			if (progressBar != null && !progressBar.isDisposed()) {

				// This is the percentage of completed over max. For example, 250 of 1,000 gives
				// 25.
				progressBar.setSelection(Percentages.percentage(completed, max));

				// A completed count of 0 means no work has been reported yet. The bar switches to
				// indeterminate mode until real progress arrives.
				if (completed == 0L) {
					statusLabel.setText("Waiting for database...");

					// Switch to indeterminate mode
					if ((progressBar.getStyle() & SWT.INDETERMINATE) == 0) {
						// The bar is replaced instead of restyled, because SWT fixes the
						// INDETERMINATE style at construction.
						progressBar.dispose();
						progressBar = new ProgressBar(statusPane, SWT.HORIZONTAL | SWT.INDETERMINATE);
						progressBar.setLayoutData(
								LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
						statusPane.layout(true);
					}
				} else {

					if ((progressBar.getStyle() & SWT.INDETERMINATE) != 0) {
						progressBar.dispose();
						progressBar = new ProgressBar(statusPane, SWT.HORIZONTAL);
						progressBar.setLayoutData(
								LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
						statusPane.layout(true);
					}
					statusLabel.setText(String.format("%s %s", statusText, progressFormatter.format(completed, max)));
				}
			}
		});
	}

	/**
	 * Delayed and indeterminate: the bar appears only if the operation lasts over 500 ms, but the
	 * view is marked busy at once.
	 */
	protected void showStatusMessage(String message) {
		postStatus(message, true);
	}

	protected void postStatus(final String status, final boolean indeterminate) {
		showStatus(status, indeterminate, true);
	}

	/**
	 * Marks the view busy, disables its controls and shows statusText with a progress bar, at once
	 * or after 500 ms. Must run on the UI thread. Each call supersedes earlier delayed ones.
	 */
	public void showStatus(final String statusText, final boolean indeterminate, final boolean delayed) {

		if (SwtUtils.isWidgetDisposedOrNull(this)) {
			return;
		}

		// Interrupting the previous delayed presenter stops it before its sleep ends. The sequence
		// check in applyStatus covers the case where it has already queued its update.
		if (statusThread != null) {
			statusThread.interrupt();
		}

		// Controls are disabled at once, even when the bar itself is delayed.
		suspendOperation();

		final Display display = getDisplay();
		// Each status request gets a new id. A delayed presenter applies its status only if no
		// later request or finishOperation has bumped the sequence since.
		final int statusId = ++statusSequence;
		this.statusText = statusText;
		// A new status clears operationPending. Callers that track a task set it again right after
		// this call.
		operationPending = false;
		busy = true;
		// Cleared so finishOperation wipes the status label unless results were shown meanwhile.
		resultsShown = false;

		if (delayed) {
			// Show the status only if the operation takes longer than 500 ms
			Runnable runnable = () -> {

				try {
					// The progress bar appears only if the operation is still running after 500
					// ms, so short operations never flash it.
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					return;
				}

				// An interrupt that arrives after the sleep but before posting is still honoured
				// here.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				display.asyncExec(() -> applyStatus(statusId, indeterminate));
			};

			statusThread = new NamedThread(runnable, "DelayedStatusPresenter " + statusId);
			statusThread.start();
		} else {
			statusThread = null;
			// An undelayed status is applied synchronously on the calling thread, which must
			// therefore be the UI thread.
			applyStatus(statusId, indeterminate);
		}
	}

	/**
	 * Runs on the UI thread. For the latest id it widens the status pane to a scaled 250, rebuilds
	 * the bar and shows the cancel toolbar.
	 */
	protected void applyStatus(final int statusId, final boolean indeterminate) {

		if (isDisposed()) {
			return;
		}

		// Only apply latest progress status
		if (statusSequence == statusId) {

			if (progressBar != null && !progressBar.isDisposed()) {
				// The bar is rebuilt because the indeterminate style can only be chosen when an
				// SWT ProgressBar is created.
				progressBar.dispose();
			}

			statusLabel.setText(statusText);
			GridData layoutData = (GridData) statusPane.getLayoutData();
			layoutData.widthHint = SwtUtils.scaleX(250);
			statusPane.setLayoutData(layoutData);
			statusPane.setVisible(true);
			int style = SWT.HORIZONTAL;
			if (indeterminate) {
				style |= SWT.INDETERMINATE;
			}
			progressBar = new ProgressBar(statusPane, style);
			progressBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());

			GridData toolBarLayoutData = (GridData) statusToolBar.getLayoutData();
			toolBarLayoutData.widthHint = SWT.DEFAULT;
			statusToolBar.setLayoutData(toolBarLayoutData);
			statusToolBar.setVisible(true);

			statusComposite.layout(true);
		}
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * Also refreshes the title; writing the public field does not.
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
		refreshTitle();
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
		refreshTitle();
	}

	/**
	 * Setting the text fires the modify listener, which reads pageSize back from the combo and
	 * refreshes the title.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;

		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setText("" + pageSize);
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * While busy, the menu is built from default flags instead of the current selection.
	 */
	public void fillMenu(Menu menu) {
		ColumnFlags gv = new ColumnFlags(this);

		if (!busy) {
			gv = resultsView.getRowSelection();
		}

		populateContextMenu(menu, gv);
	}

	/**
	 * Same rule as fillMenu. The copy, paste and edit actions check these flags.
	 */
	public ColumnFlags currentMenuState() {
		ColumnFlags gv = new ColumnFlags(this);

		if (!busy) {
			gv = resultsView.getRowSelection();
		}

		return gv;
	}

	/**
	 * Respond to the "Copy Value as Text" action.
	 */
	@Override
	public void onAdd(ValueDisplayMode mode) {

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		ColumnFlags gv = currentMenuState();
		String text = null;

		// The JSON view copies its own text selection and ignores the mode.
		if (isJsonView()) {

			resultsView.getJsonView()
					.getViewer()
					.copySelection();
		} else if (gv.hasCopyValue()) {

			DocumentField field = resultsView.getFocusedDocument();
			// One value, copied in the requested display mode.
			text = documentOps.copyFieldAs(field, mode);
		} else if (gv.hasCopyMultipleValues()) {

			List items = resultsView.getSelectedFields();

			// An empty selection copies nothing and shows no error.
			if (items == null || items.size() < 1) {
				return;
			}

			// Several values are copied as JSON, whatever the mode.
			text = documentOps.selectionToJson(items);
		}

		// text stays null for the JSON view, so no second copy is made.
		if (text != null) {

			try {
				Clipboard2.copyText(text);
			} catch (Exception e) {
				String message = "Failed to copy selection to clipboard:\n\n" + e.getMessage();
				Logger.error(message);
				MessageDialogs.confirmOkCancel(getShell(), "Copy Selection", message);
			}
		}
	}

	/**
	 * Respond to the "Copy Document" action.
	 */
	@Override
	public void onMove() {

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		ColumnFlags gv = currentMenuState();

		if (gv.hasCopyDoc() || gv.hasCopyMultipleDocs()) {
			List selection = resultsView.getSelectedFields();

			if (selection == null || selection.size() < 1) {
				return;
			}

			SourcedSink sink = new SourcedSink(new JsonWriter(new JsonOptions()), new ClipboardWriter(getShell()));
			ListExportSource source = new ListExportSource(new ArrayList(MongoDocumentEditor.toDocumentSet(selection)));

			MigrationTask task = new MigrationTask("Selected documents", source, sink);

			setActiveOperation(importExportService.runStreamedExport(task, this, false));

			postStatus("Copying documents to clipboard", false);
			// Set after postStatus, which clears it.
			operationPending = true;
		}
	}

	/**
	 * Copies the selected table rows to the clipboard as CSV, with or without a header. Works only
	 * in the table view and only when the feature check passes. A failure shows a dialog and never
	 * marks the view busy.
	 */
	final void copyDocumentsAsCsv(boolean includeHeader) {

		if (!AppInfo.checkFeature(getShell(), AppFeature.COPY_DOCUMENT_AS_CSV)) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		ColumnFlags gv = currentMenuState();

		if (gv.hasCopyDocCsv() || gv.hasCopyMultipleDocsCsv()) {

			DocsView qa = resultsView.getTableView();

			if (!SwtUtils.isWidgetDisposedOrNull(qa)) {

				Optional optional = qa.getTableView();

				// Without a table controller, as outside the table view, nothing is copied.
				if (optional.isEmpty()) {
					return;
				}

				try {
					((DocsTableView) optional.get()).copyAsCsv(includeHeader);
				} catch (Exception e) {
					MessageDialogs.showError(getShell(), "Copy Documents To Clipboard as CSV", "Copying operation failed", e);
					Logger.error(e);
				}
			}
		}
	}

	/**
	 * Same checks as the CSV copy, but the table view writes RTF.
	 */
	final void copyDocumentsForExcel(boolean includeHeader) {

		if (!AppInfo.checkFeature(getShell(), AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		ColumnFlags gv = currentMenuState();

		// The CSV flags decide this too; there are no separate Excel flags.
		if (gv.hasCopyDocCsv() || gv.hasCopyMultipleDocsCsv()) {

			DocsView qa = resultsView.getTableView();

			if (!SwtUtils.isWidgetDisposedOrNull(qa)) {

				Optional optional = qa.getTableView();

				if (optional.isEmpty()) {
					return;
				}

				try {
					((DocsTableView) optional.get()).copyAsRtf(includeHeader);
				} catch (Exception e) {
					MessageDialogs.showError(getShell(), "Copy Documents To Clipboard for Excel", "Copying operation failed", e);
					Logger.error(e);
				}
			}
		}
	}

	/**
	 * Returns true, after warning the user, when the view is read-only. msg names the action, e.g.
	 * "pasting documents" reads "Read-only lock has been enabled, pasting documents is not
	 * allowed."
	 */
	public boolean isReadOnlyBlocked(String msg) {

		if (isReadOnly()) {

			MessageDialogs.showWarning(getShell(), "Read-Only Lock",
					String.format("Read-only lock has been enabled, %s is not allowed.", msg));
			return true;
		}
		return false;
	}

	/**
	 * Pastes into the JSON view, or pastes documents in the other views.
	 */
	public void pasteDocumentsFromMenu() {

		if (isReadOnlyBlocked("pasting documents")) {
			return;
		}

		// The JSON view pastes text into its editor instead of importing documents.
		if (isJsonView()) {
			resultsView.getJsonView()
					.getViewer()
					.pasteSelection();
		} else {
			onRename();
		}
	}

	/**
	 * Pastes documents from the clipboard.
	 */
	@Override
	public void onRename() {

		if (isReadOnlyBlocked("pasting documents")) {
			return;
		}

		// A pasted document whose _id already exists is inserted with a new _id, per
		// INSERT_WITH_NEW_ID_ON_CLASH.
		pasteDocuments(ExportFormat.JSON_MONGO_SHELL, ConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH);
	}

	/**
	 * Imports the documents contained in the clipboard.
	 */
	public void pasteDocuments(ExportFormat format, ConflictPolicy conflictPolicy) {

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		if (!MessageDialogs.confirmOkCancel(getShell(), "Paste Documents", "Import documents from clipboard?")) {
			return;
		}

		// Imports run as a tracked background task after the user confirmed. An empty clipboard or
		// a non-JSON format is reported as an error instead.
		ClipboardContentSource clipboardSource = ClipboardContentSource.fromDisplay(getDisplay());

		// A paste needs text on the clipboard and a JSON export format. Otherwise it is reported
		// as an error.
		if (clipboardSource.getClipboardText() != null && format.isJson) {

			// The callback receives the import's message. The view is not reloaded, so the notice
			// asks the user to refresh.
			DocsViewTarget sink = createStatusSink(this, (Function<String, Void>) s -> {

				// asyncExecIfAlive skips the notice when this view is already disposed.
				SwtUtils.asyncExecIfAlive(this, () -> NoticeManager.instance.showNotice(getShell(), NoticeType.INFO,
						s + " Please refresh to update the view."));
				return null;
			}, "Import Documents",
					new String[] { String.format("Target: %s.%s @ %s", dbName, collectionName,
							getConnection().getSettings().toShortString()),
					"Source: clipboard" });

			// getConnection must not be null here; the details line above dereferences it as well.
			MigrationTask task = OperationFactory.createFromExporter(clipboardSource, getConnection(),
					dbName, collectionName, conflictPolicy);

			DocsViewEvent hm = importExportService.runImportTask(task, sink);
			setActiveOperation(hm);
			// The sink receives the same progress as the view, so the status entry and the view
			// track one import.
			sink.setActiveOperation(hm);

			postStatus("Importing documents from clipboard", false);
			operationPending = true;
			return;
		}

		reportError("Import Documents", new Exception("Clipboard doesn't contain JSON text"));
	}

	/**
	 * Edits need editAllowed and, when a field is focused, an _id in its document. With no focus
	 * only editAllowed counts.
	 */
	public boolean canModifyDocument() {
		boolean canModify = editAllowed;
		DocumentField2 root = resultsView.getFocusedField();
		if (root != null) {
			canModify = canModify && root.getIdField() != null;
		}
		return canModify;
	}

	/**
	 * Adds one field or element to the document.
	 */
	public void addFieldOrElement() {

		if (!AppInfo.hasFeature(AppFeature.ADD_FIELD)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		// The table view adds an array element; the other views add a field.
		if (resultsView.isTableShown()) {
			onAddElement();
		} else {
			onAddField();
		}
	}

	public void onCurrentDocument(DocumentField root) {
		resultsView.selectDocument(root);
	}

	/**
	 * Builds the context menu from the selection flags. index tracks insert positions, so the
	 * Field and Document submenus stay at the top with the separator after them.
	 */
	protected void populateContextMenu(Menu menu, ColumnFlags gv) {

		boolean canModify = canModifyDocument();
		int index = 0;

		// The Field submenu appears for single selections, and in the tree view for any selection.
		if (!gv.isMultiSelection() || isTreeView()) {

			boolean startGroup = false;
			// The label reads "Array Element" when an array is selected.
			MenuAndItem msi = SwtUtils.createSubmenuItem(menu, gv.isArraySelected() ? "Array Element" : "Field",
					IconRegistry2.getIcon(GuiIcon.Field), Integer.valueOf(index));
			index++;

			if (AppInfo.hasFeature(AppFeature.EDIT_VALUE_TYPE)) {

				if (gv.hasEditValue()) {

					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Edit Value / Type...");
					// Items are created even when edits are not allowed; canModify only disables
					// them.
					mItem.setEnabled(canModify);

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_VALUE);

					mItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldEdit));
					mItem.addSelectionListener(new RefreshSelectionAdapter(this));
					startGroup = true;
				} else if (gv.hasAddNewValue()) {

					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Edit Value / Type...");
					mItem.setEnabled(canModify);

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_VALUE);

					mItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldEdit));
					mItem.addSelectionListener(new ClearListener(this));
					startGroup = true;
				}
			}

			if (AppInfo.hasFeature(AppFeature.REMOVE_FIELD)) {

				if (gv.hasRemoveField()) {

					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Remove Field...");

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD);

					mItem.setEnabled(canModify);
					mItem.setImage(blankImage);
					mItem.addSelectionListener(new RemoveFieldSelectionListener(this));
					startGroup = true;
				} else if (gv.isMultiSelection()) {

					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Remove Fields...");
					mItem.setEnabled(canModify);
					mItem.setImage(blankImage);
					mItem.addSelectionListener(new TableActionSelectionAdapter(this));
					startGroup = true;
				} else if (gv.hasRemoveElement()) {
					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Remove Element...");

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD);

					mItem.setEnabled(canModify);
					mItem.setImage(blankImage);
					mItem.addSelectionListener(new RemoveFieldSelectionListener(this));
				}
			}

			if (AppInfo.hasFeature(AppFeature.RENAME_FIELD) && gv.hasRenameKey()) {

				MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Rename Field...");
				mItem.setEnabled(canModify);

				ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_RENAME_FIELD);

				mItem.setImage(blankImage);
				mItem.addSelectionListener(new ViewResetSelectionListener(this));
				startGroup = true;
			}

			if (AppInfo.hasFeature(AppFeature.ADD_FIELD)) {
				if (gv.isArraySelected()) {
					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Add Element...");
					mItem.setEnabled(canModify);

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD);

					mItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
					mItem.addSelectionListener(new AddFieldSelectionListener(this));
					startGroup = true;
				} else if (gv.hasAddKey()) {
					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Add Field/Value...");
					mItem.setEnabled(canModify);

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD);

					mItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
					mItem.addSelectionListener(new ExportSelectionListener(this));
					startGroup = true;
				} else if (gv.hasAddColumn()) {
					MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
					mItem.setText("Add Field (Column)...");
					mItem.setEnabled(canModify);

					ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD);

					mItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
					mItem.addSelectionListener(new CopySelectionListener(this));
					startGroup = true;
				}
			}

			if (gv.hasBinaryField()) {

				ActionMenuItem.create("Save to File...", msi.menu, (Listener) event -> exportBinaryField());
				ActionMenuItem.create("Load from File...", msi.menu, (Listener) event -> importBinaryField());

				startGroup = true;
			}

			// Disable submenu if no valid options have been added
			if (!startGroup) {
				msi.menuItem.setEnabled(false);
			}
		}

		// The Document submenu is always added, even when it ends up disabled.
		boolean startGroup = false;
		MenuAndItem msi = SwtUtils.createSubmenuItem(menu, "Document", IconRegistry2.getIcon(GuiIcon.Document),
				Integer.valueOf(index));
		index++;

		if (gv.hasAddDoc()) {

			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Insert Document...");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);

			mItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentAdd));
			mItem.setEnabled(canModify);
			mItem.addSelectionListener(new ViewCloseSelectionAdapter(this));
			startGroup = true;
		}

		if (gv.hasDeleteDoc()) {
			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Delete Document...");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);

			mItem.setEnabled(canModify);
			mItem.setImage(blankImage);
			mItem.addSelectionListener(new DeleteSelectionListener(this));
			startGroup = true;
		} else if (gv.isMultiSelection()) {
			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Delete Selected Documents...");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);

			mItem.setEnabled(canModify);
			mItem.setImage(blankImage);
			mItem.addSelectionListener(new TableActionSelectionAdapter(this));
			startGroup = true;
		}

		if (gv.hasViewJson()) {
			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("View Document (JSON)...");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);

			mItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
			mItem.addSelectionListener(new ViewRefreshSelectionListener(this));
			startGroup = true;
		}

		if (gv.hasEditJson()) {
			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Edit Document (JSON)...");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);

			mItem.setEnabled(canModify);
			mItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentEdit));
			mItem.addSelectionListener(new ViewRefreshSelectionAdapter(this));
			startGroup = true;
		}

		// Disable submenu if no valid options have been added
		if (!startGroup) {
			msi.menuItem.setEnabled(false);
		}

		// The separator is inserted at the running index, right after the submenus placed at the
		// top.
		if (index > 0) {
			new MenuItem(menu, SWT.SEPARATOR, index);
			index++;
		}

		if (resultsView.isJsonShown()) {
			// The JSON editor's own clipboard entries: copy the selected text, select all.
			resultsView.getJsonView()
					.getViewer()
					.addCopyItem(menu, "&Copy");
			resultsView.getJsonView()
					.getViewer()
					.addSelectAllItem(menu);
		}

		boolean startGroup1 = false;
		// The Copy submenu is appended at the end, not at a fixed index.
		msi = SwtUtils.createSubmenuItem(menu, "Copy", copyImage);

		if (resultsView.isJsonShown()) {
			resultsView.getJsonView()
					.getViewer()
					.addCopyItem(msi.menu, "&Copy Text Selection");
			startGroup1 = true;
		}

		// A single value is offered four ways, as text, value, field and path, followed by a
		// separator.
		if (gv.hasCopyValue()) {

			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Value As Text");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);

			mItem.setImage(copyImage);
			mItem.addSelectionListener(new ValueAsTextListener(this));

			mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Value");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new CopyValueSelectionListener(this));
			mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Field");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new FieldCopyListener(this));

			mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Field Path");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new FieldPathSelectionListener(this));

			new ActionMenuItem(msi.menu, SWT.SEPARATOR);
			startGroup1 = true;
		} else if (gv.hasCopyMultipleValues()) {

			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Selected Items");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);

			mItem.setImage(copyImage);
			mItem.addSelectionListener(new FieldSortSelectionListener(this));
			new ActionMenuItem(msi.menu, SWT.SEPARATOR);
			startGroup1 = true;
		}

		// Document copies follow the document flags. A selection of several values also gets a
		// separate documents copy.
		if (gv.hasCopyDoc()) {

			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Document");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new CopyDocumentSelectionListener(this));
			startGroup1 = true;
		} else if (gv.hasCopyMultipleDocs()) {

			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Selected Documents");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new ViewActionSelectionListener(this));
			startGroup1 = true;
		} else if (gv.hasCopyMultipleValues()) {

			MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Selected Items");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);

			mItem.setImage(copyImage);
			mItem.addSelectionListener(new FieldActionListener(this));

			mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
			mItem.setText("Copy Selected Documents");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);

			mItem.setImage(duplicateImage);
			mItem.addSelectionListener(new SecondaryViewActionSelectionListener(this));
			startGroup1 = true;
		}

		// CSV and Excel items depend on their own features. A missing feature drops its two items
		// without disabling the submenu.
		if (gv.hasCopyDocCsv()) {

			if (AppInfo.hasFeature(AppFeature.COPY_DOCUMENT_AS_CSV)) {
				// Copy rows as CSV
				MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Document as CSV");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopyCsvSelectionListener(this));

				// Copy rows as CSV, no header
				mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Document as CSV (no headers)");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopyCsvNoHeaderListener(this));
				startGroup1 = true;
			}

			if (AppInfo.hasFeature(AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
				// Copy rows for Excel
				MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Document for Excel");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopyExcelListener(this));

				// Copy rows for Excel, no header
				mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Document for Excel (no headers)");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopyExcelNoHeaderListener(this));
				startGroup1 = true;
			}
		} else if (gv.hasCopyMultipleDocsCsv()) {

			if (AppInfo.hasFeature(AppFeature.COPY_DOCUMENT_AS_CSV)) {
				// Copy rows as CSV
				MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Selected Documents as CSV");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopySelectedCsvListener(this));

				// Copy rows as CSV, no header
				mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Selected Documents as CSV (no headers)");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopySelectedCsvNoHeaderListener(this));
				startGroup1 = true;
			}

			if (AppInfo.hasFeature(AppFeature.COPY_DOCUMENT_FOR_EXCEL)) {
				// Copy rows for Excel
				MenuItem mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Selected Documents for Excel");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopySelectedExcelListener(this));

				// Copy rows for Excel, no header
				mItem = new ActionMenuItem(msi.menu, SWT.PUSH);
				mItem.setText("Copy Selected Documents for Excel (no headers)");
				mItem.setImage(blankImage);
				mItem.addSelectionListener(new CopySelectedExcelNoHeaderListener(this));
				startGroup1 = true;
			}
		}

		// Disable submenu if no valid options have been added
		if (!startGroup1) {
			msi.menuItem.setEnabled(false);
		}

		// Paste is a top-level item, outside the Copy submenu.
		if (gv.hasPasteDocument()) {
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Paste Document(s)...");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_EDIT_PASTE_DOCUMENTS);

			mItem.setImage(pasteImage);
			mItem.addSelectionListener(new PasteSelectionListener(this));
		}

		// One separator covers the expand and collapse items.
		if (gv.hasExpand() || gv.hasCollapse() || gv.hasExpandRecursive()) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (gv.hasExpand()) {
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Expand");

			ShortcutBinder.bind(mItem, ShortcutAction2.GENERAL_EXPAND);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new ViewExpandSelectionAdapter(this));
		}

		if (gv.hasExpandRecursive()) {
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Expand Recursively");

			ShortcutBinder.bind(mItem, ShortcutAction2.GENERAL_EXPAND_RECURSIVELY);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new ExpandAllListener(this));
		}

		if (gv.hasCollapse()) {
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Collapse");

			ShortcutBinder.bind(mItem, ShortcutAction2.GENERAL_COLLAPSE);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new NavigateSelectionListener(this));
		}

		if (AppInfo.hasFeature(AppFeature.FOLLOW_REFERENCE) && gv.hasFollowId()) {
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Follow Reference");
			mItem.setImage(blankImage);

			ShortcutBinder.bind(mItem, ShortcutAction2.RESULT_VIEWS_FOLLOW_REFERENCE);

			mItem.addSelectionListener(new ViewSaveSelectionAdapter(this));
		}

		// A separator is added only when at least one step or embedded-field item follows.
		if (gv.hasStepInto() || gv.hasStepIntoIndividually() || gv.hasStepOut()
				|| AppInfo.hasFeature(AppFeature.TOGGLE_EMBEDDED_FIELDS) && gv.firstEmbeddedFeature().isPresent()) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (gv.hasStepInto()) {

			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Step Into Column");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_COLUMN);
			mItem.setImage(IconRegistry2.getIcon(GuiIcon.TableColumn));
			mItem.addSelectionListener(new ExecuteQueryListener(this));
			menu.setDefaultItem(mItem);
		}

		if (gv.hasStepIntoIndividually()) {

			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Step Into Cell");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_CELL);

			mItem.setImage(IconRegistry2.getIcon(GuiIcon.TableCell));
			mItem.addSelectionListener(new FieldCompactSelectionListener(this));
		}

		// The label and icon follow whether the first embedded action shows or hides fields.
		if (AppInfo.hasFeature(AppFeature.TOGGLE_EMBEDDED_FIELDS) && gv.firstEmbeddedFeature().isPresent()) {

			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);

			switch ((DocsViewAction) gv.firstEmbeddedFeature().get()) {
			case COLLECTION_SHOW_EMBEDDED_FIELDS:
				mItem.setText("Show Embedded Fields");
				mItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowEmbedded));
				break;
			case COLLECTION_HIDE_EMBEDDED_FIELDS:
				mItem.setText("Hide Embedded Fields");
				mItem.setImage(IconRegistry2.getIcon(GuiIcon.HideEmbedded));
				break;
			default:
				break;
			}

			ShortcutBinder.bind(mItem, ShortcutAction2.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS);

			mItem.addSelectionListener(new ToggleEmbeddedFieldsListener(this));

			mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Show All Embedded Fields");
			mItem.setImage(blankImage);
			mItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showEmbeddedFields()));

			mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Hide All Embedded Fields");
			mItem.setImage(blankImage);
			mItem.addSelectionListener(new ViewPrintSelectionAdapter(this));

			mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Restore Default View");
			mItem.setImage(blankImage);
			mItem.addSelectionListener(new RunActionSelectionListener(this));
		}

		if (gv.hasStepOut()) {

			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Step Out");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_VIEW_STEP_OUT);

			mItem.setImage(blankImage);
			mItem.addSelectionListener(new SaveSelectionListener(this));
		}

		// The active view adds its own items after the shared ones.
		if (resultsView.getActiveView() != null) {
			resultsView.getActiveView()
					.attachMenu(menu);
		}

		if (resultsView.isJsonShown()) {
			resultsView.getJsonView()
					.getViewer()
					.addSectionItems(menu);
		}

		if (gv.hasFind()) {

			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Visual Query Builder");

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_VQB);

			mItem.setImage(IconRegistry2.getIcon(GuiIcon.VisualQueryBuilder));
			mItem.addSelectionListener(new OwnerRefreshListener(this));
		}

		// Separate refresh action
		new MenuItem(menu, SWT.SEPARATOR);
		ActionMenuItem refreshItem = new ActionMenuItem(menu, SWT.PUSH);
		refreshItem.setText("Refresh View");

		ShortcutBinder.bind(refreshItem, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);

		refreshItem.applyBlankImage();
		// Refresh is always present but disabled unless the flags allow it.
		refreshItem.setEnabled(gv.hasRefresh());
		refreshItem.addSelectionListener(new RefreshViewListener(this));

		if (gv.hasRefreshDoc()) {
			ActionMenuItem refreshDocumentItem = new ActionMenuItem(menu, SWT.PUSH);
			refreshDocumentItem.setText("Refresh Document");
			refreshDocumentItem.applyBlankImage();
			// Refresh Document follows canModify, like the edit items.
			refreshDocumentItem.setEnabled(canModify);

			ShortcutBinder.bind(refreshDocumentItem, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_DOCUMENT);

			refreshDocumentItem.addSelectionListener(new OwnerSelectionAdapter(this));
		}

		// In a read-only view the update and delete dialog items are left out, not just disabled.
		if (!isReadOnly() && gv.hasUpdateRemoveDialog()) {
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Update Dialog...");
			mItem.setEnabled(canModify);

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_COLLECTION_UPDATE_DIALOG);

			mItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowUpdateDialog));
			mItem.addSelectionListener(new ClearSearchListener(this));

			mItem = new ActionMenuItem(menu, SWT.PUSH);
			mItem.setText("Delete Dialog...");
			mItem.setEnabled(canModify);

			ShortcutBinder.bind(mItem, ShortcutAction2.MAIN_MENU_COLLECTION_REMOVE_DIALOG);

			mItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowRemoveDialog));
			mItem.addSelectionListener(new ResultsSelectionListener(this));
		}
	}

	/**
	 * Disables the top bar and the results view while an operation runs; resumeOperation reverses
	 * it.
	 */
	private void suspendOperation() {
		setEnabledGroup(false);

		if (!SwtUtils.isWidgetDisposedOrNull(resultsView)) {
			resultsView.setEnabled(false);
		}
	}

	/**
	 * Controls are re-enabled only as far as the composite itself is enabled.
	 */
	private void resumeOperation() {
		boolean enabled = isEnabled();
		setEnabledGroup(enabled);
		if (!SwtUtils.isWidgetDisposedOrNull(resultsView)) {
			resultsView.setEnabled(enabled);
		}
	}

	/**
	 * Shows or hides the visual query builder; views with a query editor provide one.
	 */
	public void toggleVisualBuilder() {
	}

	/**
	 * resultsView must exist. Also switches editing in the results views.
	 */
	public void setEditAllowed(boolean editAllowed) {
		this.editAllowed = editAllowed;
		resultsView.applyEditable(editAllowed);
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Title and progress of the view go to this tab; by default the tab of the enclosing folder.
	 */
	public void setTabItem(TabItem2 tabItem) {
		this.hostTabItem = tabItem;
		refreshTitle();
	}

	@Override
	public TabItem2 getTabItem() {
		return hostTabItem != null ? hostTabItem : super.getTabItem();
	}

	public void refreshNow() {
		refreshIfAlive();
	}

	/**
	 * These methods only pass the call to the table view and do nothing without one; the
	 * feature-gated ones may show a feature notice first.
	 */
	public void disableEmbeddedFields() {

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.stepIntoCell(false);
		}
	}

	public void enableEmbeddedFields() {

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.stepIntoCell(true);
		}
	}

	public void showEmbeddedFields() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
			return;
		}

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.showAllEmbeddedFields();
		}
	}

	public void hideEmbeddedFields() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
			return;
		}

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.toggleEmbeddedFields();
		}
	}

	public void showAllEmbeddedFields() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
			return;
		}

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.hideAllEmbeddedFields();
		}
	}

	public void hideAllEmbeddedFields() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.TOGGLE_EMBEDDED_FIELDS)) {
			return;
		}

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.restoreDefaultView();
		}
	}

	public void restoreDefaultView() {

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.stepOut();
		}
	}

	public void collapseAllEmbedded() {

		DocsView qa = resultsView.getTableView();

		if (qa != null) {
			qa.showRoot();
		}
	}

	/**
	 * The tree edit hooks do nothing in the base view.
	 */
	@Override
	public void addItem(DocumentField2 currentDoc, TreeViewer treeViewer) {
	}

	@Override
	public void addItem(ObjectField currentObject, TreeViewer treeViewer) {
	}

	@Override
	public void addItem(ArrayField currentArray, TreeViewer treeViewer) {
	}

	@Override
	public void removeItem(DocumentField2 currentDoc, TreeViewer treeViewer) {
	}

	@Override
	public void removeItem(ObjectField currentObject, TreeViewer treeViewer) {
	}

	@Override
	public void removeItem(ArrayField currentArray, TreeViewer treeViewer) {
	}

	/**
	 * Writes a new value and type for the field. The controls are disabled first and come back at
	 * once when the editor does not start the write.
	 */
	@Override
	public void onValueChanged(DocumentField root, FieldType newType, Object newValue, CaptureFlags gc) {

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		suspendOperation();
		// The history prompt comes after the controls are disabled and before the write.
		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		// Optional.ofNullable lets callers pass no capture flags.
		if (documentOps.updateFieldValueWithOptional(getConnection(), dbName, collectionName, this,
				root, newType, newValue, Optional.ofNullable(gc))) {
			showStatusMessage("Setting value of '" + root.getPath() + "'");
		} else {
			resumeOperation();
		}
	}

	/**
	 * Same as onFieldChangedWithContext without capture flags.
	 */
	public void onFieldChanged(DocumentField target, List path, int level, String newName, FieldType newType,
			Object newValue, SearchScope scope) {
		onFieldChangedWithContext(target, path, level, newName, newType, newValue, scope, null);
	}

	/**
	 * Adds newName with the given type and value at path under targetTree. A parent key in the way
	 * brings up the question of populateExclusionFilter.
	 */
	@Override
	public void onFieldChangedWithContext(DocumentField targetTree, List path, int level, String newName,
			FieldType newType, Object newValue, SearchScope scope, CaptureFlags gc) {
		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		DocumentField newField = new DocumentField(newName, newType, newValue);
		// Controls are disabled only after the read-only, busy and history checks.
		suspendOperation();

		if (documentOps.addNewValue(getConnection(), dbName, collectionName, this, targetTree,
				path, level, newField, scope, getDefaultQuery(), populateExclusionFilter(getShell()),
				Optional.ofNullable(gc))) {
			removeStaleField(newName);
			showStatusMessage("Adding new key and value");
		} else {
			resumeOperation();
		}
	}

	private void removeStaleField(String newName) {
		// A column the user added by hand is dropped once a real field with that name has been
		// written, so the table does not show it twice.
		resultsView.getTableView().getTableView()
				.ifPresent(controller -> controller.getAddedColumns()
						.removeIf(column -> column.getName()
								.equals(newName)));
	}

	/**
	 * The function returns true only when the user picks "Overwrite", which is button index 0. Any
	 * other choice or closing the dialog cancels.
	 */
	public static Function populateExclusionFilter(Shell shell) {
		// The parent's serialized value is shown cut to 50 characters.
		return (Function<DocumentField, Boolean>) root -> MessageDialogs.showMessage(shell, "Set Value",
				"Do you want to overwrite parent key\n'" + root.getPath() + "' of type " + root.getType().toString()
						+ ":\n" + TextUtils2.truncate(new BsonUtils().serialize(root), 50) + "\n?",
				3, new String[] { "&Overwrite", "&Cancel" }, 0) == 0;
	}

	/**
	 * Renames root to newName in the database. The controls are disabled first and come back when
	 * no request is sent.
	 */
	@Override
	public void showDocumentMessage(DocumentField root, String newName) {

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		suspendOperation();

		if (documentOps.updateFieldName(getConnection(), dbName, collectionName, this, root, newName)) {
			showStatusMessage("Renaming field '" + root.getPath() + "'");
		} else {
			resumeOperation();
		}
	}

	/**
	 * Shows the number of selected items in the status bar.
	 */
	@Override
	public void onOpen() {

		if (busy) {
			return;
		}

		// Keeps the combo in step with the view actually shown.
		selectViewType(getCurrentViewType());
		int count = resultsView.getSelectedCount();

		if (count == 0) {
			statusLabel.setText("");
		}

		if (isTreeView()) {
			statusLabel.setText(TextUtils2.formatCount(count, "item") + " selected");
		} else {
			statusLabel.setText(TextUtils2.formatCount(count, "document") + " selected");
		}
	}

	/**
	 * Shows the buffered documents from offset on and returns how many were shown, the number the
	 * status label reports.
	 */
	protected int showPage(int offset, int count) {
		List result = pageBuffer.getRange(offset, count);

		// A new invisible root is built for every page, replacing the previous page's nodes.
		ContainerNode root = ContainerNode.create(getConnection(), getDbName(), getCollectionName());
		root.setVisible(false);

		root.setDocuments(result);
		// The offset must be stored before the row numbers are applied, because numbering starts
		// from it.
		this.pageOffset = offset;
		applyRowNumbers(root);

		resultsView.setDocuments(root);
		updatePageLabel(offset);

		updateToolItems();

		// Grouped digits in the default locale, unlike the page label, which always uses
		// Locale.US.
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(true);

		StringBuilder builder = new StringBuilder();
		builder.append("Displaying ");
		builder.append(format.format(result.size()));
		builder.append(TextUtils2.pluralize(" document", result.size()));
		statusLabel.setText(builder.toString());
		resultsShown = true;
		return result.size();
	}

	@Override
	public void updateToolItems() {

		SwtUtils.setToolItemEnabled(firstPageItem, pageOffset > 0);
		SwtUtils.setToolItemEnabled(prevPageItem, pageOffset > 0);
		SwtUtils.setToolItemEnabled(nextPageItem, !isLastPage());
		// Result navigation re-enables the lock toggle and the view controls. They stay disabled
		// until the first page is shown.
		SwtUtils.setToolItemEnabled(readOnlyLockItem, true);
		SwtUtils.setControlEnabled(viewTypeCombo, true);
		SwtUtils.setToolItemEnabled(viewSettingsItem, true);
	}

	/**
	 * Prefix the top level document nodes with their row numbers.
	 */
	protected void applyRowNumbers(ContainerNode root) {
		if (root == null) {
			return;
		}

		// Row numbers continue from the page offset. For example, offset 50 labels the first
		// document "(51)". Flagged documents, which were inserted by the user, keep their
		// "(added)" name and do not consume a number.
		int rowNumber = pageOffset;
		for (DocumentField2 document : root.getDocuments()) {
			if (document != null && !document.flagged) {

				rowNumber++;

				// The label is "(n)" followed by the formatted _id when the document has one.
				document.setName(
						"(" + String.valueOf(rowNumber) + ")" +
								(document.hasField("_id")
										? " {_id : " + valueHandler.formatId(document.getIdField()) + "}" : ""));
			}
		}
	}

	/**
	 * For example, a root of 22 nodes with 2 added documents gives 20.
	 */
	protected int countPageDocuments() {
		ContainerNode root = getDocuments();
		if (root == null) {
			return 0;
		}
		// Inserted documents are shown in the root but are not part of the page buffer. They are
		// left out so offsets stay aligned with the query results.
		return root.size() - addedDocuments.size();
	}

	protected void updatePageLabel(int pageOffset) {

		if (SwtUtils.isWidgetDisposedOrNull(pageCountLabel)) {
			return;
		}

		int documentCount = countPageDocuments();
		StrBuilder builder = new StrBuilder();
		builder.append("Documents ");

		if (documentCount > 0) {
			// The label counts from 1. For example, offset 50 with 20 documents reads "Documents
			// 51 to 70". Added documents are reported separately as "(+ n added)".
			builder.append(NumberFormat.getNumberInstance(Locale.US).format(pageOffset + 1));
			builder.append(" to ");
			builder.append(NumberFormat.getNumberInstance(Locale.US).format(pageOffset + documentCount));
		} else {
			builder.append("-- to --");
		}

		if (!addedDocuments.isEmpty()) {
			builder.append(" (+ ");
			builder.append(NumberFormat.getNumberInstance(Locale.US).format(addedDocuments.size()));
			builder.append(" added)");
		}

		pageCountLabel.setText(builder.toString());
		// The parent is laid out again because the label's width changes with its text.
		pageCountLabel.getParent().layout(true, true);
	}

	/**
	 * Moves to another page, straight from the buffer when it holds the range and otherwise
	 * through requestPage.
	 */
	protected void changePage(int offset, int count) {

		// Leaving the page drops the locally added documents from view. The user must confirm with
		// the first button, and any other choice keeps the page.
		if (!addedDocuments.isEmpty()) {

			// Confirm page change
			if (MessageDialogs.showMessage(getShell(), "Added Documents",
					"You have manually added documents on this page. These documents have been written to your collection.\n\n"
							+ "Note that these newly added documents were not part of your current result set and "
							+ "will not be shown again here when you move away from the current page.",
					SWT.ICON_INFORMATION, new String[] { IDialogConstants.OK_LABEL, "Stay On Page" }, 0) != 0) {
				return;
			}
			// Added documents are forgotten only after the user agreed to leave.
			addedDocuments.clear();
		}

		// A range already held in the page buffer is shown without a query. The duration label is
		// therefore set to zero.
		if (pageBuffer.containsRange(offset, count)) {
			showPage(offset, count);
			durationLabel.setDurationWithFormat(Duration.ZERO, false);
			resultsView.focusActiveView();
		} else {
			requestPage(offset, count);
		}
	}

	protected boolean hasResultSetLimited() {
		return this.cursorResult != null && this.cursorResult.hasLimit();
	}

	/**
	 * -1 means the cursor has no limit.
	 */
	protected int getResultSetLimit() {
		if (this.cursorResult != null && this.cursorResult.hasLimit()) {
			return this.cursorResult.getLimit();
		} else {
			return -1;
		}
	}

	@Override
	public void showResult(CursorResult cursorResult, boolean firstPage) {

		if (isDisposed()) {
			return;
		}

		// Results from a cursor that is not tied to the current progress come from a cancelled or
		// superseded query and are ignored.
		if (!cursorResult.matchesFilter(currentProgress)) {
			Logger.debug("Discarding cancelled result for " + cursorResult);
			return;
		}

		applyResults(cursorResult, firstPage);
	}

	/**
	 * Installs a new cursor result and shows the page at its offset. A null result shows an empty
	 * page and, for a first page, a zero count.
	 */
	private void applyResults(CursorResult result, boolean firstPage) {
		this.cursorResult = result;
		// New results always replace the local list of added documents.
		addedDocuments.clear();

		if (result == null) {
			showPage(0, pageSize);

			if (firstPage) {
				statusLabel.setText("0 documents in result");
				resultsShown = true;
			}
		} else {

			CollectionInfo info = result.getCollectionInfo();
			if (info != null) {
				resultsView.getTableView().setProjection(info.getProjection());
			}

			// The buffer is loaded at the result's buffer offset, which can differ from the offset
			// shown.
			pageBuffer.loadPages(result.getRoot().getDocuments(), result.getBufferOffset());
			showPage(result.getOffset(), pageSize);

			Duration duration = result.getDuration();
			// Without a duration the label keeps its previous value.
			if (duration != null) {
				if (lastRefreshTime != null) {
					durationLabel.setStartTime(lastRefreshTime);
				}

				durationLabel.setDuration(duration);
				durationLabel.setEndTime(LocalDateTime.now());
			}

			// setSearchable(false) clears this, and the focus then stays where it is.
			if (keepResultsOnSwitch) {
				resultsView.focusActiveView();
			}
		}

		ViewType viewType = resultsView.getActiveType();

		// On macOS the enclosing TabFolder2 is laid out again after tree results arrive. The
		// search walks up the parents until the first TabFolder2 is found.
		if (Platform2.isMac() && ViewType.TREE.equals(viewType)) {

			TabFolder2 tabFolder = null;
			Control parent = resultsView.getParent();

			while (parent != null) {

				if (parent instanceof TabFolder2) {

					tabFolder = (TabFolder2) parent;
					break;
				}

				parent = parent.getParent();
			}

			if (tabFolder != null) {
				tabFolder.layout(true, true);
			}
		}
	}

	/**
	 * Applied as a first page without comparing the result to the active operation.
	 */
	@Override
	public void onResultsReady(CursorResult result) {
		DocsViewListener.super.onResultsReady(result);

		if (isDisposed()) {
			return;
		}

		applyResults(result, true);
	}

	/**
	 * The refresh timer is cancelled first, so a failing query does not run again on its schedule.
	 */
	@Override
	public void onResultsError(CursorResult result, Throwable e) {

		TaskScheduler.cancel(refreshTimer);
		DocsViewListener.super.onResultsError(result, e);
		clearResultSetState();
	}

	/**
	 * Closes the query but keeps cursorResult, so the paging checks still read it.
	 */
	protected void clearResultSetState() {
		if (this.cursorResult != null) {
			this.cursorResult.closeQuery();
		}
	}

	/**
	 * Sets the refresh interval; may be null for non-repeating operation.
	 */
	public void setRefreshInterval(Duration interval) {
		this.refreshInterval = interval;
	}

	public Duration getRefreshInterval() {
		return refreshInterval;
	}

	public void setLastRefreshTime(LocalDateTime time) {
		this.lastRefreshTime = time;
	}

	/**
	 * Redraws one changed field; ignored once disposed.
	 */
	@Override
	public void refreshField(DocumentField field) {

		if (isDisposed()) {
			return;
		}

		resultsView.updateDocument(field);
	}

	/**
	 * Removes the field from its object parent in the view and selects the next field, in
	 * alphabetical order when the tree is sorted that way. A field without an object parent is
	 * left alone.
	 */
	@Override
	public void onFieldRemoved(DocumentField field) {

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (isDisposed()) {
			return;
		}

		DocumentField parent = field.getParent();

		if (parent == null || !(parent instanceof ObjectField)) {
			return;
		}

		ObjectField object = (ObjectField) parent;
		DocumentField nextField;

		if (resultsView.isTreeShown()) {

			if (resultsView.getTreeView()
					.getSortOrder() == KeyOrder.Alphabetical) {
				// The next field is found before the removal, since it is located relative to the
				// removed one.
				nextField = object.nextAlphabetical(field);
			} else {
				nextField = object.nextField(field);
			}
		} else {
			nextField = object.nextField(field);
		}

		object.removeChild(field);
		notifyChange(object, ChangeKind.FIELD_REMOVED);
		resultsView.selectDocument(nextField);
	}

	@Override
	public void notifyChange(DocumentField node, ChangeKind operation) {

		if (isDisposed()) {
			return;
		}

		resultsView.notifyChange(node, operation);
	}

	@Override
	public void onRefreshDocument(DocumentField2 item) {

		if (isDisposed()) {
			return;
		}

		DocsViewEvent hm = documentOps.refreshDocument(getConnection(), dbName, collectionName, item, this);

		// A null handle means no refresh was started; the view stays as it is.
		if (hm == null) {
			return;
		}

		// A refresh of one document must not overwrite the remembered info of the page query when
		// its progress is cleared.
		this.rememberInfo = false;
		setActiveOperation(hm);

		showStatus("Refreshing document", true, false);
		operationPending = true;
		countPending = true;
	}

	/**
	 * Drops the runnable once the view or the display is gone, so callbacks never run on disposed
	 * widgets.
	 */
	@Override
	public void asyncExecOnUiThread(Runnable runnable) {

		if (isDisposed()) {
			return;
		}

		if (getDisplay().isDisposed()) {
			return;
		}

		getDisplay().asyncExec(runnable);
	}

	/**
	 * Ends the current operation before the message. An empty message only ends it.
	 */
	@Override
	public void showInfoDialog(final String title, final String message) {

		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();
			if (!Strings.isNullOrEmpty(message)) {
				MessageDialogs.showInformation(getShell(), title, message);
			}
		});
	}

	/**
	 * With refresh set, the dialog's first button reruns the query.
	 */
	@Override
	public void onRefreshPrompt(final String title, final String message, final boolean refresh) {

		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();

			if (Strings.isNullOrEmpty(message)) {
				return;
			}

			if (refresh) {

				if (MessageDialogs.showMessage(getShell(), title,
						message + "\n\nWould you like to refresh your view?",
						SWT.ICON_INFORMATION, new String[] { "Refresh View", IDialogConstants.CLOSE_LABEL }, 0) == 0) {

					refresh();
				}
			} else {

				MessageDialogs.showInformation(getShell(), title, message);
			}
		});
	}

	/**
	 * Always ends the current operation. A null error shows nothing; otherwise the first button
	 * refreshes the view.
	 */
	@Override
	public void reportError(final String title, final Throwable error) {

		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();

			if (error != null && MessageDialog2.show(getShell(),
					Strings.isNullOrEmpty(title) ? "Operation Failed" : title,
					ExceptionMessages.withCause("", error),
					MessageDialog2.builder()
							.setSeverity(MessageType.ERROR)
							.setButtons("Refresh View", IDialogConstants.CLOSE_LABEL)
							.setClosable(false)) == 0) {
				refresh();
			}
		});
	}

	public void addAfterRefreshHook(Runnable hook) {
		afterRefreshHooks.add(hook);
	}

	/**
	 * Ends the current operation: re-enables the controls, hides the status bar, clears the busy
	 * flags and drops the active handle. May be called from any thread.
	 */
	@Override
	public void finishOperation() {

		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			// Hooks run while busy is still set; it is cleared further down.
			setNavigationEnabled(true);

			afterRefreshHooks.forEach((Consumer<Runnable>) hook -> hook.run());

			if (statusThread != null) {
				statusThread.interrupt();
			}

			// Bumping the sequence invalidates any delayed status still queued, so it cannot
			// reappear after the operation has finished.
			this.statusSequence += 1;

			if (!resultsShown) {
				statusLabel.setText("");
			}

			if (progressBar != null) {
				progressBar.dispose();
				progressBar = null;
			}

			// A repeating refresh stops whenever any operation ends.
			if (refreshTimer != null) {
				TaskScheduler.cancel(refreshTimer);
			}

			GridData layoutData = (GridData) statusPane.getLayoutData();
			// A zero width hint collapses the status pane while idle. applyStatus widens it again
			// to a scaled 250.
			layoutData.widthHint = 0;
			statusPane.setLayoutData(layoutData);
			statusPane.setVisible(false);

			statusToolBar.setVisible(false);
			statusComposite.layout(true);

			// All busy flags are cleared here on the UI thread. Every operation path must end in
			// finishOperation, or later actions stay blocked by the busy checks.
			operationPending = false;
			countPending = false;
			busy = false;
			operationStatus = null;

			// Controls come back only as far as this composite itself is enabled.
			resumeOperation();

			// Clearing the progress here triggers setActiveOperation to remember the collection info of
			// the finished operation.
			setActiveOperation((DocsViewEvent) null);
		});
	}

	@Override
	public DocsViewEvent getActiveOperation() {
		return currentProgress;
	}

	@Override
	public void setActiveOperation(DocsViewEvent progress) {

		// The last info is captured only when an existing progress is being cleared. Swapping one
		// progress for another keeps the previous lastInfo.
		if (progress == null && currentProgress != null) {

			// The collection info of the finished operation becomes the fallback for
			// getCollectionInfo(), unless the operation asked not to be remembered. The flag then
			// resets to true for the next operation.
			if (rememberInfo && currentProgress.getCollectionInfo() != null) {
				lastInfo = currentProgress.getCollectionInfo();
			}
			rememberInfo = true;
		}
		this.currentProgress = progress;
	}

	public CollectionInfo getCollectionInfo() {
		// While an operation runs, its own collection info wins. Otherwise the info remembered
		// from the last operation that was allowed to store it is used.
		return currentProgress != null ? currentProgress.getCollectionInfo() : lastInfo;
	}

	/**
	 * Unlike reportError, this does not end the operation.
	 */
	@Override
	public void showErrorMessage(final String title, final String message, final Throwable error) {

		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			MessageDialogs.showError(getShell(), title, message, error);
		});
	}

	@Override
	public void showMessage(final String title, final String message) {

		SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			MessageDialogs.showInformation(getShell(), title, message);
		});
	}

	/**
	 * Errors are logged with their stack trace. Otherwise a duration is appended, e.g. "Query (120
	 * ms)".
	 */
	@Override
	public void log(String msg, String duration, Throwable t) {
		if (t != null) {
			Logger.error(t, msg);
		} else {
			Logger.info(duration == null ? msg : msg + " (" + duration + ")");
		}
	}

	@Override
	public void setStatus(String text) {
		// tasks report their progress from their own threads
		SwtUtils.runInUiThread(() -> showStatus(text, false, false));
	}

	private void showDocumentCount(long count) {

		if (isDisposed()) {
			return;
		}

		String countMessage = NumberFormat.getNumberInstance(Locale.US).format(count) + " "
				+ TextUtils2.pluralize("document", count) + " found matching your search criteria";

		// The second button copies the bare number, e.g. "1234", while the message shows "1,234".
		if (MessageDialogs.showMessage(getShell(), "Document Count", countMessage,
				SWT.ICON_INFORMATION, new String[] { "&OK", "&Copy Value To Clipboard" }, 0) == 1) {

			Clipboard2.copyText(Long.toString(count));
		}
	}

	@Override
	public void onValueError(DocumentField field, Object oldValue, Throwable t) {

		if (isDisposed()) {
			return;
		}

		MessageDialogs.showError(getShell(), "Update error", "Couldn't store value in field '" + field.getPath() + "'", t);

		// The old value is restored in the model and the field is redrawn, so the view matches the
		// database after a failed write.
		field.setValue(oldValue);
		resultsView.updateDocument(field);
		finishOperation();
	}

	/**
	 * Restores the old name in the view. The operation is not ended here; DocumentUpdateTask ends
	 * it before calling this.
	 */
	@Override
	public void onRenameError(DocumentField field, String previousName, Throwable t) {

		if (isDisposed()) {
			return;
		}

		MessageDialogs.showError(getShell(), "Rename error", "Couldn't rename field to '" + field.getPath() + "'", t);

		field.setName(previousName);
		resultsView.updateDocument(field);
	}

	@Override
	public void replaceDocument(DocumentField2 original, DocumentField2 updated) {

		if (isDisposed()) {
			return;
		}

		// The replacement keeps the row label of the original, so its row number stays the same.
		updated.setName(original.getName());

		// Buffer and view are both updated, so paging back to this page shows the replacement.
		pageBuffer.replacePage(original, updated);
		resultsView.replaceDocument(original, updated);
	}

	/**
	 * null clears the selection. The page label is rebuilt because added documents change it.
	 */
	public void onSelectedField(DocumentField2 item) {

		if (isDisposed()) {
			return;
		}

		resultsView.setSelectedField(item);
		updatePageLabel(pageOffset);
	}

	/**
	 * null before the results view is built.
	 */
	public ContainerNode getDocuments() {

		if (resultsView == null) {
			return null;
		}
		return resultsView.getDocuments();
	}

	/**
	 * Reloads the current page through onPageRequested, which does nothing in the base view.
	 */
	@Override
	public void refresh() {

		if (isDisposed()) {
			return;
		}
		onPageRequested(pageSize, pageOffset);
	}

	/**
	 * Opens the "insert document" dialog.
	 */
	@Override
	public void onReset() {

		if (isReadOnlyBlocked("adding a new document")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		InsertDocumentDialog dialog = new InsertDocumentDialog(getShell(), this::validateJson, true);
		dialog.setOnAccept((Consumer<String>) s -> {
			// Controls are disabled before parsing; a parse error brings them back.
			suspendOperation();
			ExtendedJsonParser parser = new ExtendedJsonParser();

			try {

				if (parser.looksLikeArray(s)) {

					// Null entries in a JSON array are skipped. The remaining documents are
					// inserted one by one with separate requests.
					List docs = parser.parseDocuments(s, true).stream().filter(Objects::nonNull).toList();

					for (int i = 0; i < docs.size(); i++) {
						// Each document is sent on its own, so earlier ones stay inserted when a
						// later one fails.
						addDocumentFromJson((DocumentField2) docs.get(i), s, dialog);
					}
				} else {
					addDocumentFromJson(parser.parseDocument(s, true, true, true), s, dialog);
				}
			} catch (ParseException2 e) {
				MessageDialogs.showInformation(getShell(), "JSON Parse Error",
						e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
				resumeOperation();
			}
		});
		dialog.open();
	}

	private void addDocumentFromJson(DocumentField2 document, String json, InsertDocumentDialog dialog) throws ParseException2 {

		// The flag is reset for each document, so every parsed document in an array starts with a
		// clean failure state.
		addFailed = false;

		if (addDocumentCore(document, json, dialog)) {
			showStatusMessage("Adding document");
		} else {
			resumeOperation();
		}
	}

	/**
	 * Starts the insert and returns whether it was sent. The callback runs on the UI thread, adds
	 * the document to the page as an added one and ends the operation.
	 */
	public boolean addDocumentCore(DocumentField2 document, String json, InsertDocumentDialog dialog) throws ParseException2 {

		return documentOps.saveDocumentWithId(getConnection(), dbName, collectionName, document,
				(BiConsumer<Throwable, DocumentField2>) (error, item) -> asyncExecOnUiThread(() -> {

					if (isDisposed()) {
						return;
					}

					if (error == null) {
						// The flag marks the document as locally added. Row numbering skips it,
						// and deletion removes it from addedDocuments instead of the page buffer.
						item.flagged = true;
						DocumentField idField = item.getIdField();
						String idDisplay = "{_id : " + valueHandler.formatId(idField) + "}";
						// The row label is "(added) " plus the formatted _id, in place of a row
						// number.
						item.setName("(added) " + idDisplay);

						getDocuments().addDocument(item);
						onSelectedField(item);
						addedDocuments.add(item);
						updatePageLabel(pageOffset);

						// The dialog keeps the inserted text and shows which _id was added.
						dialog.setDocumentText(json, "Added document " + idDisplay);
						resultsView.selectDocument(item);
					} else if (!addFailed) {
						addFailed = true;
						dialog.setDocumentText(null, "Failed to insert document");
						reportError("Failed to insert document", error);
						// The dialog reopens with the text the user had typed.
						dialog.setInitialText(dialog.getEditorText());
						dialog.open();
					}

					// Success and failure both end the operation.
					finishOperation();
				}));
	}

	/**
	 * Reloads the selected document from the database.
	 */
	@Override
	public void onReloadDocument() {

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField field = resultsView.getSelectedDocument();

		if (field == null) {
			return;
		}

		onRefreshDocument(field.getDocument());
	}

	/**
	 * Deletes the selected document.
	 */
	@Override
	public void onExpand() {

		if (isReadOnlyBlocked("document deletion")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());
		DocumentField field = resultsView.getSelectedDocument();

		if (field == null) {
			return;
		}

		DocumentField2 document = field.getDocument();

		// A document whose _id was projected out cannot be addressed by a delete filter.
		if (document.getDocumentId() == null) {
			reportError("Failed to delete document", new Exception("_id field is currently excluded."));
			return;
		}

		// The capture flags come from the connection's history settings, as in getCaptureFlags.
		boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName, this.collectionName);
		boolean hidden = CollectionHistoryHelper.isRecordingDeletes(getConnection());

		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setHidden(hidden);
		gc5c.setReadOnly(readOnly);

		Object id = document.getIdValue();

		// Button 0 is Delete; Cancel or closing the dialog keeps the document.
		if (new ConfirmDialog(getShell(), "Delete document",
				"Delete document with _id '" + valueHandler.formatValue(id) + "' ?",
				new String[] { "&Delete Document", "&Cancel" }, gc5c).open() != 0) {
			return;
		}

		// The callback moves to the UI thread and then posts once more, so the view update runs
		// after pending UI events.
		Consumer consumer = (Consumer<Throwable>) error -> SwtUtils.runInUiThread(() -> {
			if (isDisposed()) {
				return;
			}

			asyncExecOnUiThread(() -> {

				if (error == null) {

					// Only documents from the database count toward the cursor total. Locally
					// added ones live in addedDocuments.
					if (document.flagged) {
						this.addedDocuments.remove(document);
					} else {
						this.pageBuffer.removePage(document);

						if (this.cursorResult != null) {
							this.cursorResult.decrementCount();
						}
					}

					ContainerNode root = resultsView.getDocuments();

					if (root != null) {
						root.removeDocument(document);
						// Row numbers are recomputed so the numbering after the deleted document
						// closes the gap.
						applyRowNumbers(root);
					}

					onSelectedField(null);
				} else {
					reportError("Failed to delete document", error);
				}

				finishOperation();
			});
		});

		// findDocumentId also gives an empty result when building the filter throws.
		Optional optional = findDocumentId(document);
		if (optional.isEmpty()) {
			reportError("Failed to delete document", new Exception("_id field is currently excluded."));
		} else {

			// The status comes first, so the view is busy before the async delete can call back.
			showStatusMessage("Deleting document");
			Document filter = (Document) optional.get();
			CaptureRequest request = new CaptureRequestBuilder()
					.withConnection(getConnection())
					.withDatabaseName(getDbName())
					.withCollectionName(collectionName)
					.withEventType(ActionType.Delete)
					.withQuery(filter)
					.withReadOnly(isReadOnly())
					.build();

			AsyncTask.runAsync(() -> {

				// The capture runs before the delete so the stored history reflects the document
				// before it is removed. It is reported only if the delete succeeded.
				Optional captured = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(request, Optional.of(gc5c)));
				DeleteOutcome outcome = (DeleteOutcome) AsyncTask
						.await(documentOps.deleteManyDocuments(getConnection(), getDbName(), collectionName, filter));

				if (!outcome.hasError()) {
					captured.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportDelete(request, y,
							outcome.getDeleteResult()));
				}

				return outcome;
			}).handle((outcome, e) -> {
				// An exception, an outcome with an error and success all reach the same callback,
				// which ends the operation.
				if (e != null) {
					consumer.accept(e);
				} else if (outcome.hasError()) {
					consumer.accept(outcome.getError());
				} else {
					consumer.accept(null);
				}
				return null;
			});
		}
	}

	/**
	 * Builds one $in filter over all ids, in set order. Any exception also gives an empty result.
	 */
	private Optional findIdsFromSet(LinkedHashSet set) {
		try {

			List ids = new ArrayList<>();

			BsonUtils bsonUtils = new BsonUtils();
			for (DocumentField2 item : (LinkedHashSet<DocumentField2>) set) {
				Object docId = item.extractId(bsonUtils);
				if (docId == null) {
					Logger.error("Unexpected issue. Doc id is null in the given document: " + item);
					return Optional.empty();
				}
				ids.add(docId);
			}

			// The result is a filter of the form { _id: { $in: [...] } }. A single document
			// without an id aborts the whole filter, so nothing is deleted.
			return Optional.of(new Document("_id", new Document("$in", ids)));
		} catch (Exception e) {
			Logger.error(e);
			return Optional.empty();
		}
	}

	private Optional findDocumentId(DocumentField2 item) {
		try {

			if (item.getDocumentId() == null) {
				return Optional.empty();
			}

			// The filter matches exactly one document by its _id value. A missing id yields an
			// empty result so the caller can report it.
			return Optional.of(new Document("_id", item.getIdValue()));
		} catch (Exception e) {
			Logger.error(e);
			return Optional.empty();
		}
	}

	/**
	 * Edit the value of the current node.
	 */
	@Override
	public void onFilter() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.EDIT_VALUE_TYPE)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		// editValueFlow returns true only when a write was started; only then is the busy status
		// shown.
		if (editValueFlow(getConnection(), dbName, collectionName, this, field,
				getDefaultQuery(), getShell(), documentOps, valueHandler)) {

			showStatusMessage("Editing value of '" + field.getPath() + "'");
		}
	}

	/**
	 * Follows the reference stored in the selected field.
	 */
	@Override
	public void onDispose() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.FOLLOW_REFERENCE)) {
			return;
		}
		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		}

		// For an ObjectId the user picks the target database and collection, which are saved per
		// field path as defaults for the next time.
		if (field.getType() == FieldType.OBJECT_ID) {
			RefTargetPair targetSettings = refTargets.loadTargets(getConnection(), dbName, collectionName, field.getPath());

			String defaultDb = targetSettings.getDbName();
			String defaultCollection = targetSettings.getCollectionName();
			FollowReferenceDialog dialog = new FollowReferenceDialog(getShell(), getConnection(),
					valueHandler.getFormatter().convert(field.getValue()).text,
					defaultDb, defaultCollection);

			if (dialog.open() != 0) {
				return;
			}

			String targetDatabaseName = dialog.getTargetDatabase();
			String targetCollectionName = dialog.getTargetCollection();

			// An empty target cancels without opening anything.
			if (targetDatabaseName.isEmpty() || targetCollectionName.isEmpty()) {
				return;
			}

			refTargets.saveTargets(getConnection(), dbName, collectionName, field.getPath(),
					targetDatabaseName, targetCollectionName);
		}

		// Other types skip the dialog and use what the reference or the saved targets hold.
		openReferencedItem(field);
	}

	/**
	 * A DBRef carries its own target; an empty database name falls back to this view's. Other
	 * values use the targets saved for the field path.
	 */
	protected void openReferencedItem(DocumentField field) {

		Object targetId;
		String targetDb;
		String targetCollection;

		if (field.getType() == FieldType.DBREF) {

			CollectionStats reference = AppWindow.getInstance().getReferenceResolver().resolve(field);
			targetId = reference.first;
			targetDb = (String) reference.second;
			targetCollection = (String) reference.third;

			if (targetDb == null || targetDb.trim().isEmpty()) {
				targetDb = dbName;
			}
		} else {

			RefTargetPair targetSettings = refTargets.loadTargets(getConnection(), dbName, collectionName, field.getPath());

			targetId = field.getValue();
			targetDb = targetSettings.getDbName();
			targetCollection = targetSettings.getCollectionName();
		}

		AppWindow.getInstance().openReference(getConnection(), targetId, targetDb, targetCollection);
	}

	/**
	 * The flows test this with isNullOrEmpty, so "" counts as no query there.
	 */
	public String getDefaultQuery() {
		return "";
	}

	protected String getInitialQuery() {
		return getDefaultQuery();
	}

	/**
	 * 0 here, so removeFieldFlow turns off the skip option.
	 */
	public int getDocumentCount() {
		return 0;
	}

	protected int documentCount() {
		return getDocumentCount();
	}

	/**
	 * 0 here, so removeFieldFlow turns off the limit option.
	 */
	public int getQueriedDocumentCount() {
		return 0;
	}

	protected int queriedDocumentCount() {
		return getQueriedDocumentCount();
	}

	protected void showError(Exception e) {
		MessageDialogs.showError(getShell(), "Error", e);
	}

	/**
	 * Opens the update dialog for the selection or the whole query.
	 */
	@Override
	public void openUpdateDialog(boolean wholeQuery) {

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		List selected = resultsView.getSelectedFields();
		String jsonQuery;

		// 1. Build new json query for selection, if applicable
		if (selected.size() > 1) {

			// Several selected documents become { _id: { $in: [ids] } }. One document becomes {
			// _id: id }. No selection leaves the query empty.
			StringBuilder builder = new StringBuilder();
			builder.append("{ _id: { $in: [");

			// Ids are joined with commas and no spaces.
			for (int i = 0; i < selected.size(); i++) {
				builder.append(documentOps.formatFieldValue(((DocumentField) selected.get(i)).getDocument().getIdField(), OutputMode.FIELD_VALUE_ONLY));
				if (i < selected.size() - 1) {
					builder.append(',');
				}
			}
			builder.append("] } }");
			jsonQuery = builder.toString();
		} else if (selected.size() == 1) {

			jsonQuery = "{ _id: "
					+ documentOps.formatFieldValue(((DocumentField) selected.get(0)).getDocument().getIdField(), OutputMode.FIELD_VALUE_ONLY)
					+ " }";
		} else {
			jsonQuery = "";
		}

		boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName, this.collectionName);
		boolean sorted = CollectionHistoryHelper.isRecordingUpdates(getConnection());
		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setSorted(sorted);
		gc5c.setReadOnly(readOnly);

		MaskingUnit updateDialog = new MaskingUnit(getShell(), this::validateJson,
				getConnection().isEffectiveVersionOrLater(ServerVersion.of(4, 2, 0)), true, gc5c);
		updateDialog.setSearchQuery(getInitialQuery());
		updateDialog.setSelectionQuery(jsonQuery);

		// wholeQuery wins over the selection. With neither, the dialog keeps its own default
		// scope.
		if (wholeQuery) {
			updateDialog.setQueryMode(DocumentScope.SEARCH_QUERY);
		} else if (!jsonQuery.isEmpty()) {
			updateDialog.setQueryMode(DocumentScope.SELECTION);
		}

		// 2. Build the $set operation from the selected fields
		StringBuilder updateJson = new StringBuilder();
		List selectedFields = resultsView.getSelectedFields();
		int count = 0;

		if (selectedFields.isEmpty()) {
			updateDialog.setUpdateText("{ $set: {} }");
		} else {
			updateJson.append("{ $set: {");
			boolean firstField = true;

			for (DocumentField field : (List<DocumentField>) selectedFields) {

				// Document nodes and _id fields are left out of the prefilled $set, because _id
				// cannot be changed by an update.
				if (field instanceof DocumentField2 || field.isId()) {
					continue;
				}

				if (!firstField) {
					updateJson.append(",");
				}

				updateJson.append(documentOps.formatFieldValue(field, OutputMode.FIELD_WITH_FULL_PATHNAME));
				firstField = false;
				count++;
			}

			updateJson.append(" } }");
		}

		// When the multi-selection gave no usable fields, the single focused field prefills the
		// $set instead.
		if (count == 0) {

			DocumentField field = resultsView.getFocusedDocument();

			if (field != null && !(field instanceof DocumentField2) && !field.isId()) {
				updateJson = new StringBuilder();
				updateJson.append("{ $set: { ");
				updateJson.append(documentOps.formatFieldValue(field, OutputMode.FIELD_WITH_FULL_PATHNAME));
				updateJson.append(" } }");
			}
		}

		updateDialog.setUpdateText(updateJson.toString());

		if (updateDialog.open() != 0) {
			return;
		}

		// 3. Validate query + update JSON

		try {
			validateJson(updateDialog.getUpdateText(), true);
		} catch (ParseException2 e) {
			MessageDialogs.showInformation(getShell(), "JSON Validation",
					"Update JSON is not valid:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col "
							+ e.getColumn());
			return;
		}

		// An empty update stops here, before the empty-query question.
		if (TextUtils.isEmptyDocument(updateDialog.getUpdateText())) {
			MessageDialogs.showInformation(getShell(), "Update Documents", "No update details were specified.");
			return;
		} else if (TextUtils.isEmptyDocument(updateDialog.getQueryText())) {

			// An empty query updates every document in the collection, so an explicit confirmation
			// is required.
			if (!MessageDialogs.confirmWithAltLabel(getShell(), "Update Documents",
					"You have specified an empty update query. This will update all documents in your collection!",
					"Update all documents")) {

				return;
			}
		}

		// 4. Send update request to server
		Document query;
		Document update;

		try {

			query = JsonDocuments.parseJson(updateDialog.getQueryText());
			update = JsonDocuments.parseJsonFlagged(updateDialog.getUpdateText(), true);
		} catch (ParseException2 e) {
			MessageDialogs.showInformation(getShell(), "Parse Error", "Invalid update JSON: " + e.getMessage()
					+ " at line " + e.getLine() + ", col " + e.getColumn());
			return;
		}

		Consumer consumer = (Consumer<String>) message -> SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			// Both callbacks end the operation and refresh the view before showing their dialog.
			finishOperation();
			refresh();

			MessageDialogs.showInformation(getShell(), "Update Documents", message);
		});

		BiConsumer consumer1 = (BiConsumer<String, Throwable>) (errorMessage, error) -> SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();
			refresh();

			MessageDialogs.showError(getShell(), "Update Documents", errorMessage, error);
		});

		// includeData is the dialog's multi flag, includeMeta its upsert flag and includeOldData
		// its pipeline flag; they feed both the capture request and the update.
		boolean includeData = updateDialog.isMulti();
		boolean includeMeta = updateDialog.isUpsert();
		boolean includeOldData = updateDialog.usesPipeline();
		CaptureRequest request = new CaptureRequestBuilder()
				.withConnection(getConnection())
				.withDatabaseName(getDbName())
				.withCollectionName(getCollectionName())
				.withEventType(ActionType.Update)
				.withUpdateType(UpdateType.SomeQuery)
				.withQuery(query)
				.withUpdate(update)
				.withMulti(includeData)
				.withReadOnly(isReadOnly())
				.withPipeline(includeOldData)
				.withUpsert(includeMeta)
				.build();

		AsyncTask.runAsync(() -> {

			Optional captured = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(request, Optional.of(gc5c)));
			UpdateResult result = (UpdateResult) AsyncTask.await(documentOps.updateDocumentsAsync(getConnection(),
					dbName, this.collectionName, query, update, includeOldData, includeMeta, includeData));
			// The update is reported to history only when the capture produced a record.
			captured.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportUpdate(request, y, result));

			return result;
		}).handle((result, e) -> {
			if (e != null) {
				consumer1.accept("Failed to update documents", e);
			} else {
				// The message counts modified documents, e.g. "3 documents updated.", not matched
				// ones.
				consumer.accept(result.getModifiedCount() + " documents updated.");
			}
			return null;
		});

		// The status is shown immediately, not delayed. operationPending is cleared because
		// completion is handled by the callbacks, not by a tracked progress.
		showStatus("Updating documents", true, false);
		operationPending = false;
	}

	/**
	 * Opens the delete dialog for the selection or the whole query.
	 */
	@Override
	public void openDeleteDialog(boolean wholeQuery) {

		if (isReadOnlyBlocked("document removal")) {
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());
		List selected = resultsView.getSelectedFields();
		String jsonQuery;

		// Several selected items become an $in filter over the _ids of their documents.
		if (selected.size() > 1) {

			StringBuilder builder = new StringBuilder();
			builder.append("{ _id: { $in: [");

			for (int i = 0; i < selected.size(); i++) {
				builder.append(documentOps.formatFieldValue(((DocumentField) selected.get(i)).getDocument().getIdField(), OutputMode.FIELD_VALUE_ONLY));
				if (i < selected.size() - 1) {
					builder.append(',');
				}
			}
			builder.append("] } }");
			jsonQuery = builder.toString();
		} else if (selected.size() == 1) {
			// One selected item becomes an equality filter built from its fields.
			List selectedFields = resultsView.getSelectedFields();

			if (selectedFields.isEmpty()) {
				jsonQuery = "";
			} else {
				int count = 0;
				StringBuilder json = new StringBuilder();
				json.append("{ ");
				boolean firstField = true;
				boolean idField = false;

				for (DocumentField f : (List<DocumentField>) selectedFields) {
					// A selected document contributes only its _id. The _id is added at most once,
					// even if several selected items refer to it.
					if (f instanceof DocumentField2) {
						f = ((DocumentField2) f).getIdField();
					}

					if (f == null) {
						continue;
					}

					if (f.isId()) {
						if (idField) {
							continue;
						}
						idField = true;
					}

					if (!firstField) {
						json.append(",");
					}

					json.append(documentOps.formatFieldValue(f, OutputMode.FIELD_WITH_FULL_PATHNAME));
					firstField = false;
					count++;
				}

				json.append(" }");

				// If no field qualified, the focused non-document field becomes the whole filter.
				if (count == 0) {

					DocumentField field = resultsView.getFocusedDocument();

					if (field != null && !(field instanceof DocumentField2)) {
						json = new StringBuilder();
						json.append("{ ");
						json.append(documentOps.formatFieldValue(field, OutputMode.FIELD_WITH_FULL_PATHNAME));
						json.append(" }");
					}
				}

				jsonQuery = json.toString();
			}
		} else {
			jsonQuery = "";
		}

		boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName, this.collectionName);
		boolean hidden = CollectionHistoryHelper.isRecordingDeletes(getConnection());
		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setHidden(hidden);
		gc5c.setReadOnly(readOnly);

		NodeState deleteDialog = new NodeState(getShell(), this::validateJson, gc5c);
		deleteDialog.setQueryJson(getInitialQuery());
		deleteDialog.setSelectionJson(jsonQuery);

		// Same scope choice as the update dialog.
		if (wholeQuery) {
			deleteDialog.setScope(TargetSelection.SEARCH_QUERY);
		} else if (!jsonQuery.isEmpty()) {
			deleteDialog.setScope(TargetSelection.SELECTION);
		}

		if (deleteDialog.open() != 0) {
			return;
		}

		Consumer consumer = (Consumer<String>) message -> SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();
			refresh();

			MessageDialogs.showInformation(getShell(), "Delete Documents", message);
		});

		BiConsumer consumer1 = (BiConsumer<String, Throwable>) (errorMessage, error) -> SwtUtils.runInUiThread(() -> {

			if (isDisposed()) {
				return;
			}

			finishOperation();
			refresh();

			MessageDialogs.showError(getShell(), "Delete Documents", errorMessage, error);
		});

		// An empty remove query would delete the whole collection, so it requires an explicit
		// confirmation.
		if (TextUtils.isEmptyDocument(deleteDialog.getQuery()) && !MessageDialogs.confirmWithAltLabel(getShell(), "Delete Documents",
				"You have specified an empty remove query. This will delete all documents in your collection!",
				"Delete all documents")) {

			return;
		}

		Document query;

		try {
			query = DocumentConverter.toDocument(new ExtendedJsonParser()
					.parseDocument(deleteDialog.getQuery(), false, true, true));
		} catch (ParseException2 e) {
			MessageDialogs.showInformation(getShell(), "Parse Error", "Invalid remove JSON: " + e.getMessage()
					+ " at line " + e.getLine() + ", col " + e.getColumn());
			return;
		}

		// The status comes only after parsing, so a parse error leaves the view idle.
		showStatus("Deleting documents", true, false);
		operationPending = false;
		CaptureRequest request = new CaptureRequestBuilder()
				.withConnection(getConnection())
				.withDatabaseName(getDbName())
				.withCollectionName(getCollectionName())
				.withEventType(ActionType.Delete)
				.withReadOnly(isReadOnly())
				.withQuery(query)
				.build();

		AsyncTask.runAsync(() -> {

			Optional captured = (Optional) AsyncTask.await(DataCapture.captureIfEnabled(request, Optional.of(gc5c)));
			DeleteOutcome outcome = (DeleteOutcome) AsyncTask
					.await(documentOps.deleteManyDocuments(getConnection(), dbName, this.collectionName, query));

			if (!outcome.hasError()) {
				captured.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportDelete(request, y,
						outcome.getDeleteResult()));
			}
			return outcome;
		}).handle((outcome, e) -> {
			if (e != null || outcome.hasError()) {
				consumer1.accept("Failed to delete (all) documents: 0 documents deleted", e != null ? e : outcome.getError());
			} else {
				// For example, "5 document(s) deleted."
				consumer.accept(outcome.getDeleteResult().getDeletedCount() + " document(s) deleted.");
			}
			return null;
		});
	}

	/**
	 * Shows or toggles the search bar of the current view.
	 */
	public void setShowHidden(boolean toggle) {

		if (isTableView() && !AppInfo.checkFeature(getShell(), AppFeature.TABLE_VIEW_SEARCH)) {
			return;
		}

		if (isTreeView() && !AppInfo.checkFeature(getShell(), AppFeature.TREE_VIEW_SEARCH)) {
			return;
		}

		ViewActions actions = resultsView.getActiveView();

		if (actions != null) {
			// With toggle false the bar is shown; with toggle true its visibility flips.
			actions.setState(!toggle || !isSearchBarShown(), false);
		}
	}

	/**
	 * Whether the search bar of the active tree or table view is visible (the JSON view has none).
	 */
	private boolean isSearchBarShown() {
		FilterPanel searchBar = null;
		if (resultsView.isTreeShown()) {
			searchBar = resultsView.getTreeView().searchBar;
		} else if (resultsView.isTableShown()) {
			searchBar = resultsView.getTableView().searchBar;
		}
		return searchBar != null && !searchBar.isDisposed() && searchBar.isVisible();
	}

	/**
	 * Renames selected document field.
	 */
	@Override
	public void onDeselectAll() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.RENAME_FIELD)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		// renameFieldFlow returns true only when a request was sent; only then is the busy status
		// shown.
		if (renameFieldFlow(getConnection(), dbName, collectionName, this, field,
				getDefaultQuery(), getShell(), documentOps, valueHandler)) {

			showStatusMessage("Renaming field '" + field.getPath() + "'");
		}
	}

	/**
	 * Provides a common flow for "Rename Field" user actions
	 */
	public static boolean renameFieldFlow(Connection3 connection, String dbName, String collectionName,
			DocsViewListener listener, DocumentField field,
			String query, Shell shell, MongoDocumentEditor editor, FieldValueHandler renderer) {

		if (editor.isReadOnly()) {

			MessageDialogs.showWarning(shell, "Read-Only Lock",
					"This action is not allowed, Read-only lock has been enabled.");
			return false;
		}

		DocumentField parent = field.getParent();

		if (parent != null && parent instanceof ObjectField) {

			// The parent's document must carry an _id.
			if (parent.getDocumentId() == null) {
				MessageDialogs.showWarning(shell, "Rename Field", "_id field is currently excluded.");
				return false;
			}

			boolean readOnly = CollectionHistoryHelper.isRecordingOn(connection);
			boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
			boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(connection, dbName, collectionName);
			boolean sorted = CollectionHistoryHelper.isRecordingUpdates(connection);
			CaptureFlags gc5c = new CaptureFlags();
			gc5c.setEnabled(historyAvailable);
			gc5c.setVerbose(verbose);
			gc5c.setSorted(sorted);
			gc5c.setReadOnly(readOnly);

			// Inside arrays the scope choices are turned off; the query scope also needs a query.
			boolean inArray = field.getArrayAncestor() != null;
			RenameFieldDialog dialog = new RenameFieldDialog(shell, renderer);
			dialog.setOptions(gc5c);

			if (dialog.openForField((ObjectField) parent, field.getName(), field.getValue(),
					field.getType(), !inArray && !Strings.isNullOrEmpty(query), !inArray) != 0) {
				return false;
			}

			String newName = dialog.getFieldName();
			SearchScope scope = dialog.getScope();
			String overwriteWarning = null;

			// Only the siblings in the current document can be checked. Wider scopes always warn,
			// because collisions in other documents cannot be seen here.
			if (scope == SearchScope.CURRENT_DOCUMENT) {

				for (DocumentField existing : (Collection<DocumentField>) field.getSiblings()) {
					if (existing.getName().equals(newName)) {
						overwriteWarning = String.format(
								"Warning: A field with name '%s' already exists. Do you want to overwrite it with the content of field '%s'?",
								newName, field.getName());
					}
				}
			} else {

				overwriteWarning = String.format(
						"Warning: You are overwriting multiple documents. If a field with name '%s' already exists in any of the documents, it will be automatically overwritten with the content of field '%s'.",
						newName, field.getName());
			}

			if (overwriteWarning != null && !MessageDialogs.confirmWithLabel(shell, "Warning",
					overwriteWarning, IDialogConstants.OK_LABEL)) {
				return false;
			}

			// A confirmed overwrite also asks the user to refresh by hand.
			if (overwriteWarning != null) {
				MessageDialogs.showInformation(shell, "Refresh View", "Please refresh the view to see the change.");
			}

			// Returns whether the rename request was started.
			return editor.renameFieldWithQuery(connection, dbName, collectionName, listener, field, query, newName, scope, gc5c);
		}

		MessageDialogs.showWarning(shell, "Rename Field", "Field has no Object parent");
		return false;
	}

	/**
	 * Asks for a new field under object and starts the add. Returns null when the dialog is
	 * cancelled, otherwise the editor's result, which callers show as the field name.
	 */
	public static String addFieldFlow(Connection3 connection, String dbName, String collectionName,
			DocsViewListener listener, ObjectField object, String query,
			Shell shell, MongoDocumentEditor editor, FieldValueHandler renderer) {

		AddFieldDialog dialog = new AddFieldDialog(shell, renderer);
		boolean notInArray = object.getArrayAncestor() == null;

		if (dialog.openForDocument(object, notInArray && !Strings.isNullOrEmpty(query), notInArray) != 0) {
			return null;
		}

		return editor.addField(connection, dbName, collectionName, listener, object, query, dialog.getFieldType(),
				dialog.getFieldName(), dialog.getValue(), dialog.getScope());
	}

	/**
	 * Adds one field or element to the document.
	 */
	@Override
	public void onAddField() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.ADD_FIELD)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		}

		// A selected scalar is replaced by its parent, so the new field is added next to it.
		if (!(field instanceof ObjectField) && !(field instanceof ArrayField)) {
			field = field.getParent();
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		// A scalar directly inside an array has that array as parent, so it gets an element added
		// instead.
		if (field instanceof ObjectField) {
			String added = addFieldFlow(getConnection(), dbName, collectionName, this,
					(ObjectField) field, getDefaultQuery(), getShell(), documentOps, valueHandler);

			if (added != null) {
				showStatusMessage("Adding field '" + added + "'");
			}
		} else if (field instanceof ArrayField
				&& addElementFlow(getConnection(), dbName, collectionName, this,
						(ArrayField) field, getShell(), documentOps, valueHandler)) {
			showStatusMessage("Adding element to '" + field.getPath() + "'");
		}
	}

	/**
	 * Adds one element to the selected array (Table Mode).
	 */
	@Override
	public void onAddElement() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.ADD_FIELD)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());
		DocsView qa = resultsView.getTableView();
		if (qa.getSelectedArray() != null) {
			ArrayField array = qa.getSelectedArray();

			if (array == null) {
				return;
			}

			if (addElementFlow(getConnection(), dbName, collectionName, this, array,
					getShell(), documentOps, valueHandler)) {
				showStatusMessage("Adding element to '" + array.getPath() + "'");
			}
		}
	}

	/**
	 * Starts adding an element to array after the read-only, _id and dialog checks. Returns true
	 * only when a request was sent.
	 */
	public static boolean addElementFlow(Connection3 connection, String dbName, String collectionName,
			DocsViewListener listener, ArrayField array, Shell shell,
			MongoDocumentEditor editor, FieldValueHandler renderer) {

		if (editor.isReadOnly()) {

			MessageDialogs.showWarning(shell, "Read-Only Lock",
					"This action is not allowed, Read-only lock has been enabled.");
			return false;
		}

		if (array.getDocumentId() == null) {
			listener.reportError("Failed to add element", new Exception("_id field is currently excluded."));
			return false;
		}

		List items = array.getElements();
		// New array elements default to the type of the last element, or STRING for an empty
		// array.
		FieldType type = FieldType.STRING; // default field type

		if (!items.isEmpty()) {
			type = ((DocumentField) items.get(items.size() - 1)).getType();
		}

		boolean readOnly = CollectionHistoryHelper.isRecordingOn(connection);
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(connection, dbName, collectionName);
		boolean sorted = CollectionHistoryHelper.isRecordingUpdates(connection);
		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setSorted(sorted);
		gc5c.setReadOnly(readOnly);

		// The dialog preselects that type.
		AddElementDialog dialog = new AddElementDialog(shell, renderer, type, gc5c);

		if (dialog.openNamed(array.getPath()) != 0) {
			return false;
		}

		return editor.addArrayElement(connection, dbName, collectionName, listener, array,
				dialog.getFieldType(), dialog.getValue(), gc5c);
	}

	/**
	 * Removes selected document field.
	 */
	@Override
	public void onRemoveField() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.REMOVE_FIELD)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		} else if (field instanceof DocumentField2) {

			// A selected document is deleted as a whole, with onExpand's own confirmation.
			onExpand();
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		// Array elements have their own dialogs and removal calls; other fields go through
		// removeFieldFlow.
		if (field.isArrayElement()) {
			DocumentField parent = field.getParent();

			if (parent instanceof ArrayField) {
				ArrayField array = (ArrayField) parent;
				boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
				boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
				boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName,
						this.collectionName);
				boolean sorted = CollectionHistoryHelper.isRecordingUpdates(getConnection());
				CaptureFlags gc5c = new CaptureFlags();
				gc5c.setEnabled(historyAvailable);
				gc5c.setVerbose(verbose);
				gc5c.setSorted(sorted);
				gc5c.setReadOnly(readOnly);

				boolean success;

				// Removing the first or last element of an array goes through a dedicated
				// operation. Other elements are removed by name.
				if (array.first() == field || array.last() == field) {

					if (!confirmRemoveFirstOrLast(getShell(), array.last() == field, gc5c)) {
						return;
					}
					// In a one-element array the element is both first and last, so it is removed
					// as the last.
					success = documentOps.popArrayElement(getConnection(), dbName, this.collectionName, this, array,
							array.last() == field, field.getName(), gc5c);
				} else {
					if (!confirmRemoveElement(getShell(), field.getName(), gc5c)) {
						return;
					}
					success = documentOps.removeArrayElement(getConnection(), dbName, this.collectionName, this, array,
							field.getName(), gc5c);
				}

				if (success) {
					showStatusMessage("Removing element " + field.getName() + " from '" + array.getPath() + "'");
				}
			}
		} else if (removeFieldFlow(getConnection(), dbName, this.collectionName, this, field,
				getShell(), documentOps, getInitialQuery(), documentCount(), queriedDocumentCount())) {
			showStatusMessage("Removing field '" + field.getPath() + "'");
		}
	}

	public Composite getToolbarComposite() {
		return toolbarComposite;
	}

	/**
	 * Provides a common flow for "Remove Field" user actions
	 */
	public static boolean removeFieldFlow(Connection3 connection, String dbName, String collectionName,
			DocsViewListener listener, DocumentField field,
			Shell shell, MongoDocumentEditor editor) {
		// Zero counts turn off the skip and limit options.
		return removeFieldFlow(connection, dbName, collectionName, listener, field, shell, editor, "", 0, 0);
	}

	/**
	 * Provides a common flow for "Remove Field" user actions
	 */
	public static boolean removeFieldFlow(Connection3 connection, String dbName, String collectionName,
			DocsViewListener listener, DocumentField field,
			Shell shell, MongoDocumentEditor editor, String query, int documentCount, int queriedDocumentCount) {

		if (editor.isReadOnly()) {

			MessageDialogs.showWarning(shell, "Read-Only Lock",
					"This action is not allowed, Read-only lock has been enabled.");
			return false;
		}

		DocumentField parent = field.getParent();

		if (parent != null && parent instanceof ObjectField) {

			if (field.getDocumentId() == null) {
				listener.reportError("Remove Field", new Exception("_id field is currently excluded."));
				return false;
			}

			boolean readOnly = CollectionHistoryHelper.isRecordingOn(connection);
			boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
			boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(connection, dbName, collectionName);
			boolean sorted = CollectionHistoryHelper.isRecordingUpdates(connection);
			CaptureFlags gc5c = new CaptureFlags();
			gc5c.setEnabled(historyAvailable);
			gc5c.setVerbose(verbose);
			gc5c.setSorted(sorted);
			gc5c.setReadOnly(readOnly);

			ScopeDialog dialog = new RemoveFieldDialogBuilder(shell, field.getName())
					.setQuery(query)
					.setAllowSkip(documentCount > 0)
					.setAllowLimit(queriedDocumentCount > 0)
					.build();

			dialog.setHistoryOptions(gc5c);

			if (dialog.open() != 0) {
				return false;
			}

			int selection = dialog.getModeIndex();
			boolean applyToWholeCollection = dialog.isLimitSelected();
			boolean applyToWholeResultSet = dialog.isSkipSelected();

			String updateQuery;
			// Index 0 passes a null query, index 1 passes "{}" so every document matches, and
			// index 2 passes the current query. Any other index aborts.
			switch (selection) {
			case 0:
				updateQuery = null;
				break;
			case 1:
				updateQuery = "{}";
				break;
			case 2:
				updateQuery = query;
				break;
			default:
				Logger.warn("Invalid selection index: " + selection);
				return false;
			}

			// Documents are counted only for the scope the user picked. The unused count is passed
			// as 0.
			return editor.removeField(connection, dbName, collectionName, listener, field, updateQuery,
					applyToWholeCollection ? queriedDocumentCount : 0,
					applyToWholeResultSet ? documentCount : 0,
					gc5c);
		}

		listener.reportError("Remove Field", new Exception("Removed field has no object parent"));
		return false;
	}

	/**
	 * Returns true if the user selected "remove".
	 */
	public static boolean confirmRemoveElement(Shell shell, String elementName, CaptureFlags gc) {

		String message = "Remove element " + elementName + "?";
		return new RemoveElementDialog(shell, message, SWT.ICON_WARNING, gc).open() == 0;
	}

	/**
	 * Returns true if the user selected "remove".
	 */
	public static boolean confirmRemoveFirstOrLast(Shell shell, boolean last, CaptureFlags gc) {

		String message = "Remove " + (last ? "last" : "first") + " element?";

		return new RemoveElementDialog(shell, message, SWT.ICON_QUESTION, gc).open() == 0;
	}

	/**
	 * Removes everything selected: whole documents and single fields or elements.
	 */
	@Override
	public void onRemoveDocument() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.REMOVE_FIELD)) {
			return;
		}

		removeSelectedItems(false);
	}

	/**
	 * Same as onRemoveDocument without the feature check.
	 */
	final void removeSelectedItemsAll() {
		removeSelectedItems(true);
	}

	private void removeSelectedItems(boolean selectAll) {
		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		List selection;

		if (selectAll) {
			selection = resultsView.getSelectedFields();
		} else {
			selection = resultsView.getSelectedFields();
		}

		if (selection == null || selection.size() < 1) {
			return;
		}

		// collectSelection fills these two collections and the counts that build the question
		// below.
		LinkedHashSet fullDocuments = new LinkedHashSet<>();
		LinkedHashMap documentFields = new LinkedHashMap<>();
		SelectionCounts context = new SelectionCounts();
		documentOps.collectSelection(selection, fullDocuments, documentFields, context);

		// History capture and the single $in delete apply only when every selected item is a full
		// document. Mixed selections with fields go straight to deleteItems.
		boolean checkCaptureSettings = context.fieldCount == 0;
		// Example: "You are about to delete\n2 full document(s)\n3 field(s) or element(s) from 1
		// document(s)\n".
		String question = "You are about to delete\n";
		if (context.documentCount > 0) {
			question += context.documentCount + " full document(s)\n";
		}

		if (context.fieldCount > 0) {
			question += context.fieldCount + " field(s) or element(s) from " + context.partialDocumentCount + " document(s)\n";
		}

		if (checkCaptureSettings) {
			CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());
		}

		boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName, this.collectionName);
		boolean hidden = CollectionHistoryHelper.isRecordingDeletes(getConnection());
		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setHidden(hidden);
		gc5c.setReadOnly(readOnly);

		if (new ConfirmDialog(
				getShell(),
				(checkCaptureSettings
						? "Delete Selected Documents"
						: "Delete Selected Items"),
				question,
				new String[] {
						(checkCaptureSettings
								? "&Delete Documents"
								: "&Delete Items"),
						"&Cancel" },
				gc5c).open() != 0) {
			return;
		}

		// Callback; runs asynchronously
		ScanCallback w = (error, param1, param2) -> {
			Throwable e = (Throwable) error;
			Collection items = (Collection) param1;
			Map moves = (Map) param2;

			// The display may be null or disposed once the view is gone, so the callback stops
			// early.
			Display display = getDisplay();
			if (display == null || display.isDisposed()) {
				return;
			}

			display.asyncExec(() -> {
				if (isDisposed()) {
					return;
				}

				finishOperation();

				if (e != null) {
					reportError("Failed to delete selected items", e);
					// After an error the page is reloaded from the database instead of being
					// updated here.
					refresh();
					return;
				}

				ContainerNode rootDocument = resultsView.getDocuments();

				// Deleted documents leave either addedDocuments or the page buffer, depending on
				// whether they were inserted locally. Only buffer documents decrement the cursor
				// count.
				for (DocumentField2 document : (Collection<DocumentField2>) items) {
					if (document.flagged) {
						addedDocuments.remove(document);
					} else {
						pageBuffer.removePage(document);

						if (cursorResult != null) {
							cursorResult.decrementCount();
						}
					}

					if (rootDocument != null) {
						rootDocument.removeDocument(document);
					}
				}
				// Row numbers are redone once, after all documents are removed.
				applyRowNumbers(rootDocument);
				onSelectedField(null);
				// For each document, the first part of the pair holds fields to drop from their
				// object parents. The second part maps arrays to the indexes of removed elements.
				for (DocumentField2 doc : (Set<DocumentField2>) moves.keySet()) {
					Pair pair = (Pair) moves.get(doc);
					for (DocumentField field : (List<DocumentField>) pair.getFirst()) {
						DocumentField parent = field.getParent();
						if (parent instanceof ObjectField) {
							((ObjectField) parent).removeChild(field);
							notifyChange(parent, ChangeKind.FIELD_REMOVED);
						}
					}

					for (ArrayField array : (Set<ArrayField>) ((Map) pair.getSecond()).keySet()) {
						List listOfIndexes = (List) ((Map) pair.getSecond()).get(array);
						// Remove from the end so that earlier indexes stay valid
						for (int i = listOfIndexes.size() - 1; i >= 0; i--) {
							array.removeAt((Integer) listOfIndexes.get(i));
						}
						// Reindexing renames the remaining elements so their names match their new
						// positions after the removal.
						array.renumber();
						notifyChange(array, ChangeKind.ELEMENT_REMOVED);
					}
				}
			});
		};

		if (checkCaptureSettings) {
			Optional optional = findIdsFromSet(fullDocuments);
			if (optional.isPresent()) {
				// The status is shown only when a delete is actually sent.
				showStatusMessage("Removing selected items");
				Document filter = (Document) optional.get();
				CaptureRequest request = new CaptureRequestBuilder()
						.withConnection(getConnection())
						.withDatabaseName(getDbName())
						.withCollectionName(getCollectionName())
						.withEventType(ActionType.Delete)
						.withReadOnly(isReadOnly())
						.withQuery(filter)
						.build();

				AsyncTask.runAsync(() -> {

					Optional captured = (Optional) AsyncTask
							.await(DataCapture.captureIfEnabled(request, Optional.of(gc5c)));
					DeleteOutcome outcome = (DeleteOutcome) AsyncTask.await(documentOps.deleteDocumentsByIds(getConnection(),
							dbName, this.collectionName, fullDocuments, documentFields));
					if (!outcome.hasError()) {
						captured.ifPresent((Consumer<CaptureResult>) y -> DataCapture.reportDelete(request, y,
								outcome.getDeleteResult()));
					}
					return outcome;
				}).handle((outcome, e) -> {
					if (e != null) {
						w.accept(e, fullDocuments, documentFields);
					} else if (outcome.hasError()) {
						w.accept(outcome.getError(), fullDocuments, documentFields);
					} else {
						w.accept(null, fullDocuments, documentFields);
					}
					return null;
				});
			} else {
				// Without ids no delete is sent, and the status stays unchanged.
				Logger.error("Given documents don't have an id, skipping for deletion. \n" + fullDocuments);
			}
		} else {

			documentOps.deleteDocumentsByIds(getConnection(), dbName, this.collectionName, fullDocuments, documentFields)
					.handle((outcome, e) -> {
						w.accept(e, fullDocuments, documentFields);
						return null;
					});
			showStatusMessage("Removing selected items");
		}
	}

	/**
	 * Sets a value in an empty table cell (Table Mode only).
	 */
	@Override
	public void onEditField() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.EDIT_VALUE_TYPE)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		DocsView qa = resultsView.getTableView();

		DocumentField field = qa.getSelectedField();
		DocumentField root = qa.getSelectedDocumentNode();

		if (!qa.getSelectedColumn().isPresent()) {
			return;
		}

		Column column = (Column) qa.getSelectedColumn().get();

		// Only an empty cell in an existing document row is handled; a cell with a value does
		// nothing here.
		if (field == null && root != null) {

			// The new field's type defaults to the type most seen in the column.
			FieldType newType = column.getMostCommonType();
			StringBuilder pathBuilder = new StringBuilder();
			List updatedFields = new ArrayList<>();
			String key = "";
			for (PathElement pathItem : column.getPath().getElements()) {
				key = pathItem.getName();
				pathBuilder.append(key);
				pathBuilder.append('.');
				updatedFields.add(new DocumentField(pathItem.getName(), pathItem.getType()));
			}

			// The trailing dot is removed. For example, path a.b gives "a.b" with key b. The
			// parent path fields stay in updatedFields and the last one becomes the new key.
			pathBuilder.setLength(pathBuilder.length() - 1);

			if (!updatedFields.isEmpty()) {
				updatedFields.remove(updatedFields.size() - 1);
			}

			boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
			boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
			boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName, this.collectionName);
			boolean sorted = CollectionHistoryHelper.isRecordingUpdates(getConnection());
			CaptureFlags gc5c = new CaptureFlags();
			gc5c.setEnabled(historyAvailable);
			gc5c.setVerbose(verbose);
			gc5c.setSorted(sorted);
			gc5c.setReadOnly(readOnly);
			EditValueDialog dialog = new EditValueDialog(getShell(), valueHandler);
			dialog.setOperation(gc5c);

			boolean notInArray = root.getArrayAncestor() == null;

			if (dialog.editValue(root, pathBuilder.toString(), valueHandler.defaultValue(newType), newType,
					notInArray && getDefaultQuery() != null, notInArray) != 0) {
				return;
			}

			// updatedFields is the parent path and key the last path element, so the value is
			// created at the column's full path.
			onFieldChangedWithContext(root, updatedFields, 0, key, dialog.getFieldType(), dialog.getValue(),
					dialog.getScope(), gc5c);
		}
	}

	/**
	 * Shows "add field " dialog.
	 */
	@Override
	public void onAddFieldDialog() {

		if (!AppInfo.checkFeature(getShell(), AppFeature.ADD_FIELD)) {
			return;
		}

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		if (busy) {
			MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		AddColumnDialog dialog = new AddColumnDialog(getShell());
		int open = dialog.open();
		// The shell is activated again once the dialog closes, so focus returns to this window.
		SwtUtils.activateShell(getShell());

		if (open != 0) {
			return;
		}

		String columnName = dialog.getFieldName();
		FieldType keyType = dialog.getFieldType();

		// The name is one key, not a path, so a dot is refused.
		if (columnName.indexOf('.') >= 0) {
			MessageDialogs.showWarning(getShell(), "Add Table Column", "Field names cannot contain a '.'");
			return;
		}

		// An empty name adds no column.
		if (columnName != null && !columnName.isEmpty()) {
			// The column exists only in the table until a value is written;
			// onFieldChangedWithContext drops it then.
			resultsView.getTableView().applyField(columnName, keyType);
		}
	}

	@Override
	public void onStart() {
	}

	/**
	 * Returns the last open editor found and how many are open. The dialog is null when none is
	 * open.
	 */
	public Pair findCountedWindow() {
		JsonInputDialog openDialog = null;
		int openViews = 0;
		for (JsonInputDialog documentViewer : (Collection<JsonInputDialog>) documentViewers.values()) {
			if (!documentViewer.isDisposed()) {
				openViews++;
				openDialog = documentViewer;
			}
		}

		return new Pair(openDialog, Integer.valueOf(openViews));
	}

	/**
	 * Opens a JSON viewer for the selected document.
	 */
	@Override
	public void onLoad() {
		DocumentField field = resultsView.getSelectedDocument();
		if (field == null || field.getDocument() == null) {
			return;
		}

		DocumentField2 item = field.getDocument();

		if (item == null) {
			return;
		}

		// Viewers are kept per document, so opening one again activates it. The close callback
		// removes the map entry.
		if (jsonViewers.containsKey(item)) {
			((JsonDocViewerDialog) jsonViewers.get(item)).getShell()
					.setActive();
			return;
		}

		// The viewer converts on demand, so choosing another format renders the same document
		// again.
		JsonDocViewerDialog viewer = new JsonDocViewerDialog(getShell(),
				(Function<ExportFormat, String>) format -> new BsonUtils().getConverterFor(format)
						.convertWith(item, OutputMode.NONE).text,
				() -> jsonViewers.remove(item));
		jsonViewers.put(item, viewer);
		viewer.setDialogTitle("Document JSON Viewer");
		viewer.setDocument(item);
		viewer.open();
	}

	/**
	 * Opens the JSON editor for the selected document.
	 */
	@Override
	public void onRefreshTree() {

		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		editDocumentJson(0, 0);
	}

	/**
	 * Fetches the current copy of the selected document by _id and opens the JSON editor on it;
	 * the editor opens only after the fetch returns.
	 */
	@Override
	public void editDocumentJson(int flags, int record) {
		if (isReadOnlyBlocked("document modification")) {
			return;
		}

		DocumentField field = resultsView.getSelectedDocument();
		if (field == null || field.getDocument() == null) {
			return;
		}

		DocumentField2 targetItem = field.getDocument();

		if (targetItem == null) {
			return;
		}

		Object id = targetItem.getIdValue();

		// The document must still hold its _id field, not only an id value.
		if (targetItem.getChild(targetItem.getIdKey()) == null) {
			MessageDialogs.showWarning(getShell(), "Document JSON Editor", "No document _id available.");
			return;
		}

		showStatusMessage("Retrieving document...");
		// Set after showStatusMessage, which clears it. The fetch callback ends the operation.
		operationPending = true;
		countPending = true;

		// Fetch the current state of the document before opening the editor
		DocsViewEvent hm = documentOps.getDocumentById(getConnection(), dbName, collectionName, id, this,
				(BiConsumer<DocumentField2, Throwable>) (item, error) -> {
					// The status is finished before either branch, so a failed fetch never leaves
					// the view busy.
					finishOperation();

					if (item == null) {
						Shell shell = getShell();

						if (SwtUtils.isWidgetDisposedOrNull(shell)) {
							Logger.error("Couldn't retrieve document to edit");
							return;
						}
						MessageDialogs.showError(shell, "Document JSON Editor", "Couldn't retrieve document to edit", error);
						return;
					}

					// The fetched copy fills the editor, but the map key and the update use the
					// row shown in the view.
					openDocumentEditor(item, targetItem, flags, record);
				});
		// The document fetch should not replace the remembered info of the page query.
		this.rememberInfo = false;
		setActiveOperation(hm);
	}

	private void openDocumentEditor(DocumentField2 requestedItem, DocumentField2 targetItem, int flags,
			int record) {

		// Only one editor is open per document. A second request activates the existing window.
		if (documentViewers.containsKey(targetItem)) {
			((JsonInputDialog) documentViewers.get(targetItem)).getShell()
					.setActive();
			return;
		}

		CollectionHistoryHelper.showEnableDialog(getShell(), getConnection(), getDbName(), getCollectionName());

		boolean readOnly = CollectionHistoryHelper.isRecordingOn(getConnection());
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(getConnection(), dbName, this.collectionName);
		boolean sorted = CollectionHistoryHelper.isRecordingUpdates(getConnection());
		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setSorted(sorted);
		gc5c.setReadOnly(readOnly);

		jsonEditorDialog = new JsonEditorDialog(
				getShell(),
				getConnection(),
				getDbName(),
				getCollectionName(),
				(Consumer<String>) s -> {
					boolean success = false;
					Document query = new Document();

					// Replacement uses the current find query when there is one. Otherwise it uses
					// an empty filter.
					if (cursorResult.getCollectionInfo() instanceof FindQuery) {
						query = ((FindQuery) cursorResult.getCollectionInfo()).getFilter();
					}

					try {
						// Receives the replacement document, used for rename support
						DocumentField2[] replaced = new DocumentField2[1];
						UpdateDocumentTask task = new UpdateDocumentTask(this, s, targetItem, replaced);
						success = documentOps.updateFromJson(getConnection(), dbName, this.collectionName, this,
								targetItem, s, query, task, replaced, gc5c);
					} catch (ParseException2 e) {
						MessageDialogs.showInformation(getShell(), "JSON Parse Error",
								e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
					}

					if (success) {
						showStatusMessage("Update document...");
					}
				},
				() -> busy,
				() -> documentViewers.remove(targetItem),
				flags,
				record,
				true);

		documentViewers.put(targetItem, jsonEditorDialog);
		jsonEditorDialog.setTitle("Document JSON Editor");
		jsonEditorDialog.setOkLabel("Update");
		jsonEditorDialog.setCallback(gc5c);
		// The editor starts with the fetched document, not with the row as shown.
		jsonEditorDialog.setEditorText(documentOps.formatFieldValue(requestedItem, OutputMode.NONE));
		jsonEditorDialog.open();
		jsonEditorDialog.focusEditor();
	}

	/**
	 * Only the last opened editor is updated and reopened. Does nothing before any editor was
	 * opened.
	 */
	final void updateJsonEditor(String stateJson) {

		if (jsonEditorDialog != null) {
			jsonEditorDialog.setEditorText(stateJson);
			jsonEditorDialog.open();
		}
	}

	/**
	 * Provides a common flow for "Edit Value"/"Edit Field Type" user actions
	 */
	public static boolean editValueFlow(Connection3 connection, String dbName, String collectionName,
			DocsViewListener listener, DocumentField field, String query,
			Shell shell, MongoDocumentEditor editor, FieldValueHandler renderer) {

		if (field == null) {
			MessageDialogs.showWarning(shell, "Edit Value", "No field found to edit");
			Logger.error("No field found to edit");
			return false;
		}

		DocumentField parent = field.getParent();

		if (parent == null) {
			MessageDialogs.showWarning(shell, "Edit Value", "Field has no parent");
			Logger.error("edit value: field has no parent");
			return false;
		}

		// Top-level _id fields are refused before the dialog opens, because an _id value cannot be
		// edited in place.
		if (field.isTopLevel() && field.getName().equals("_id")) {
			MessageDialogs.showWarning(shell, "Edit Value", "_id field cannot be changed");
			return false;
		}

		boolean readOnly = CollectionHistoryHelper.isRecordingOn(connection);
		boolean historyAvailable = CollectionHistoryHelper.isHistoryAvailable();
		boolean verbose = CollectionHistoryHelper.shouldPromptForConnection(connection, dbName, collectionName);
		boolean sorted = CollectionHistoryHelper.isRecordingUpdates(connection);
		CaptureFlags gc5c = new CaptureFlags();
		gc5c.setEnabled(historyAvailable);
		gc5c.setVerbose(verbose);
		gc5c.setSorted(sorted);
		gc5c.setReadOnly(readOnly);

		EditValueDialog dialog = new EditValueDialog(shell, renderer);
		dialog.setOperation(gc5c);
		boolean notInArray = field.getArrayAncestor() == null;
		Object value = field.getValue();

		// Arrays and objects are converted to plain list and Document values so the dialog can
		// edit them as a whole.
		if (field.getType() == FieldType.ARRAY) {
			value = DocumentConverter.toList((ArrayField) field);
		} else if (field.getType() == FieldType.OBJECT) {
			value = DocumentConverter.toDocument((ObjectField) field);
		}

		// Scope choices need a query and no array ancestor, as in the rename flow.
		if (dialog.editValue(parent, field.getName(), value, field.getType(),
				notInArray && !Strings.isNullOrEmpty(query), notInArray) != 0) {
			return false;
		}

		// The _id check comes after the dialog, so the user has already entered a value when the
		// missing _id is reported.
		if (parent.getDocumentId() == null) {
			listener.reportError("Edit Value", new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return false;
		}

		FieldType newType = dialog.getFieldType();

		// isConvertSelected is unboxed, so it must not return null.
		return editor.editValue(connection, dbName, collectionName, listener, field, query, dialog.getValue(),
				dialog.getScope(), dialog.isConvertSelected().booleanValue(), newType, gc5c);
	}

	/**
	 * Writes the focused binary field to a file the user picks. Other types and a cancelled dialog
	 * do nothing.
	 */
	private void exportBinaryField() {

		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		}

		if (field.getType() != FieldType.BINARY) {
			return;
		}

		Shell shell = getShell();
		// The file name defaults to the field's name.
		String path = new FileSaveDialog(shell, "Select target").addFilter(FileFilter.ALL_FILES)
				.setFileName(field.getName()).saveFile();

		if (path == null) {
			return;
		}

		File file = new File(path);

		// Errors and success are posted to the shell's display; the success message is skipped
		// once the shell is gone.
		documentOps.writeBinaryFieldToFile(field, file,
				(Consumer<Exception>) e -> showFileError(shell, "Export File", "Error writing to file", e),
				() -> {
					if (SwtUtils.isWidgetDisposedOrNull(shell)) {
						return;
					}

					shell.getDisplay()
							.asyncExec(() -> {

								if (SwtUtils.isWidgetDisposedOrNull(shell)) {
									return;
								}
								MessageDialogs.showInformation(shell, "Export File",
										" Binary field contents exported to " + file.getAbsolutePath());
							});
				});
	}

	/**
	 * Posts the error dialog asynchronously; a disposed shell gets none.
	 */
	private static void showFileError(Shell shell, String title, String text, Throwable e) {
		if (shell.isDisposed()) {
			return;
		}

		shell.getDisplay()
				.asyncExec(new ShowErrorRunnable(shell, title, text, e));
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Sets operationPending, not busy; busy changes only through showStatus and finishOperation.
	 */
	public void setBusyFlag(boolean val) {
		this.operationPending = val;
	}

	public void setCountPendingFlag(boolean val) {
		this.countPending = val;
	}

	/**
	 * Loads a file into the focused binary field after the same parent and _id checks as editing a
	 * value.
	 */
	private void importBinaryField() {

		DocumentField field = resultsView.getFocusedDocument();

		if (field == null) {
			return;
		}

		if (field.getType() != FieldType.BINARY) {
			return;
		}

		DocumentField parent = field.getParent();

		if (parent == null) {
			MessageDialogs.showWarning(getShell(), "Load from File", "Field has no parent");
			Logger.error("edit value: field has no parent");
			return;
		}

		if (field.isTopLevel() && field.getName().equals("_id")) {
			MessageDialogs.showWarning(getShell(), "Load from File", "_id field cannot be changed");
			return;
		}

		if (parent.getDocumentId() == null) {
			reportError("Load from File", new Exception("_id field is currently excluded."));
			Logger.error("edit value: document has no ID");
			return;
		}

		Shell shell = getShell();

		File file = new FileOpenDialog(shell, "Select file to import").addFilter(FileFilter.ALL_FILES).openFile();

		if (file == null) {
			return;
		}

		try {
			// For example, a 250,000-byte file asks first; exactly 100,000 bytes loads without
			// asking.
			long size = Files.size(file.toPath());

			// Files larger than 100,000 bytes need confirmation before they are loaded into the
			// field.
			if (size > 100000L
					&& !MessageDialogs.confirmOkCancel(getShell(), "Import File",
							String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?",
									Long.valueOf(size)))) {
				return;
			}
		} catch (IOException e) {
			MessageDialogs.showError(getShell(), "Execution Error", "Could not compute size of file. Please try again.", e);
			Logger.error(e, "Could not compute size of file.");
			return;
		}

		documentOps.loadBinaryFieldFromFile(getConnection(), dbName, collectionName, this, field, file,
				(Consumer<Exception>) e -> showFileError(shell, "Export File", "Error reading from file", e));
	}

	/**
	 * Each top bar widget gets the colour itself. Only the search bar of the shown view is
	 * recoloured; the other keeps its colour.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);

		if (!SwtUtils.isWidgetDisposedOrNull(toolbarComposite)) {
			toolbarComposite.setBackground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pagerToolBar)) {
			pagerToolBar.setBackground(color);

			for (ToolItem pagerSeparator : (List<ToolItem>) pagerSeparators) {
				if (!SwtUtils.isWidgetDisposedOrNull(pagerSeparator)) {

					Control control = pagerSeparator.getControl();

					if (!SwtUtils.isWidgetDisposedOrNull(control)) {
						control.setBackground(color);
					}
				}
			}
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pageLabel)) {
			pageLabel.setBackground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(perPageLabel)) {
			perPageLabel.setBackground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pageCountLabel)) {
			pageCountLabel.setBackground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(spacerLeft)) {
			spacerLeft.setBackground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(rightPane)) {
			rightPane.setBackground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(viewSettingsBar)) {
			viewSettingsBar.setBackground(color);
		}

		if (resultsView != null) {
			if (isTableView()) {
				// Only the search bar of the active view is recoloured.
				SwtUtils.setBackgroundRecursive(resultsView.getTableView().searchBar, color);
			} else if (isTreeView()) {
				SwtUtils.setBackgroundRecursive(resultsView.getTreeView().searchBar, color);
			}
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);

		if (!SwtUtils.isWidgetDisposedOrNull(toolbarComposite)) {
			toolbarComposite.setForeground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pagerToolBar)) {
			pagerToolBar.setForeground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pageLabel)) {
			pageLabel.setForeground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(perPageLabel)) {
			perPageLabel.setForeground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pageCountLabel)) {
			pageCountLabel.setForeground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(spacerLeft)) {
			spacerLeft.setForeground(color);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(viewSettingsBar)) {
			viewSettingsBar.setForeground(color);
		}

		if (resultsView != null) {
			if (isTableView()) {
				SwtUtils.setForegroundRecursive(resultsView.getTableView().searchBar, color);
			} else if (isTreeView()) {
				SwtUtils.setForegroundRecursive(resultsView.getTreeView().searchBar, color);
			}
		}
	}

	/**
	 * Also passes the state to the top bar and the pager.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setEnabledGroup(enabled);
		setNavigationEnabled(enabled);
	}

	/**
	 * The pager buttons are left to setNavigationEnabled.
	 */
	private void setEnabledGroup(boolean enabled) {
		if (!SwtUtils.isWidgetDisposedOrNull(pagerToolBar)) {
			pagerToolBar.setEnabled(enabled);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(viewTypeCombo)) {
			viewTypeCombo.setEnabled(enabled);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(viewSettingsItem)) {
			viewSettingsItem.setEnabled(enabled);
		}

		if (!SwtUtils.isWidgetDisposedOrNull(viewSettingsBar)) {
			viewSettingsBar.setEnabled(enabled);
		}
	}

	public boolean validateJson(String jsonText, boolean validateKeys) throws ParseException2 {
		return documentOps.validateJson(jsonText, validateKeys);
	}

	/**
	 * Get the current view type selected in the combo box.
	 */
	protected ViewType getSelectedViewType() {

		if (viewTypeCombo == null) {
			return ViewType.TREE;
		}

		// An index that matches no ViewType, including -1 for no selection, falls back to TREE.
		return EnumLookup.enumAt(ViewType.class, viewTypeCombo.getSelectionIndex())
				.orElse(ViewType.TREE);
	}

	/**
	 * Switches the view to the given type (saved as the default view), as choosing it in the view
	 * type combo does.
	 */
	public void switchToViewType(ViewType viewType) {
		logViewTypeSwitch(viewType);
		switch (viewType) {
		case TREE:
			canUndo();
			break;
		case TABLE:
			canRedo();
			break;
		case JSON:
			canPaste();
			break;
		default:
			break;
		}
	}

	/**
	 * Set the selected view type in the combo box.
	 */
	protected void setViewType(ViewType viewType) {

		if (null == viewTypeCombo) {
			return;
		}

		viewTypeCombo.select(viewType.ordinal());
	}

	/**
	 * Also decides whether new results take the focus.
	 */
	public void setSearchable(boolean b) {
		resultsView.getTableView().setSearchable(b);
		this.keepResultsOnSwitch = b;
	}

	/**
	 * Only these five items are switched; the lock item and the refresh item keep their icons.
	 */
	public void refreshToolImages(boolean lightTheme) {
		Function function = toolImageFunction(lightTheme);

		findItem.setImage((Image) function.apply(GuiIcon.InTableSearch));
		firstPageItem.setImage((Image) function.apply(GuiIcon.FirstPage));
		prevPageItem.setImage((Image) function.apply(GuiIcon.PrevPage));
		nextPageItem.setImage((Image) function.apply(GuiIcon.NextPage));
		viewSettingsItem.setImage((Image) function.apply(GuiIcon.CogWheel));
	}

	/**
	 * The light theme builds a new LightIconSet on every call.
	 */
	protected Function toolImageFunction(boolean lightTheme) {

		Function function = (Function<GuiIcon, Image>) IconRegistry2::getIcon;

		if (lightTheme) {
			LightIconSet icons = new LightIconSet();
			function = (Function<GuiIcon, Image>) icon -> icons.getIcon(icon);
		}

		return function;
	}

	public void expandAllTree() {
		resultsView.getTreeView().getViewer()
				.expandAll();
	}

	public MongoDocumentEditor getDocumentOps() {
		return documentOps;
	}

	/**
	 * Any busy operation counts as cancelable.
	 */
	public boolean isCancelable() {
		return busy;
	}

	/**
	 * Cancels the running operation from the status bar.
	 */
	protected void cancelOperation() {
		// The view is released only when the registry confirms the cancel; otherwise it stays busy
		// until the operation ends on its own.
		if (getActiveOperation() != null && TaskRegistry.cancel2(getActiveOperation())) {
			finishOperation();
		}
	}

	public void setRefreshTimer(TimerTask refreshTimer) {
		this.refreshTimer = refreshTimer;

		// Each call adds another dispose listener that cancels the given timer when the view goes
		// away.
		addDisposeListener(event -> TaskScheduler.cancel(refreshTimer));
	}

	public DurationLabel getDurationLabel() {
		return durationLabel;
	}

	/**
	 * Show the provided banner with the given link.
	 */
	public void showBanner(Messages banner, String link) {
		if (resultsView != null) {
			resultsView.showMessage(banner, link);
		}
	}

	/**
	 * Hide the provided banner.
	 */
	public void hideBanner(Messages banner) {
		if (resultsView != null) {
			resultsView.clearMessage(banner);
		}
	}
}
