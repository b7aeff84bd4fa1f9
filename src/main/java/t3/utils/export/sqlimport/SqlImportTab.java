/*
 * Editor tab for one SQL-to-collection import. The user picks a source connection and table,
 * chooses which columns become fields and how, sets a target collection and options, previews
 * converted documents, and saves the job as a task or runs it. All settings live in importUnit,
 * the single unit of importJob. UI changes write into it, usually rebuild field specs through
 * updateFieldsFromSchema, and call markDirty, which flags unsaved changes and saves tab state.
 * Schema reads run on a two-thread executor and previews via CompletableFuture, with results
 * posted back to the UI thread.
 */
package t3.utils.export.sqlimport;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CollectionState;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import app.veltavio.SqlFieldTypes;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.schema.Table2;
import app.task2.DataMaskingUtils;
import app.task2.SqlImportTask;
import app.task2.TaskManager;
import app.task2.Task;
import app.task.ui.ConfirmDialogs;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskType;
import app.task.ui.TaskOptionsBuilder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ChangeEvent;
import app.utils.TaskEditorHost;
import app.utils.ExportPageSupport;
import app.utils.FutureUtils;
import app.utils.NamedThread;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionOpenSource;
import app.utils.connman.SqlConnectionManager;
import t3.utils.export.sink.CollectingSink;
import t3.utils.cursor.SqlQuerySource;
import t3.utils.transfer.MigrationTask;
import app.utils.document.ArrayDetectionMode;
import app.utils.export.ConflictPolicy;
import app.utils.export.ImportJob;
import app.utils.export.NamedExportItem;
import t3.utils.export.tab.CollectionChooserDialog;
import t3.utils.export.tab.ExportRole;
import t3.utils.export.model.ExportTarget;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullFieldStrategy;
import app.utils.export.jsonimport.ConnectionMessages;
import app.utils.export.jsonimport.ProEnabledToolItem;
import t3.utils.export.connection.ConfirmDialog;
import t3.utils.export.connection.ConnectionInfoPanel;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.EnumCombo;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.TabBase;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.TreeNode;

public final class SqlImportTab extends TabBase
    implements Refreshable, Validatable, TaskEditorHost, ExportPageSupport, StatefulObject, Lifecycle, ChangeEvent {

  private static final String TAB_NAME = "SqlImportTab";

  private TabHolder tabItemWrapper;
  private TaskEditorController taskBar;
  /**
   * unsavedChanges controls the trailing asterisk on the tab title and the unsaved-changes prompt.
   * While suppressChanges is true, markDirty leaves it alone; the flag is raised around
   * programmatic loading and setTarget calls.
   */
  private boolean unsavedChanges;
  private boolean suppressChanges = false;

  protected ResizableSashForm splitter;
  private Composite sectionsComposite;
  private ScrolledComposite scroller;

  private ConnectionInfoPanel connectionSelector;
  private Composite sourcePanel;
  private ConfirmDialog tableSelector;
  /**
   * Column rows of the last successfully loaded table. While null, updateFieldsFromSchema writes
   * an empty field list.
   */
  private SqlColumnEntryList schemaModel;
  final t3.utils.export.importunit.SqlImportUnit importUnit;
  /**
   * The preview conversion most recently started; runConversionPreview cancels it before creating
   * the next one.
   */
  private MigrationTask conversionTask;
  /**
   * Two named threads used for reading table metadata; shut down when the column table is
   * disposed.
   */
  private final ListeningExecutorService converterExecutor;
  /**
   * Each loadSchema call takes the next number, and a result whose number no longer matches is
   * dropped. If loads 1 and 2 start in turn and load 1 finishes second, get() returns 2 and load
   * 1's schema is ignored.
   */
  private final AtomicInteger loadSequence = new AtomicInteger(0);
  /**
   * Source connection, null when none is attached; package-visible so SqlTableSelectionListener
   * can check it and prompt for one.
   */
  VeltaVioEditor sqlConnection;
  /**
   * Maps target field names to messages; SqlColumnLabelProvider paints rows with an entry red and
   * uses the message as tooltip.
   */
  final Map<String, String> attributeMap = new HashMap<>();

  private Table columnTable;
  CheckboxTableViewer columnViewer;
  t3.utils.export.connection.PageSizeSettings outputPreview;

  Connection3 targetConnection;
  /**
   * targetDatabase and targetCollection copy the names written to importUnit's target, for
   * getDatabaseName, getCollectionName and selectInTree; clearTarget empties only these copies.
   */
  private String targetDatabase;
  private String targetCollection;
  private DragAndDropComposite targetSelector;
  private NamedExportItem targetSelectionHandler;
  /**
   * Attached to the current target connection so that closing it clears the copied names;
   * setTarget moves it from the old connection to the new one.
   */
  private final ConnectionClosedListener connectionListener = c -> clearTarget();

  Label maskedFieldsLabel;
  private MaskingEditorDialog maskingEditor;

  private Composite outputPreviewPanel;
  private ImportJob importJob;

  /**
   * Opens a new import aimed at a given target and activates the tab before returning it;
   * targetConnection may be null, leaving the unit without a target connection id.
   */
  public static SqlImportTab createFromConnection(Composite parent,
      TabItem2 tabItem,
      Connection3 targetConnection,
      String targetDatabase,
      String targetCollection) {
    final SqlImportTab tab = createNewImport(parent,
        tabItem,
        targetConnection,
        targetDatabase,
        targetCollection);
    tab.activate();
    return tab;
  }

  /**
   * Reopens a saved task: the unit is taken from the given job, and the task supplies the id, name
   * and folder for the task bar.
   */
  public static SqlImportTab createFromTask(Composite parent,
      TabItem2 tabItem,
      ImportJob origImportJob,
      SqlImportTask origTask) {
    final SqlImportTab tab = newInstance(parent,
        tabItem,
        origImportJob,
        origTask);
    tab.activate();
    return tab;
  }

  private static SqlImportTab createNewImport(
      Composite parent, TabItem2 tabItem,
      Connection3 targetConnection, final String targetDatabase,
      final String targetCollection) {
    final t3.utils.export.importunit.SqlImportUnit importUnit = new t3.utils.export.importunit.SqlImportUnit();
    final UUID targetConnectionId = targetConnection != null ? targetConnection.getId() : null;
    // A new unit starts with OVERWRITE_EXISTING as its insertion mode.
    importUnit.setTarget(new t3.utils.export.importunit.ImportTarget(
        targetConnectionId,
        targetDatabase,
        targetCollection,
        ConflictPolicy.OVERWRITE_EXISTING));

    ImportJob importJob = new ImportJob(Collections.singletonList(importUnit));
    tabItem.setText("SQL Import");

    // applyTarget is true, so the constructor resolves the target connection when the unit has a
    // connection id.
    return new SqlImportTab(parent, tabItem, importJob, null, true);
  }

  private static SqlImportTab newInstance(
      final Composite parent,
      final TabItem2 tabItem,
      final ImportJob importJob,
      final SqlImportTask task) {
    return new SqlImportTab(parent, tabItem, importJob, task, true);
  }

  /**
   * Shared by new, task-based and restored tabs. applyTarget decides whether the target connection
   * is resolved here; the restoring constructor passes false and applies the target itself.
   */
  private SqlImportTab(final Composite parent,
      final TabItem2 tabItem,
      final ImportJob importJob,
      final SqlImportTask task,
      final boolean applyTarget) {
    super(parent, 0, null);

    // Stays raised while the UI is built and loaded below, so none of it marks the tab dirty; both
    // flags are reset at the end.
    this.suppressChanges = true;

    this.importJob = importJob;
    // The tab edits only the job's first unit, and the cast requires it to be a SqlImportUnit.
    this.importUnit = (t3.utils.export.importunit.SqlImportUnit) this.importJob.getImportUnits().get(0);
    setConnectionId(this.importUnit.getTargetConnectionId());

    this.tabItemWrapper = new TabHolder(tabItem);
    // taskBar is created later, in initFromTask; the lambda reads the field only when a callback
    // fires.
    tabItem.addCallback((item, event) -> taskBar.setShell(event.getControl().getShell()));

    this.converterExecutor = MoreExecutors
        .listeningDecorator(Executors.newFixedThreadPool(2, NamedThread.threadFactory("SqlToMongoDocumentConverter")));
    // The UI must exist before openSourceConnection, because attaching a connection updates
    // connectionSelector and sourcePanel. Passing false shows an error dialog when the saved
    // connection id is not found.
    initFromTask(task);
    openSourceConnection(false);
    final UUID targetId = this.importUnit.getTargetConnectionId();
    if (applyTarget && targetId != null) {
      // The callback raises suppressChanges again itself, because it may run after the constructor
      // has already cleared the flag.
      resolveAsync(targetId, (Consumer<Connection3>) connection -> {
        this.suppressChanges = true;
        this.setTarget(connection, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
        this.suppressChanges = false;
      }, "target");
    }
    // Shows the masked-field count for the current mapping, then subscribes to the masking unit so
    // onChange runs on later changes until disposal.
    updateMaskedFieldsLabel(this.importUnit.getTarget().getMaskingUnit().getMapping());
    listenToMaskingUnit(this.importUnit.getTarget().getMaskingUnit());

    this.unsavedChanges = false;
    this.suppressChanges = false;
  }

  /**
   * Rebuilds a tab from saved state. The unit comes from the saved importUnit map, and the task is
   * looked up by saved id and name; that lookup result is checked for null further down.
   */
  SqlImportTab(final SqlImportTabState savedState, final KeyValues constructorArgs) {
    this(
        (Composite) constructorArgs.get("parent"),
        (TabItem2) constructorArgs.get("tabItem"),
        new ImportJob(
            Collections.singletonList(
                t3.utils.export.importunit.SqlImportUnit.fromMap(
                    (Map) savedState.get("importUnit")))),
        (SqlImportTask) TaskManager.getInstance().getOrFindTask(
            (UUID) savedState.get("taskId"),
            (String) savedState.get("taskName")),
        false);

    // The saved job id is kept when present; a state without one gets a new random id.
    if (savedState.get("importJobId") != null) {
      this.importJob.setJobId((UUID) savedState.get("importJobId"));
    } else {
      this.importJob.setJobId(UUID.randomUUID());
    }

    captureControls();
    // Applies the target connection found from the saved state with suppressChanges raised, so
    // restoring the target does not mark the tab dirty.
    withConnectionNamed(savedState, (Consumer<Connection3>) connection -> {
      suppressChanges = true;
      setTarget(connection, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
      suppressChanges = false;
    }, "target");

    // Runs after the target is applied and replaces the false set at the end of the main
    // constructor with the saved flag.
    restoreUnsavedChanges(savedState);
    applyMaskingTask();
    final Task taskNode = TaskManager.getInstance().getOrFindTask(
        (UUID) savedState.get("taskId"),
        (String) savedState.get("taskName"));
    if (taskNode != null) {
      // The tab is registered under the task's id only when the task was found.
      OpenTabManager.getInstance().registerTab(this, taskNode.getId());
    }

    // reconnect the source SQL connection later
    deferRunnable(() -> openSourceConnection(true));
  }

  @Override
  public boolean canClose() {
    return false;
  }

  public boolean supportsRefresh() {
    return false;
  }

  /**
   * Reopens the unit's saved source connection. Without a connection id nothing happens. An id
   * unknown to SqlConnectionManager shows an error dialog, except in background mode. On success
   * the editor is attached on the UI thread, and its schema is loaded when a source table is set;
   * a failure to open shows an error dialog.
   */
  private void openSourceConnection(final boolean background) {
    final AppWindow appWindow = AppWindow.getInstance();
    final UUID connectionId = importUnit.getConnectionId();
    if (connectionId == null) {
      return;
    }
    if (!SqlConnectionManager.getInstance().hasConnection(connectionId)) {
      if (!background) {
        MessageDialogs.showError(AppWindow.getShell(),
            ConnectionMessages.notFoundMessage("source SQL"),
            ConnectionMessages.unsavedConnectionMessage("source SQL"));
      }
      return;
    }

    appWindow.openSqlConnection(connectionId, editor -> SwtUtils.asyncExecIfAlive(this,
        () -> {
          suppressChanges = true;
          attachContext((VeltaVioEditor) editor);
          if (importUnit.getSourceTableName() != null) {
            // false keeps the existing masking mapping, since this reopens the same saved table.
            loadSchema(false);
          }
          suppressChanges = false;
        }),
        throwable -> SwtUtils.asyncExecIfAlive(this,
            () -> MessageDialogs.showError(AppWindow.getShell(),
                ConnectionMessages.openFailedMessage("source SQL"),
                ConnectionMessages.unreachableConnectionMessage("source SQL"))));
  }

  /**
   * Puts importUnit.copy() into the job as its only unit and hands importJob.copy() to the task.
   * When newInstance is true, the job id is regenerated first.
   */
  private SqlImportTask buildTask(final String name, final boolean newInstance) {
    importJob.setImportUnits(Collections.singletonList(this.importUnit.copy()));
    if (newInstance) {
      this.importJob.regenerateJobId();
    }
    return new SqlImportTask(name, importJob.copy());
  }

  @Override
  public void execute() {
    markDirty();
  }

  /**
   * Sets unsavedChanges once and appends an asterisk unless the title already ends with one, so
   * "SQL Import" becomes "SQL Import*". While suppressChanges is true only the state save runs,
   * and the state is saved on every call unless the tab is disposed.
   */
  final void markDirty() {
    if (isDisposed()) {
      return;
    }
    if (!unsavedChanges && !suppressChanges) {
      unsavedChanges = true;
      final TabItem2 tabItem = tabItemWrapper.getTabItem();
      final String tabName = tabItem.getText();
      if (!tabName.endsWith("*")) {
        tabItem.setText(tabName + "*");
      }
    }
    saveOwnState();
  }

  /**
   * Builds the task bar and the whole UI. task is null for new imports, giving a task bar without
   * id, name or folder.
   */
  private void initFromTask(final SqlImportTask task) {
    setLayout(GridLayoutBuilder.withoutSpacing().build());
    setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

    UUID taskId = task != null ? task.getId() : null;
    String taskName = task != null ? task.getName() : null;
    UUID treeId = task != null ? task.getFolderId() : null;
    taskBar = new TaskOptionsBuilder()
        .setTaskId(taskId)
        .setTaskName(taskName)
        .setParentId(treeId)
        .setTaskType(TaskType.SQL_IMPORT)
        .setProblemsSupplier(() -> importUnit
            .validate(targetConnection)
            .stream()
            .map(result -> result.description)
            .collect(Collectors.toList()))
        .setShell(getShell())
        .setTaskFactory(this::buildTask)
        .setResultHandler(t -> {
          // After a save, the tab takes the task's name as its title, clears unsaved changes and
          // registers under the task id before saving its state.
          TabItem2 tabItem = tabItemWrapper.getTabItem();
          if (!tabItem.isDisposed()) {
            tabItem.setText(t.getName());
          }
          unsavedChanges = false;
          OpenTabManager.getInstance().registerTab(this, t.getId());
          saveOwnState();
        })
        .setRunHandler(() -> {
          // Running needs both the import confirmation and the SQL import feature check; either
          // refusal stops without a message here.
          if (!ConfirmDialogs.confirmImport(getShell(), 1, JobMode.JOB_EXECUTION)) {
            return;
          }
          if (!AppInfo.checkFeature(getShell(), AppFeature.SQL_IMPORT)) {
            return;
          }
          // A target connection that exists but is disconnected is first resolved again by id, and
          // the import starts only in that callback; otherwise the import starts at once.
          if (targetConnection != null && !targetConnection.isConnected()) {
            resolveAsync(this.importUnit.getTargetConnectionId(), (Consumer<Connection3>) connection -> {
              suppressChanges = true;
              setTarget(connection, this.importUnit.getTargetDatabase(), this.importUnit.getTargetCollection());
              suppressChanges = false;
              startImport(taskBar.getTaskName());
            }, "target");
          } else {
            startImport(taskBar.getTaskName());
          }
        })
        .setConfirmSupplier(() -> unsavedChanges)
        .setCloseHandler(this::close)
        .setTabHolder(tabItemWrapper)
        .build();

    // Holds the task bar panel, built with its cancel button hidden.
    final Composite messagePane = new Composite(this, 0);
    messagePane.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    messagePane.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 5).build());
    new TaskPanelBuilder().hideCancel().build(messagePane, 0, taskBar);

    SwtUtils.createSeparator(this);

    // The splitter holds the scrolling settings area and the output preview section, weighted 70
    // to 30 at the end of this method.
    splitter = new ResizableSashForm(this, 512);
    splitter.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

    // main area container.

    scroller = new ScrolledComposite(splitter, 512);
    scroller.setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 0).spacing(0, 0).marginSize(0, 0).build());
    scroller.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 128)
        .minSize(splitter.getSashWidth(), 600).build());
    scroller.setExpandHorizontal(true);
    scroller.setExpandVertical(true);

    final Composite scrolledComposite = new Composite(scroller, 0);
    scrolledComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 8).columns(2).build());
    scrolledComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

    sectionsComposite = new Composite(scrolledComposite, 0);
    sectionsComposite.setLayout(GridLayoutBuilder.withoutSpacing().spacing(0, 8).build());
    sectionsComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 128).build());

    scroller.setContent(scrolledComposite);
    // Each resize recomputes the scroll minimum from the viewport width and the sections' height.
    scroller.addListener(SWT.Resize, e -> updateScrollSize());

    final Composite targetSourcePanel = new Composite(sectionsComposite, 0);
    targetSourcePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 8).columns(2).build());
    targetSourcePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

    // Sections are built in display order. buildImportOptionsSection must run before anything
    // below sets columnViewer input or loads a schema, because it creates the viewer.
    buildSourceSection(targetSourcePanel);
    buildTargetSection(targetSourcePanel);
    SwtUtils.createSeparator(sectionsComposite);
    buildSqlOptionsSection(sectionsComposite);
    SwtUtils.createSeparator(sectionsComposite);
    buildImportOptionsSection(sectionsComposite);
    SwtUtils.createSeparator(sectionsComposite);
    buildDataMaskingSection(sectionsComposite);

    buildOutputPreviewSection(splitter);
    // The preview header is created on the tab itself after the splitter, not inside it;
    // hideOutputPreview needs it to exist.
    buildOutputPreviewHeader(this);

    // The scroll size is computed asynchronously, after layout has sized sectionsComposite; the
    // header starts hidden.
    SwtUtils.asyncExecIfAlive(this, this::updateScrollSize);
    hideOutputPreview();

    // Saved field specs are shown straight away through SqlColumnListProvider, before any schema
    // is read.
    if (importUnit.getFieldSpecs() != null) {
      columnViewer.setInput(SqlColumnListProvider.of(importUnit.getFieldSpecs()));
    }

    // load schema if available.
    final boolean nameMissing = Strings.isNullOrEmpty(importUnit.getSourceCatalog())
        && Strings.isNullOrEmpty(importUnit.getSourceSchema());
    // A schema is loaded here only with an attached connection, a table name and a catalog or
    // schema, which are the conditions loadSchema asserts.
    if (sqlConnection != null && !nameMissing && !Strings.isNullOrEmpty(importUnit.getSourceTableName())) {
      loadSchema(false);
    }

    // 70 percent for the settings area, 30 for the preview section.
    splitter.setWeights(new int[] { 70, 30 });
  }

  /**
   * The 20 pixels leave a margin under the sections; sections 580 pixels tall give a minimum
   * height of 600.
   */
  public void updateScrollSize() {
    int clientWidth = scroller.getClientArea().width;
    scroller.setMinSize(clientWidth, sectionsComposite.getSize().y + 20);
  }

  /**
   * Maximizes the scroller, so the splitter shows only the settings area, and shows the separate
   * header panel at its natural height (heightHint -1 means no hint); layout(true, true) reflows
   * all descendants.
   */
  protected void showOutputPreview() {
    splitter.setMaximizedControl(scroller);
    ((GridData) outputPreviewPanel.getLayoutData()).heightHint = -1;
    outputPreviewPanel.setVisible(true);
    layout(true, true);
  }

  /**
   * Gives both splitter panes back their space. The header panel is set to height 0 as well as
   * hidden, because a hidden control still takes room in a grid layout.
   */
  protected void hideOutputPreview() {
    splitter.setMaximizedControl(null);
    ((GridData) outputPreviewPanel.getLayoutData()).heightHint = 0;
    outputPreviewPanel.setVisible(false);
    layout(true, true);
  }

  /**
   * Header row with a title and a collapse button; double-clicking the panel, its bordered row or
   * the label, or pressing the button, hides it.
   */
  private void buildOutputPreviewHeader(Composite parent) {
    outputPreviewPanel = new Composite(parent, 0);
    outputPreviewPanel.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
    outputPreviewPanel
        .setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).build());
    final HidePreviewDoubleClickAdapter mouseAdapter = new HidePreviewDoubleClickAdapter(this);
    outputPreviewPanel.addMouseListener(mouseAdapter);

    Composite c = new Composite(outputPreviewPanel, 2048);
    c.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).build());
    c.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).build());
    c.addMouseListener(new HidePreviewFrameDoubleClickAdapter(this));
    final Label label = new Label(c, 0);
    label.setText("Output preview");
    label.setLayoutData(LayoutDataBuilder.swtDefaults().align(16777216, 16777216).grab(true, false).build());
    label.addMouseListener(new HidePreviewLabelDoubleClickAdapter(this));

    final ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(c);
    final ToolItem toolItem5 = new ToolItem(toolbar, 8);
    Image image = IconRegistry.getIcon(GuiIcon.CollapseUp);
    toolItem5.setImage(image);
    toolItem5.addSelectionListener(new HidePreviewSelectionAdapter(this));
  }

  /**
   * Runs the job built by buildTask(name, false), which keeps the job id; the import-limit dialog
   * is shown before the job goes to AppWindow.
   */
  private void startImport(final String name) {
    final ImportJob importJob = buildTask(name, false)
        .getImportJob();
    DataMaskingUtils.showImportLimitDialog(getShell(), importJob.getImportUnits());
    AppWindow.getInstance().runImportJob(importJob, false);
  }

  /**
   * Masking section: a count label, whose text updateMaskedFieldsLabel replaces when the feature
   * is enabled, and a button that reaches the masking editor through SelectTableListener.
   */
  private void buildDataMaskingSection(final Composite parent) {
    final Composite maskingPanel = new Composite(parent, 0);
    maskingPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    maskingPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 8).build());

    final Label title = new Label(maskingPanel, 0);
    title.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());
    title.setText("Data masking");
    title.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));

    final Composite maskingRow = new Composite(maskingPanel, 0);
    maskingRow.setLayout(GridLayoutBuilder.create().build());
    maskingRow.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).build());

    this.maskedFieldsLabel = new Label(maskingRow, 0);
    this.maskedFieldsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    this.maskedFieldsLabel.setText("There are currently no masked fields");

    ToolBar maskToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(maskingRow);
    maskToolbar.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(10, 5).build());
    maskToolbar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    final ToolItem maskItem = new ProEnabledToolItem(this, maskToolbar, 8, maskingPanel);

    maskItem.setImage(IconRegistry.getIcon(GuiIcon.DataMasking));
    maskItem.setText("Open field masking editor");
    maskItem.addSelectionListener(new SelectTableListener(this));
    maskItem.setEnabled(true);
  }

  /**
   * Opens the masking editor on the target's masking unit. When no mapping exists yet a preview
   * conversion is started first; it runs asynchronously, so the dialog can open before it
   * completes.
   */
  final void openMaskingEditor() {
    final DataMaskingUnit data = this.importUnit.getTarget().getMaskingUnit();
    if (data == null) {
      Logger.warn("data masking unit is null");
      return;
    }

    if (data.getMapping() == null) {
      runConversionPreview();
    }

    this.maskingEditor = new MaskingEditorDialog(getShell(), data);
    this.maskingEditor.open();
  }

  /**
   * A null mapping counts as zero masked fields; without the ultimate feature the label keeps its
   * current text.
   */
  private void updateMaskedFieldsLabel(final ConfigNode result) {
    if (DataMaskingUtils.isUltimateFeatureEnabled()) {
      final int total = result == null ? 0 : result.getMaskedFieldCount();
      DataMaskingUtils.updateMaskedFieldLabel(maskedFieldsLabel, total);
    }
  }

  /**
   * Rebuilds the unit's field specs from the checked rows in table order, each wrapped in a
   * FieldAdapter; with no schema loaded the specs become empty. With rows id, name and age and age
   * unchecked, the specs hold id and name. The preview reruns only while a source connection is
   * attached.
   */
  final void updateFieldsFromSchema() {
    final List enabledFields;
    if (this.schemaModel == null) {
      enabledFields = Collections.emptyList();
    } else {
      enabledFields = (List) this.schemaModel
          .getItems()
          .stream()
          .filter(item -> ((SqlColumnItem) item).isSelected())
          .map(item -> new FieldAdapter(this, (SqlColumnItem) item))
          .collect(Collectors.toList());
    }
    this.importUnit.setFieldSpecs(enabledFields);
    if (this.sqlConnection != null) {
      runConversionPreview();
    }
  }

  private void runConversionPreview() {
    // The previous preview task is cancelled before the new one replaces it in the field.
    if (this.conversionTask != null) {
      this.conversionTask.cancel();
    }

    // Reads the source table with the current field specs and row-to-document options into a
    // CollectingSink for the preview.
    final SqlQuerySource input = new SqlQuerySource(
        this.sqlConnection,
        importUnit.getSourceCatalog(),
        importUnit.getSourceSchema(),
        importUnit.getSourceTableName(),
        importUnit.getFieldSpecs(),
        importUnit.getRowToDocumentOptions(),
        10);
    final CollectingSink resultTarget = new CollectingSink();
    final DataMaskingUnit maskingUnit = this.importUnit.getTarget().getMaskingUnit();
    final ConfigNode mapping = maskingUnit.getMapping();
    List mappings = new ArrayList<>();
    // Masking rules take part only when the ultimate feature is on and a mapping exists; otherwise
    // the list stays empty.
    if (DataMaskingUtils.isUltimateFeatureEnabled() && mapping != null) {
      mappings = mapping.getFields();
    }

    final ViewerBuilder builder = ViewerBuilder
        .create(resultTarget, mappings, maskingUnit.getMessages());

    // With the editor opened, its result becomes the filter when present, else the preview is
    // read-only; with no editor opened it is read-only.
    if (this.maskingEditor != null) {
      this.maskingEditor.getResult().ifPresentOrElse(builder::setFilter,
          builder::withReadOnly);
    } else {
      builder.withReadOnly();
    }

    final CollectionState state = builder.build();

    final MigrationTask conversionTask = new MigrationTask(
        input,
        state);
    this.conversionTask = conversionTask;
    // PreviewLoader is the callback and gets the tab and the sink; runAsync then runs the task on
    // the default async executor, off the UI thread.
    conversionTask.setCallback(new PreviewLoader(this, resultTarget));

    CompletableFuture.runAsync(conversionTask);
  }

  /**
   * Source section: the connection panel, whose open and close actions go to
   * SqlImportActionListener, and the table selector, whose links go to SqlTableSelectionListener.
   */
  private void buildSourceSection(final Composite sectionComposite) {
    sourcePanel = new Composite(sectionComposite, 0);
    sourcePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    sourcePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

    final Label headerLabel = new Label(sourcePanel, 0);
    headerLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
    headerLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());
    headerLabel.setText("SQL Source");

    final Label label = new Label(sourcePanel, 0);
    label.setText("Source SQL connection:");
    label.setLayoutData(LayoutDataBuilder.fillDefaults().align(1, 16777216).build());

    connectionSelector = new ConnectionInfoPanel(sourcePanel, new SqlImportActionListener(this));
    connectionSelector.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(1, 16777216).build());
    if (sqlConnection != null) {
      connectionSelector.showConnection(sqlConnection.getConnectionInfo());
    } else {
      connectionSelector.showConnectView();
    }

    final Label label2 = new Label(sourcePanel, 0);
    label2.setText("Source Table:");
    label2.setLayoutData(LayoutDataBuilder.fillDefaults().align(1, 16777216).build());

    tableSelector = new ConfirmDialog(sourcePanel, new SqlTableSelectionListener(this));
  }

  /**
   * Stores the chosen table and reloads its schema, which also clears the masking mapping. Field
   * specs are dropped only when the table name changes, so choosing the same table merges the
   * schema with the saved specs. Only the table name is compared, not catalog or schema.
   */
  final void setSourceLocation(final String catalogName, final String schemaName,
      final String tableName) {
    final String oldTableName = importUnit.getSourceTableName();
    importUnit.setSourceCatalog(catalogName);
    importUnit.setSourceSchema(schemaName);
    importUnit.setSourceTableName(tableName);

    // changing the table?
    if (!Objects.equals(oldTableName, tableName)) {
      importUnit.setFieldSpecs(null);
    }

    reloadSchema();
  }

  /**
   * Clears source table and field specs from the unit, returns the selector to its link state, and
   * empties the column table and the preview.
   */
  final void resetSource() {
    importUnit.setSourceCatalog(null);
    importUnit.setSourceSchema(null);
    importUnit.setSourceTableName(null);
    importUnit.setFieldSpecs(null);
    tableSelector.resetToLink();
    columnViewer.setInput(null);
    outputPreview.clear();
    markDirty();
    saveOwnState();
  }

  private void reloadSchema() {
    loadSchema(true);
  }

  /**
   * Reads table metadata on the executor, then on the UI thread builds rows either fresh (no saved
   * specs) or merged with the specs. It shows them, rebuilds the field specs and saves state, and
   * clears the masking mapping when resetMapping is true. The asserts require a table name and a
   * catalog or schema, and are checked only when assertions are enabled.
   */
  private void loadSchema(boolean resetMapping) {
    assert !(Strings.isNullOrEmpty(importUnit.getSourceCatalog()) && Strings.isNullOrEmpty(importUnit.getSourceSchema()));
    assert !Strings.isNullOrEmpty(importUnit.getSourceTableName());
    if (tableSelector.isDisposed()) {
      return;
    }

    tableSelector.setTableName(importUnit.getSourceCatalog(), importUnit.getSourceSchema(), importUnit.getSourceTableName());
    // The viewer is emptied at once, so old rows cannot be edited while the new schema loads.
    columnViewer.setInput(null);

    final int seq = loadSequence.incrementAndGet();
    ListenableFuture<Table2> schemaFuture = converterExecutor.submit(
        () -> SqlFieldTypes.readSingleTableMetadata(sqlConnection, importUnit.getSourceCatalog(), importUnit.getSourceSchema(),
            importUnit.getSourceTableName())
            .toTable());

    FutureUtils.addCallbackDirect(
        schemaFuture,
        schema -> {
          if (loadSequence.get() != seq) {
            return;
          }
          SwtUtils.asyncExecIfAlive(getColumnTable(), () -> {
            // now various states:
            // if null, we need to create the fields specs
            if (importUnit.getFieldSpecs() == null) {
              // create fields specs
              SqlImportTab.this.schemaModel = SqlColumnEntryList.fromSource((Table2) schema);
            } else {
              // merge specs (same table selected).
              SqlImportTab.this.schemaModel = SqlColumnEntryList.merge((Table2) schema, importUnit.getFieldSpecs());
            }

            SqlImportTab.this.columnViewer.setInput(schemaModel);
            updateFieldsFromSchema();
            if (resetMapping) {
              // when reloading, always clear mapping.
              importUnit.getTarget().getMaskingUnit()
                  .clearMapping();
            }
            saveOwnState();
          });
        },
        error -> {
          if (loadSequence.get() != seq) {
            return;
          }

          // Cancellation and interruption end quietly; any other error empties the table and shows
          // an error dialog.
          if ((error instanceof CancellationException) ||
              (error instanceof InterruptedException)) {
            return;
          }

          SwtUtils.asyncExecIfAlive(getColumnTable(), () -> {
            SqlImportTab.this.columnViewer.setInput(null);
            MessageDialogs.showError(getShell(), "SQL Table Schema", "Error reading schema", (Throwable) error);
          });
        });
  }

  /**
   * The connection manager asks the user to pick a connection; a null result leaves the current
   * source unchanged.
   */
  final void loadSqlConnection() {
    final VeltaVioEditor newConnection = AppWindow.getInstance().getConnectionManager()
        .chooseSqlConnection(ConnectionOpenSource.SQL_IMPORT);
    if (newConnection != null) {
      attachContext(newConnection);
    }
  }

  /**
   * Closes the connection, shows the connect view, forgets the connection id and resets the
   * source, which marks the tab dirty.
   */
  final void clearSourceConnection() {
    closeSqlConnection();
    connectionSelector.showConnectView();
    this.importUnit.setConnectionId(null);
    resetSource();
  }

  /**
   * A close error is logged, and the field is set to null either way, so a failed close still
   * detaches the connection.
   */
  private void closeSqlConnection() {
    if (sqlConnection != null) {
      try {
        sqlConnection.close();
      } catch (Exception e) {
        Logger.warn(e);
      }
      sqlConnection = null;
    }
  }

  /**
   * Records the editor and its id in the unit and shows its info. No schema is loaded here;
   * callers do that when a table is known.
   */
  private void attachContext(final VeltaVioEditor context) {
    this.sqlConnection = context;
    this.importUnit.setConnectionId(sqlConnection.getConnectionInfo().getId());
    connectionSelector.showConnection(sqlConnection.getConnectionInfo());
    sourcePanel.layout(true, true);
    markDirty();
  }

  /**
   * Target section built on DragAndDropComposite with three callbacks: a label supplier, a chooser
   * action and a handler for dropped tree nodes.
   */
  private void buildTargetSection(final Composite parent) {
    final Composite targetPanel = new Composite(parent, 0);
    targetPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    targetPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

    final Label sectionLabel = new Label(targetPanel, 0);
    sectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    sectionLabel.setText("Target Collection");
    sectionLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));

    // handler for NamedExportItem
    this.targetSelectionHandler = new ImportTargetInfo(this);
    // The action is change-target only when a target connection is set and ConnectionManager2
    // still finds it by id.
    final ChangeSourceAction action = this.targetConnection != null
        && ConnectionManager2.getInstance().findConnection2(this.targetConnection.getId()) != null
            ? ChangeSourceAction.CHANGE_TARGET
            : ChangeSourceAction.SELECT_TARGET;
    this.targetSelector = new DragAndDropComposite(targetPanel, action, () -> {
      final String collection = importUnit.getTargetCollection();
      final String database = importUnit.getTargetDatabase();
      // Any missing part gives the placeholder. A connection and database without a collection
      // still read "No target collection selected"; otherwise the label is connection name >
      // database > collection.
      if (this.targetConnection == null || database == null || collection == null) {
        return new StyledString("No target collection selected");
      }
      final StyledString s = new StyledString(this.targetConnection.getInfo().getName());
      s.append(" > ");
      s.append(Connection3.databaseLabel(this.targetConnection, database));
      s.append(" > ");
      s.append(Connection3.collectionLabel(this.targetConnection, database, collection));
      return s;
    }, () -> {
      final UUID id = this.targetConnection == null ? null : this.targetConnection.getId();
      final ExportTargetDatabase etd = new ExportTargetDatabase(id, importUnit.getTargetDatabase(),
          importUnit.getTargetCollection());
      final CollectionChooserDialog dialog = new CollectionChooserDialog(getShell(),
          null, etd, ExportRole.TARGET);
      dialog.setTitle("Import target");
      // A return value other than 0 (Window.OK) means the dialog was cancelled, and the target
      // stays as it was.
      if (dialog.open() != 0) {
        return;
      }
      final ExportTarget d = dialog.getTarget();
      final UUID connId = d.getConnectionId();
      final Connection3 connection = AppWindow.getInstance().getConnectionManager().connectById(connId, false);
      setTarget(connection, d.getDatabaseName(), d.getCollectionName());
      this.targetSelector.setAction(ChangeSourceAction.CHANGE_TARGET);
    }, data -> {
      // Only a drop of exactly one node is handled, and other counts are ignored; that node must
      // be a collection node, otherwise an error is shown.
      if (((List) data).size() != 1) {
        return;
      }
      final TreeNode item = (TreeNode) ((List) data).get(0);
      if (item instanceof CollectionNode3) {
        final CollectionNode3 collItem = (CollectionNode3) item;
        setTarget(collItem.getConnection(), collItem.getDatabaseName(), item.getName());
      } else {
        MessageDialogs.showError(getShell(), "Invalid Import Target",
            "Selected target must be a collection node");
      }
    });
    // The drop handler is installed asynchronously, after the section is built.
    SwtUtils.asyncExecIfAlive(this.targetSelector,
        () -> this.targetSelector.setDropHandler(this.targetSelectionHandler));
  }

  /**
   * Each combo writes its choice into the unit. The null, error and array combos also rebuild
   * field specs, and so the preview, before marking the tab dirty, while the insertion-mode combo
   * only marks it dirty.
   */
  private void buildSqlOptionsSection(final Composite parent) {
    final Composite sqlGroup = new Composite(parent, 0);
    sqlGroup.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
    sqlGroup.setLayout(
        GridLayoutBuilder.withPlatformSpacing()
            .columns(3)
            .marginSize(8, 8)
            .equalWidthColumns(false)
            .build());

    final Label sqlLabel = new Label(sqlGroup, 0);
    sqlLabel.setText("SQL Options");
    sqlLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
    sqlLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(1, 4).span(3, 1).grab(true, false).build());

    final Composite cpCfg = new Composite(sqlGroup, 0);
    cpCfg.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).build());

    final Label insertionModeLabel = new Label(cpCfg, 0);
    insertionModeLabel.setText("Insertion mode:");

    final EnumCombo<ConflictPolicy> insertModeCombo = EnumCombo
        .forEnum(cpCfg, ConflictPolicy.class, importUnit.getInsertionMode(), ConflictPolicy::toLongDescription);
    insertModeCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());
    insertModeCombo.addChangeListener(t -> {
      importUnit.getTarget().setInsertionMode(t);
      markDirty();
    });
    // The hidden empty help hint fills the third grid column, so the next label starts a new row.
    SwtUtils.createHelpHint(cpCfg, "").setVisible(false);

    // SQL null values
    final Label nullLabel = new Label(cpCfg, 0);
    nullLabel.setText("SQL null values:");

    final EnumCombo<NullFieldStrategy> nullCombo = EnumCombo.forEnum(cpCfg, NullFieldStrategy.class,
        importUnit.getRowToDocumentOptions().getNullFieldStrategy(), NullFieldStrategy::getUserFriendlyDescription);
    nullCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());
    nullCombo.addChangeListener((t) -> {
      importUnit.getRowToDocumentOptions().setNullFieldStrategy(t);
      updateFieldsFromSchema();
      markDirty();
    });

    SwtUtils.createHelpHint(cpCfg, "How to handle SQL NULL values");
    // The spacer sits between the two option blocks in sqlGroup's three-column row.
    SwtUtils.addSpacer(sqlGroup);

    final Composite cpErrCfg = new Composite(sqlGroup, 0);
    cpErrCfg.setLayout(GridLayoutBuilder.create().columns(3).marginSize(0, 0).build());

    // on error...
    final Label lblOnError = new Label(cpErrCfg, 0);
    lblOnError.setText("On error:");

    final EnumCombo<BadFieldStrategy> cmbOnError = EnumCombo.forEnum(cpErrCfg, BadFieldStrategy.class,
        importUnit.getRowToDocumentOptions().getBadFieldStrategy(), BadFieldStrategy::getUserFriendlyDescription);
    cmbOnError.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());
    cmbOnError.addChangeListener((t) -> {
      importUnit.getRowToDocumentOptions().setBadFieldStrategy(t);
      updateFieldsFromSchema();
      markDirty();
    });

    SwtUtils.createHelpHint(cpErrCfg, "How to handle errors on data import");

    final Label lblArrays = new Label(cpErrCfg, 0);
    lblArrays.setText("Array creation:");

    final EnumCombo<ArrayDetectionMode> cmbArrays = EnumCombo.forEnum(cpErrCfg, ArrayDetectionMode.class,
        importUnit.getRowToDocumentOptions().getArrayStrategy(), ArrayDetectionMode::getUserFriendlyDescription);
    cmbArrays.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());
    cmbArrays.addChangeListener((t) -> {
      importUnit.getRowToDocumentOptions().setArrayStrategy(t);
      updateFieldsFromSchema();
      markDirty();
    });

    SwtUtils.createHelpHint(cpErrCfg, ArrayDetectionMode.getHelpText());

    final Composite arrayCfg = new Composite(sqlGroup, 0);
    arrayCfg.setLayout(
        GridLayoutBuilder.create().marginSize(0, 0).columns(3).equalWidthColumns(false).build());
    arrayCfg.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());

    final Button embedSubDocs = new Button(arrayCfg, 32);
    embedSubDocs.setLayoutData(LayoutDataBuilder.fillDefaults().align(1, 128).build());
    embedSubDocs.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).span(2, 1).build());
    embedSubDocs.setText("Enable embedded document creation");
    embedSubDocs.setSelection(importUnit.getRowToDocumentOptions().isAllowSubDocuments());
    // Toggling stores the allow-sub-documents option, rebuilds specs and marks the tab dirty;
    // bindControl registers the button under allowSubDocsBtn.
    embedSubDocs.addSelectionListener(new SqlCheckboxSelectionAdapter(this, embedSubDocs));
    bindControl(embedSubDocs, "allowSubDocsBtn");

    SwtUtils.createHelpHint(arrayCfg, "Merge fields with names in the dot notation "
        + "into embedded documents:\n\ne.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
  }

  /**
   * Moves the close listener to the new connection and writes connection id, database and
   * collection into the unit and the copied fields. It then marks the tab dirty and switches the
   * selector between select and change. A null connection leaves the unit's previous connection id
   * in place, while targetConnection becomes null.
   */
  private void setTarget(final Connection3 connection,
      final String database,
      final String collection) {

    // Must run before targetConnection is reassigned, or the listener would stay attached to the
    // old connection.
    unregisterConnectionListener();

    if (connection != null) {
      importUnit.getTarget().setConnectionId(connection.getId());
    }

    importUnit.getTarget().setDatabase(database);
    importUnit.getTarget().setCollection(collection);
    this.targetConnection = connection;
    this.targetDatabase = database;
    this.targetCollection = collection;
    setConnection(targetConnection);

    registerConnectionListener();

    SwtUtils.asyncExecIfAlive(this.targetSelector,
        () -> this.targetSelector.setDropHandler(this.targetSelectionHandler));
    SwtUtils.asyncExecIfAlive(this.targetSelector, () -> {
      this.targetSelector.setDropHandler(this.targetSelectionHandler);
      this.targetSelector.getParent().layout();
    });

    markDirty();

    if (targetConnection == null || database == null || collection == null) {
      this.targetSelector.setAction(ChangeSourceAction.SELECT_TARGET);
    } else {
      this.targetSelector.setAction(ChangeSourceAction.CHANGE_TARGET);
    }
  }

  /** The tab is bound to its import target. */
  @Override
  public String getDatabaseName() {
    // Returns the copied name, which clearTarget sets to null when the target connection closes,
    // even though the unit still holds it.
    return targetDatabase;
  }

  @Override
  public String getCollectionName() {
    return targetCollection;
  }

  private void registerConnectionListener() {
    if (targetConnection != null && this.connectionListener != null) {
      targetConnection.addCloseListener(connectionListener);
    }
  }

  private void unregisterConnectionListener() {
    if (targetConnection != null && this.connectionListener != null) {
      targetConnection.removeCloseListener(connectionListener);
    }
  }

  /**
   * Runs from the close listener; targetConnection and the unit's target are kept, so only
   * getDatabaseName, getCollectionName and selectInTree see the change.
   */
  private void clearTarget() {
    unregisterConnectionListener();
    targetDatabase = null;
    targetCollection = null;
  }

  /**
   * Checkbox table of column rows with column name, SQL type, editable field name and editable
   * Mongo type, weighted 30/15/30/15, which is 2:1:2:1 of the width.
   */
  private void buildImportOptionsSection(final Composite parent) {
    final Composite importGroup = new Composite(parent, 0);
    importGroup.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).hint(-1, 175).build());
    importGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 8).build());

    final Label label = new Label(importGroup, 0);
    label.setText("Import options");
    label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
    label.setLayoutData(LayoutDataBuilder.fillDefaults().align(4, 4).grab(true, false).build());

    final Composite importOptionsComposite = new Composite(importGroup, 0);
    importOptionsComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

    this.columnTable = (Table) WidgetFactory2.checkboxTableFactory.createWidget(importOptionsComposite);
    final TableColumn tableColumn = new TableColumn(this.columnTable, 0);
    tableColumn.setText("Column name");
    final TableColumn tableColumn2 = new TableColumn(this.columnTable, 0);
    tableColumn2.setText("SQL type");
    final TableColumn tableColumn3 = new TableColumn(this.columnTable, 0);
    tableColumn3.setText("Field name");
    final TableColumn tableColumn4 = new TableColumn(this.columnTable, 0);
    tableColumn4.setText("Mongo type");

    final TableColumnLayout capsLayout = new TableColumnLayout();
    capsLayout.setColumnData(tableColumn, new ColumnWeightData(30));
    capsLayout.setColumnData(tableColumn2, new ColumnWeightData(15));
    capsLayout.setColumnData(tableColumn3, new ColumnWeightData(30));
    capsLayout.setColumnData(tableColumn4, new ColumnWeightData(15));

    this.columnViewer = new CheckboxTableViewer(this.columnTable);
    // Input is a SqlColumnEntryList, a SqlColumnListProvider or null, as set elsewhere in this
    // class.
    this.columnViewer.setContentProvider(new ListContentProvider());
    this.columnViewer.setCheckStateProvider(new SqlCheckStateProvider(this));
    // For events with detail 32, a non-editable row gets doit set to false, cancelling the event
    // before the viewer acts on it.
    this.columnViewer.getTable().addListener(13, event -> {
      if (event.detail == 32) {
        final SqlColumnItem element = (SqlColumnItem) event.item.getData();
        if (!element.isEditable()) {
          event.doit = false;
        }
      }
    });
    // A check change on a non-editable row is reversed. Otherwise an entry's selected flag follows
    // the box, specs are rebuilt and the tab is marked dirty; other row kinds are not updated.
    this.columnViewer.addCheckStateListener(event -> {
      final SqlColumnItem element = (SqlColumnItem) event.getElement();
      if (!element.isEditable()) {
        event.getCheckable().setChecked(event.getElement(), !event.getChecked());
        return;
      }
      if (event.getElement() instanceof SqlColumnEntry) {
        ((SqlColumnEntry) event.getElement()).setSelected(event.getChecked());
        updateFieldsFromSchema();
        markDirty();
      }
    });

    ColumnViewerToolTipSupport.enableFor(this.columnViewer, 2);

    final TableViewerColumn col1 = new TableViewerColumn(this.columnViewer, tableColumn);
    col1.setLabelProvider(new PrimaryKeyLabelProvider());

    final TableViewerColumn col2 = new TableViewerColumn(this.columnViewer, tableColumn2);
    col2.setLabelProvider(new ColumnTypeLabelProvider());

    final TableViewerColumn col3 = new TableViewerColumn(this.columnViewer, tableColumn3);
    col3.setLabelProvider(new SqlColumnLabelProvider(this));
    // Only the field name and Mongo type columns have editing support.
    col3.setEditingSupport(new FieldValueEditingSupport(this, this.columnViewer));

    final TableViewerColumn col4 = new TableViewerColumn(this.columnViewer, tableColumn4);
    col4.setLabelProvider(new FieldTypeLabelProvider());
    col4.setEditingSupport(new FieldTypeEditingSupport(this, this.columnViewer));

    importOptionsComposite.setLayout(capsLayout);

    TableViewerEditor.create(this.columnViewer, new ColumnEditorActivation(this.columnViewer),
        40);

    // For the same detail value the first listener checks, specs are also rebuilt and state saved;
    // listeners run in the order they were added.
    this.columnTable.addListener(13, event -> {
      if (event.detail == 32) {
        updateFieldsFromSchema();
        saveOwnState();
      }
    });

    // The metadata executor lives as long as the column table and is shut down when it is
    // disposed.
    this.columnTable.addDisposeListener(e -> {
      converterExecutor.shutdown();
    });
  }

  /**
   * Preview pane inside the splitter: a bordered panel with a header, whose border is drawn by a
   * paint listener, and the preview widget below it. Double-clicking the title or pressing the
   * expand button shows the preview; double-clicks on the header itself go to DoubleClickListener.
   */
  private void buildOutputPreviewSection(final Composite parent) {
    final Composite c0 = new Composite(parent, 0);
    c0.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
    c0.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(4, 16777216).build());

    Composite panel = new Composite(c0, 2048);
    panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
    panel.setLayout(GridLayoutBuilder.withoutSpacing().build());

    Composite outputHeaderComposite = new Composite(panel, 0);
    outputHeaderComposite.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).margins(0, 0, 0, 1).build());
    outputHeaderComposite.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).build());
    outputHeaderComposite.addMouseListener(new DoubleClickListener(this));
    outputHeaderComposite
        .addPaintListener(
            event -> SwtUtils.drawBorder(event.gc, outputHeaderComposite, false, true, false, false));

    final Label title2 = new Label(outputHeaderComposite, 0);
    title2.setText("Output preview");
    title2.setLayoutData(LayoutDataBuilder.swtDefaults().align(16777216, 16777216).grab(true, false).build());
    title2.addMouseListener(new ShowPreviewDoubleClickAdapter(this));

    final ToolBar tb = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(outputHeaderComposite);
    final ToolItem expand = new ToolItem(tb, 8);
    final Image icon = IconRegistry.getIcon(GuiIcon.ExpandDown);
    expand.setImage(icon);
    expand.addSelectionListener(new ShowPreviewSelectionAdapter(this));

    final Composite outputPreviewComposite = new Composite(panel, 0);
    outputPreviewComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    outputPreviewComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

    this.outputPreview = new t3.utils.export.connection.PageSizeSettings(outputPreviewComposite, 0);
    this.outputPreview.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
  }

  @Override
  public void onChange(final Object source) {
    SwtUtils.runInUiThread(() -> {
      markDirty();
      updateMaskedFieldsLabel(importUnit.getTarget().getMaskingUnit().getMapping());
    });

    runConversionPreview();
  }

  private void listenToMaskingUnit(final DataMaskingUnit maskingUnit) {
    // The tab stays subscribed until it is disposed, then removes itself so the unit stops calling
    // it.
    maskingUnit.addListener(this);
    addDisposeListener(e -> {
      maskingUnit.removeListener(this);
    });
  }

  @Override
  public TaskEditorController getModel() {
    return this.taskBar;
  }

  private Table getColumnTable() {
    return this.columnTable;
  }

  @Override
  public void dispose() {
    final Thread thread = new Thread(this::closeSqlConnection);
    thread.start();
    super.dispose();
  }

  @Override
  public void validate(final StartupSettings env) {
    if (!unsavedChanges) {
      return;
    }
    UnsavedChangesPrompt.promptUnsaved(this, env, this.taskBar);
  }

  @Override
  public boolean close(boolean force) {
    if (force || isValid2()) {
      tabItemWrapper.getTabItem().dispose();
      return true;
    }
    return false;
  }

  /**
   * Writes the state pieces in order; target names, task name and task id go in only when set, and
   * the target connection id is stored apart from the unit map.
   */
  public SqlImportTabState saveState() {
    final SqlImportTabState state = new SqlImportTabState();
    addConnectionInfo(state);
    saveImportUnit(state);
    saveUnsavedChanges(state);
    saveTarget(state);
    saveTaskName(state);
    saveTaskId(state);
    restoreControls(state);
    state.put2("importJobId", this.importJob.getJobId());

    if (targetConnection != null) {
      state.put2("targetConnectionId", targetConnection.getId());
    }

    return state;
  }

  private void saveTarget(final SqlImportTabState state) {
    if (importUnit.getTargetDatabase() == null || importUnit.getTargetCollection() == null) {
      return;
    }
    state.put2("targetDatabase", importUnit.getTargetDatabase());
    state.put2("targetCollection", importUnit.getTargetCollection());
  }

  private void saveImportUnit(final SqlImportTabState state) {
    state.put2("importUnit", this.importUnit.toMap());
  }

  private void saveUnsavedChanges(final SqlImportTabState state) {
    state.put2("unsavedChanges", unsavedChanges);
  }

  private void saveTaskName(final SqlImportTabState state) {
    if (taskBar.getTaskName() == null) {
      return;
    }
    state.put2("taskName", taskBar.getTaskName());
  }

  private void saveTaskId(final SqlImportTabState state) {
    if (taskBar.getTaskId() == null) {
      return;
    }
    state.put2("taskId", taskBar.getTaskId());
  }

  private void applyMaskingTask() {
    updateMaskedFieldsLabel(importUnit.getTarget().getMaskingUnit().getMapping());
  }

  private void restoreUnsavedChanges(final SqlImportTabState state) {
    // The flag is unboxed, so a state must contain unsavedChanges; saveState writes it every time.
    final boolean modified = (Boolean) state.get("unsavedChanges");
    this.unsavedChanges = modified;
  }

  /**
   * Does nothing before initialization; otherwise selects the target in the tree using the copied
   * names.
   */
  public void selectInTree() {
    if (!isInitialized()) {
      return;
    }
    AppWindow.getInstance().selectTreePath(targetConnection, targetDatabase, targetCollection);
  }

  @Override
  public AppState captureState() {
    return saveState();
  }
}
