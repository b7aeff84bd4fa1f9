/*
 * Hosts an editor tab for importing JSON into a target database connection. The user picks a
 * target connection, then adds file or clipboard sources to importEntries, which the
 * JsonImportPanel table shows row for row. getSourceEntries turns each entry into a
 * JsonImportUnit; createTask saves or runs those units, and updatePreview runs them as a
 * background preview. The restoring flag is raised while constructors or async connection
 * callbacks apply saved values, so markDirty keeps state in sync without flagging the tab as
 * changed. buildState writes the keys that the state-restoring constructor reads back.
 */
package app.utils.export.jsonimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CollectionState;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import app.task2.DataMaskingUtils;
import app.task2.JsonImportTask;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskToolBar;
import app.task.ui.TaskType;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskOptionsBuilder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ChangeEvent;
import app.utils.TaskEditorHost;
import app.utils.ExportPageSupport;
import app.utils.FileFilter;
import app.utils.NameValidator;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager2;
import app.utils.export.ClipboardContentSource;
import app.utils.export.ConflictPolicy;
import app.utils.export.FileContentSource;
import app.utils.export.ImportJob;
import app.utils.export.NamedExportItem;
import t3.utils.export.connection.PageSizeSettings;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.cursor.JsonDocumentReader;
import t3.utils.export.sink.CollectingSink;
import t3.utils.transfer.MigrationTask;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabBase;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.TreeNode;

/**
 * The editor behind a JSON import task tab. captureState returns buildState, and onChange is
 * driven by every masking unit bound through bindMaskingTab.
 */
@SuppressWarnings({"squid:S1102", "squid:S1199", "squid:MaximumInheritanceDepth", "squid:S1525", "MagicConstant",
        "squid:S1135", "squid:S1188", "squid:S1192"})
public final class JsonImportTab extends TabBase implements Refreshable, Validatable, TaskEditorHost, ExportPageSupport,
        StatefulObject, Lifecycle, ChangeEvent {

    // Main UI components
    protected Composite outputPreviewPanel;
    // Vertical sash with mainPanel above the preview area, split 70/30 by buildLayout; showPreview
    // maximizes mainPanel, which hides the preview area.
    protected ResizableSashForm splitter;
    protected Composite mainPanel;

    // TabReference
    private TabHolder tabItemHolder;
    // Set only by markDirty while not restoring. It is cleared when a task is saved and at the end
    // of each restoring constructor, and persisted under "unsavedChanges".
    private boolean unsavedChanges;

    // Built in buildLayout; buildState reads the task name and id from it, and the run handler
    // reads the task name when starting an import.
    private TaskEditorController wizard;

    // Row order matches the source table and the list returned by getSourceEntries, so indices
    // selected in the table index straight into this list. The table holds this same list
    // instance.
    private List importEntries; //Type is <ImportTarget>

    // Table and viewers
    JsonImportPanel sourceTable;
    // Copied into every JsonImportUnit that getSourceEntries builds; the state-restoring
    // constructor reloads it from the checkbox.
    boolean validateJson = false;

    //Persisted properties
    Connection3 targetConnection;
    // Set only from saved state. getSourceEntries falls back to it while targetConnection is still
    // null, and new entries are created with it.
    private UUID targetConnectionId;
    private String defaultDatabase;
    String defaultCollection;
    // While true, markDirty still saves state but neither sets unsavedChanges nor adds the "*" to
    // the tab text.
    private boolean restoring = false;

    PageSizeSettings previewViewer;
    // The most recently opened masking dialog; updatePreview uses its result as the preview
    // filter.
    private MaskingEditorDialog maskingDialog;
    //Drag and Drop
    private DragAndDropComposite targetSelector;
    private NamedExportItem targetSelectionHandler;
    // When the target connection closes, this only detaches itself through onConnectionChanged.
    private final ConnectionClosedListener connectionListener = connection -> onConnectionChanged();
    // Preview tasks keyed by entry. put replaces any task already stored under an equal key, so
    // removeSelectedSources can find the latest one.
    private final Map runningTasks = new ConcurrentHashMap(); //Type is <ImportTarget, MigrationTask>

    Button validateJsonButton;
    private ImportJob importJob;

    private static final String TAB_NAME = "JSONImportTab";

    // Base constructor shared by all paths. The empty ImportJob means createTask and buildState
    // always have a job, even for a brand-new tab.
    private JsonImportTab(Composite parent, TabItem2 tabItem, Connection3 connection) {
        super(parent, SWT.NONE, connection);
        tabItemHolder = new TabHolder(tabItem);
        importJob = new ImportJob(Collections.emptyList());
    }

    // Opens a fresh, unsaved tab for a target. Because the target reaches the base constructor
    // too, getConnection() is already set when the target selector is built.
    public static JsonImportTab createForTarget(Composite parent, TabItem2 tabItem, Connection3 target,
                                                String defaultDatabase, String defaultCollection) {
        tabItem.setText("JSON Import");
        JsonImportTab tab = new JsonImportTab(parent, tabItem, null, target, defaultDatabase, defaultCollection);
        tab.activate();
        return tab;
    }

    // Used directly by createForTarget and, with null target and defaults, by the state-restoring
    // constructor.
    private JsonImportTab(Composite parent, TabItem2 tabItem, JsonImportTask task, Connection3 target,
                          String defaultDatabase, String defaultCollection) {
        this(parent, tabItem, target);
        this.restoring = true;
        // Must exist before buildLayout, because createSourceTable hands this exact list to
        // JsonImportPanel; replacing the list later would leave the table showing the old one.
        this.importEntries = new ArrayList();
        buildLayout(task);

        // Assigned after buildLayout; they are read only when sources are added, never while the
        // layout is built.
        this.defaultDatabase = defaultDatabase;
        this.defaultCollection = defaultCollection;

        // Runs even when target is null (the restore path). Its markDirty call saves state but
        // leaves the flag alone because restoring is true.
        setTargetConnection(target);

        unsavedChanges = false;
        this.restoring = false;
    }


    // Opens a tab from an existing job. The target connection arrives later and asynchronously.
    public static JsonImportTab createFromImportJob(Composite parent, TabItem2 tabItem, JsonImportTask task, ImportJob importJob) {
        JsonImportTab tab = new JsonImportTab(parent, tabItem, task, importJob);
        tab.activate();
        return tab;
    }

    @SuppressWarnings("unchecked")
    private JsonImportTab(Composite parent, TabItem2 tabItem, JsonImportTask task, ImportJob importJob) {
        // Passes a null connection. The target is applied later, after resolveAsync succeeds.
        this(parent, tabItem, null);
        // The caller's job replaces the empty one, so saving keeps that job's id and rewrites its
        // units.
        this.importJob = importJob;
        this.importEntries = new ArrayList();
        for (ImportUnit unit : importJob.getImportUnits()) {
            // Units of any other ImportUnit type are skipped and never appear in the table.
            if (unit instanceof JsonImportUnit) {
                JsonImportUnit jsonUnit = (JsonImportUnit) unit;

                ImportTarget entry = new ImportTarget(jsonUnit.getSource(), unit.getTarget().getDatabase(),
                        unit.getTarget().getCollection(), unit.getTarget().getConnectionId(),
                        unit.getTarget().getInsertionMode()).withDmUnit(unit.getTarget().getMaskingUnit());
                importEntries.add(entry);
                // Binding before buildLayout is fine; it only registers listeners and needs no
                // widgets.
                bindMaskingTab(entry.getDmUnit());
            }
        }
        buildLayout(task);
        // Only the first unit's connection id is resolved, and that single connection becomes the
        // target for the whole tab. The guard avoids get(0) on an empty list.
        if (!importJob.getImportUnits().isEmpty()) {
            resolveAsync(importJob.getImportUnits().get(0).getTarget().getConnectionId(),
                    conn -> {
                        // restoring is raised around the late call so that a connection resolved
                        // after construction does not mark the tab dirty.
                        this.restoring = true;
                        setTargetConnection((Connection3) conn);
                        this.restoring = false;
                    }, "target");
        }
        // The resolve callback may run after this line; it is wrapped in restoring, so the flag
        // stays false.
        unsavedChanges = false;
    }

    @SuppressWarnings({"unchecked"})
    JsonImportTab(JsonImportTabState state, KeyValues contexts) {
        // Delegates with null target and defaults, so restored tabs have no default database or
        // collection and getConnection() starts as null.
        this((Composite) contexts.get("parent"),
                (TabItem2) contexts.get("tabItem"),
                (JsonImportTask) TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName")),
                null, null, null);
        this.restoring = true;
        captureControls();
        // Reuses the saved job id so saving keeps pointing at the same job; older states without
        // one get a fresh random id.
        if (state.get("importJobId") != null) {
            importJob.setJobId((UUID) state.get("importJobId"));
        } else {
            importJob.setJobId(UUID.randomUUID());
        }
        // Runs after delegation, when importEntries and the source table already exist, because
        // restoreEntries refreshes the table.
        restoreEntries(state);
        targetConnectionId = (UUID) state.get("targetConnectionId");
        // Looks the task up a second time by the same id and name; the tab is registered under the
        // task only when one is found.
        Task task = TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (task != null) {
            OpenTabManager.getInstance().registerTab(this, task.getUuid());
        }
        withConnectionNamed(state,
                conn -> {
                    this.restoring = true;
                    setTargetConnection((Connection3) conn);
                    this.restoring = false;
                }, "target");

        // This runs after withConnectionNamed so the saved flag wins over anything the restore itself
        // set. A missing "unsavedChanges" key fails on unboxing.
        restoreUnsavedFlag(state);
        // Reads the checkbox back into the field. The field starts false, while the checkbox,
        // bound under "checkJson", may hold a restored value.
        if (validateJsonButton != null) {
            validateJson = validateJsonButton.getSelection();
        }
        this.restoring = false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    // Always false for this tab.
    public boolean isSaveEnabled() {
        return false;
    }

    @Override
    public void execute() {
        // Any external execute request only marks the tab changed and saves its state.
        markDirty();
    }


    // Returns at once when the tab item is null or disposed, so nothing is saved for a closed tab.
    // The "*" suffix check keeps "JSON Import" from ever becoming "JSON Import**". saveOwnState
    // runs on every other call, even when the tab is already dirty or restoring.
    final void markDirty() {
        final TabItem2 ti = tabItemHolder.getTabItem();
        if (SwtUtils.isWidgetDisposedOrNull(ti)) {
            return;
        }
        if (!this.unsavedChanges) {
            if (!restoring) {
                this.unsavedChanges = true;
                if (!ti.getText().endsWith("*")) {
                    ti.setText(ti.getText() + '*');
                }
            }
        }
        this.saveOwnState();
    }

    // Problems supplier for the task controller. An empty list means the import may be saved or
    // run, and each message names one blocking issue.
    private List validationErrors() {
        final List errors = new ArrayList();
        if (targetConnection == null) {
            errors.add("No target connection selected");
        } else {
            // A selected connection that ConnectionManager2 no longer knows by id counts as an
            // error, even if the Connection3 object is still live.
            final Connection4 persisted = ConnectionManager2.getInstance()
                    .findConnection2(targetConnection.getId());
            if (persisted == null) {
                errors.add("The target connection set for this import operation is no longer saved in the " +
                        "connection manager. Please select a valid MongoDB target connection.");
            }
        }
        if (importEntries.isEmpty()) {
            errors.add("No import sources selected");
        } else {
            // Database, collection and namespace checks run for every entry, and each message is
            // prefixed with the string form of that entry's getWizard() value.
            for (Iterator it = importEntries.iterator(); it.hasNext(); ) {
                final Object next = it.next();
                final ImportTarget entry = (ImportTarget) next;
                List dbErrors = NameValidator.validateDatabaseName(entry.getDatabase(), "target");
                for (Iterator it2 = dbErrors.iterator(); it2.hasNext(); ) {
                    String eventName = (String) it2.next();
                    errors.add(entry.getWizard().toString() + ": " + eventName);
                }
                dbErrors = NameValidator.validateCollectionName(entry.getCollection(), "target");
                for (Iterator it3 = dbErrors.iterator(); it3.hasNext(); ) {
                    String err = (String) it3.next();
                    errors.add(entry.getWizard().toString() + ": " + err);
                }
                // Checks against getConnection(), which setTargetConnection keeps equal to
                // targetConnection.
                NameValidator.validateNamespace(getConnection(), entry.getDatabase(), entry.getCollection())
                        .ifPresent(errMsg -> errors.add(entry.getWizard().toString() + ": " + errMsg));
            }

        }

        return errors;
    }

    @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S3776"})
    private void buildLayout(JsonImportTask restoredTask) {
        // Main layout
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // A null restoredTask (a brand-new tab) leaves task id, name and parent id null in the
        // controller.
        UUID taskId = (restoredTask != null) ? restoredTask.getUuid() : null;
        String taskName = (restoredTask != null) ? restoredTask.getName() : null;
        UUID parentId = (restoredTask != null) ? restoredTask.getParentId() : null;
        this.wizard = new TaskOptionsBuilder().setTaskId(taskId)
                .setTaskName(taskName)
                .setParentId(parentId)
                .setTaskType(TaskType.JSON_IMPORT)
                .setProblemsSupplier(this::validationErrors)
                .setShell(getShell())
                .setTaskFactory(this::createTask)
                .setResultHandler(task -> {
                    // After a save, the tab text becomes the task name, which also drops any "*".
                    // The flag is cleared and the tab is registered under the saved task before
                    // state is written.
                    final TabItem2 ti = tabItemHolder.getTabItem();
                    if (SwtUtils.isWidgetAlive(ti)) {
                        ti.setText(task.getName());
                    }
                    unsavedChanges = false;
                    OpenTabManager.getInstance().registerTab(this, task.getUuid());
                    saveOwnState();
                })

                .setRunHandler(() -> {
                    // The confirmation shows the number of units about to be imported, taken from
                    // the current entries.
                    final int actualSize = getSourceEntries().size();
                    if (ConfirmDialogs.confirmImport(getShell(), actualSize,
                            JobMode.JOB_EXECUTION)) {
                        if (!AppInfo.checkFeature(getShell(), AppFeature.IMPORT_FROM_JSON)) {
                            return;
                        }
                        // A target that exists but is disconnected is resolved first, and the
                        // import starts in the callback. A null target skips this step and starts
                        // the import directly.
                        if ((targetConnection != null) && !targetConnection.isConnected()) {
                            resolveAsync(targetConnection.getId(),
                                    conn -> {
                                        this.restoring = true;
                                        setTargetConnection((Connection3) conn);
                                        this.restoring = false;
                                        startImport(wizard.getTaskName());
                                    }, "target");
                        } else {
                            startImport(wizard.getTaskName());
                        }
                    }
                })
                .setConfirmSupplier(() -> this.unsavedChanges)
                .setCloseHandler(this::close)
                .setTabHolder(this.tabItemHolder)
                .build();

        final Composite toolBarPancel = new Composite(this, SWT.NONE);
        toolBarPancel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        toolBarPancel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 5).build());

        // Cancel is hidden, so this toolbar offers only the controller's other actions.
        TaskToolBar toolbar = new TaskPanelBuilder().hideCancel().build(toolBarPancel, SWT.NONE, wizard);

        SwtUtils.createSeparator(this);

        final Composite mainArea = new Composite(this, SWT.NONE);
        mainArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        mainArea.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 8).build());

        splitter = new ResizableSashForm(mainArea, SWT.VERTICAL);
        splitter.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        mainPanel = new Composite(splitter, SWT.NONE);
        mainPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        toolbar.setActionsEnabled(true);
        createTargetSection(mainPanel);
        createValidationOption(mainPanel);
        createSourceToolbar(mainPanel);
        createSourceTable(mainPanel);
        createPreviewArea(splitter);
        // mainPanel gets 70 and the preview area 30 of the sash height.
        splitter.setWeights(new int[]{70, 30});
        splitter.setSashWidth(SwtUtils.scaleY(8));
        // outputPreviewPanel is a child of the tab itself and sits below mainArea, outside the
        // splitter.
        createPreviewPanel(this);
        // Must come after createPreviewPanel, since hidePreview dereferences outputPreviewPanel
        // and its GridData.
        hidePreview();
    }

    // Shows the import-limit dialog for the current units, then runs the job of a task built with
    // copy false. That keeps the job id and writes the current units into importJob.
    private void startImport(String taskName) {
        List list = getSourceEntries();
        DataMaskingUtils.showImportLimitDialog(getShell(), list);
        AppWindow.getInstance().runImportJob(createTask(taskName, false).getImportJob(), false);
    }

    protected void showPreview() {
        // Maximizing mainPanel hides the splitter's preview area, while the bar below it is shown.
        // A heightHint of -1, SWT.DEFAULT, lets that bar take its natural height.
        splitter.setMaximizedControl(mainPanel);
        ((GridData) outputPreviewPanel.getLayoutData()).heightHint = -1;
        outputPreviewPanel.setVisible(true);
        layout(true, true);
    }

    protected void hidePreview() {
        splitter.setMaximizedControl(null);
        ((GridData) outputPreviewPanel.getLayoutData()).heightHint = 0;
        outputPreviewPanel.setVisible(false);
        layout(true, true);
    }

    // Builds the bar shown below the splitter while the preview area is hidden. Mouse listeners
    // sit on the panel, its header and its label, and a CollapseUp button is added.
    private void createPreviewPanel(Composite parent) {

        outputPreviewPanel = new Composite(parent, SWT.NONE);
        outputPreviewPanel.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
        outputPreviewPanel.setLayoutData(LayoutDataBuilder.createHorizontal()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        // Each listener class receives this tab and decides which tab method it calls.
        outputPreviewPanel.addMouseListener(new PreviewPanelHideListener(this));
        Composite previewHeaderComposite = new Composite(outputPreviewPanel, SWT.BORDER);
        previewHeaderComposite.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).build());
        previewHeaderComposite.setLayoutData(LayoutDataBuilder.createHorizontal()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        previewHeaderComposite.addMouseListener(new SelectDoubleClickListener(this));
        final Label previewLabel = new Label(previewHeaderComposite, SWT.NONE);
        previewLabel.setText("Output preview");
        previewLabel.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        previewLabel.addMouseListener(new ReloadDoubleClickListener(this));
        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(previewHeaderComposite);
        ToolItem btnToggle = new ToolItem(toolBar, SWT.PUSH);
        btnToggle.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
        btnToggle.addSelectionListener(new NextListener(this));

    }

    // Builds the preview area inside the splitter: a clickable header with an ExpandDown button
    // above the PageSizeSettings viewer that shows preview output.
    private void createPreviewArea(Composite parent) {
        Composite previewContainer = new Composite(parent, SWT.BORDER);
        previewContainer.setLayout(GridLayoutBuilder.withoutSpacing().build());
        previewContainer.setLayoutData(LayoutDataBuilder.createHorizontal()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        //Header panel with no spacing - so that it takes less vertical space
        Composite headerPanel = new Composite(previewContainer, SWT.NONE);
        headerPanel.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).margins(0, 0, 0, 1).build());
        headerPanel.setLayoutData(LayoutDataBuilder.createHorizontal()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        // Add click listener to header
        headerPanel.addMouseListener(new HeaderShowPreviewListener(this));

        // Border between the source selection and the preview area
        headerPanel.addPaintListener(event -> {
            // Draws one border edge on the header as the divider between the source area and the
            // preview.
            SwtUtils.drawBorder(event.gc, headerPanel, false, true, false, false);
        });

        final Label previewLabel = new Label(headerPanel, SWT.NONE);
        previewLabel.setText("Output preview");
        previewLabel.setLayoutData(LayoutDataBuilder.createHorizontal()
                .alignment(SWT.CENTER, SWT.CENTER)
                .grab(true, false)
                .build());
        previewLabel.addMouseListener(new ShowPreviewDoubleClickAdapter(this));

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(headerPanel);
        ToolItem btnToggle = new ToolItem(toolBar, SWT.PUSH);
        btnToggle.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
        btnToggle.addSelectionListener(new CancelListener(this));

        Composite previewPanel = new Composite(previewContainer, SWT.NONE);
        previewPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        previewPanel.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .build());

        previewViewer = new PageSizeSettings(previewPanel, SWT.NONE);
        previewViewer.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .build());
    }

    // Builds the target selector. It offers a label supplier, a chooser from the connection
    // manager, and a drop handler for tree nodes.
    private void createTargetSection(Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText("Target connection");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        this.targetSelectionHandler = new TabTargetInfo(this);
        // Built before any constructor calls setTargetConnection, so the choice rests on
        // getConnection(). createForTarget with a non-null target starts with CHANGE_TARGET; the
        // restore paths start with SELECT_TARGET.
        targetSelector = new DragAndDropComposite(parent,
                (targetConnection == null) && (getConnection() == null)
                        ? ChangeSourceAction.SELECT_TARGET
                        : ChangeSourceAction.CHANGE_TARGET,
                () -> {
                    if (targetConnection != null) {
                        // Switches the action to CHANGE_TARGET whenever the label is drawn after a
                        // target has been set.
                        targetSelector.setConnectionInfo(ChangeSourceAction.CHANGE_TARGET);
                        return new StyledString(targetConnection.getProperties().getName());
                    } else {
                        return new StyledString("Select target connection");
                    }
                },
                () -> {
                    final Connection3 connection = AppWindow.getInstance().getConnectionManager()
                            .chooseConnection(false);
                    // A cancelled chooser returns null and leaves the current target unchanged.
                    if (connection != null) {
                        setTargetConnection(connection);
                    }
                },
                treeNodes -> {
                    // A drop of zero nodes or of several nodes is ignored without a message.
                    if (((List) treeNodes).size() != 1) {
                        return;
                    }
                    final TreeNode node = (TreeNode) ((List) treeNodes).get(0);
                    if (node instanceof ConnectionNode) {
                        setTargetConnection(node.getConnection());
                    } else {
                        MessageDialogs.showError(getShell(),
                                "Invalid Import Target",
                                "Selected target must be a connection node");
                    }
                }
        );
        // Deferred until the selector widget is ready
        SwtUtils.asyncExecIfAlive(targetSelector, () -> targetSelector.setContentPiece(this.targetSelectionHandler));
    }

    // The listener must leave the old connection before the field is replaced; after the swap
    // removeConnectionListener would act on the new one and leave the old one holding this tab's
    // listener.
    private void setTargetConnection(final Connection3 conn) {
        removeConnectionListener();
        // Keeps the base class connection equal to the target, which the namespace check in
        // validationErrors uses.
        setConnection(conn);
        this.targetConnection = conn;
        updateToolbarState();
        addConnectionListener();

        SwtUtils.asyncExecIfAlive(targetSelector, () -> targetSelector.setContentPiece(this.targetSelectionHandler));
        // Marks the tab changed unless a caller has raised restoring, as the constructors and
        // async callbacks do.
        markDirty();
    }

    private void addConnectionListener() {
        if ((targetConnection != null) && (connectionListener != null)) {
            targetConnection.addCloseListener(connectionListener);
        }
    }

    private void removeConnectionListener() {
        if ((targetConnection != null) && (connectionListener != null)) {
            targetConnection.removeCloseListener(connectionListener);
        }
    }

    // The checkbox is bound under the "checkJson" key, and the value the user picks is copied into
    // validateJson through its listener.
    private void createValidationOption(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().build());
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

        validateJsonButton = new Button(composite, SWT.CHECK);
        validateJsonButton.setText("&Validate JSON before import");
        validateJsonButton.addSelectionListener(new ValidateJsonListener(this));
        validateJsonButton.setSelection(validateJson);
        bindControl(this.validateJsonButton, "checkJson");

        SwtUtils.createToolBar(composite, "Check if a file contains valid JSON data before importing. " +
                "This will slow down the import as the file is scanned twice.\n\n" +
                "Clipboard data will NOT be validated before import.");
    }

    // Adds four items: add files, remove selected, paste from clipboard, and the masking editor.
    // Each listener class gets this tab; the masking item is a ProEnabledToolItem.
    @SuppressWarnings({"squid:MethodCyclomaticComplexity", "checkstyle:MethodLength", "squid:S3776"})
    protected void createSourceToolbar(Composite parent) {
        SwtUtils.createSeparator(parent);
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        label.setText("Select JSON sources to import:");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(parent);
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        item.setText("Add source");
        item.setToolTipText("Add Source Files...");
        item.addSelectionListener(new TreeSelectionAdapter(this));

        ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
        removeItem.setText("Remove source");
        removeItem.setToolTipText("Remove Selected JSON Sources");
        removeItem.addSelectionListener(new RemoveSourcesListener(this));

        SwtUtils.getToolBarSections(toolBar);

        ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
        pasteItem.setText("Paste from clipboard");
        pasteItem.setToolTipText("Get JSON from Clipboard");
        pasteItem.addSelectionListener(new RunListener(this));

        ToolItem dmItem = new ProEnabledToolItem(this, toolBar, SWT.PUSH, toolBar);
        dmItem.setImage(IconRegistry2.getIcon(GuiIcon.DataMasking));
        dmItem.setText("Open field masking editor");
        dmItem.addSelectionListener(new RemoveItemListener(this));
        dmItem.setEnabled(true);
    }

    // Acts only when exactly one row is selected; several selected rows do nothing, and none shows
    // an error. The dialog is kept in maskingDialog so later previews use its result.
    final void openMaskingEditor() {
        final List pos = sourceTable.getSelectedIndices();
        if (pos.size() != 0) {
            if (pos.size() == 1) {
                final int position = (Integer) pos.get(0);
                final ImportTarget entry = (ImportTarget) importEntries.get(position);
                final DataMaskingUnit dm = entry.getDmUnit();
                // With no mapping yet, a preview is started first for the selected entry before
                // the dialog opens on its masking unit.
                if (dm.getMapping() == null) {
                    updatePreview();
                }
                maskingDialog = new MaskingEditorDialog(getShell(), dm);
                maskingDialog.open();
            }
        } else {
            MessageDialogs.showError(getShell(), "JSON Import - Data Masking", "Please select a JSON source first");
        }
    }

    protected void createSourceTable(Composite parent) {
        // The panel shares importEntries and calls markDirty on edits and removeSelectedSources on
        // remove requests.
        sourceTable = new JsonImportPanel(parent, importEntries, this::markDirty, this::removeSelectedSources);
        sourceTable.addFocusListener(new TextFocusListener(this));
        sourceTable.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // Each selection change starts a new preview, subject to the one-row rule in
        // updatePreview.
        sourceTable.addSelectionChangedListener((ISelectionChangedListener) event -> updatePreview());
    }

    // Runs a background preview of the one selected source into a CollectingSink. ImportCallback
    // receives the sink, entry and row index.
    @SuppressWarnings({"squid:S3776", "unchecked"})
    private void updatePreview() {
        final List pos = sourceTable.getSelectedIndices();
        final List dataUnits = getSourceEntries();
        // No sources clears the viewer; otherwise, with zero or several rows selected, the old
        // preview stays as it is.
        if (dataUnits.isEmpty()) {
            previewViewer.clear();
            return;
        }
        if (pos.size() != 1) {
            return;
        }
        final Integer pos0 = (Integer) pos.get(0);
        final ImportTarget entry = (ImportTarget) importEntries.get(pos0);
        // pos0 is valid in both lists because getSourceEntries builds exactly one unit per entry,
        // in the same order.
        final JsonImportUnit dataUnit = (JsonImportUnit) dataUnits.get(pos0);
        final JsonDocumentReader reader = new JsonDocumentReader(dataUnit.getSource(), 10);
        final CollectingSink sink = new CollectingSink();

        List nodes = new ArrayList(); //Type is <ConfigNode>
        final DataMaskingUnit dataMaskingUnit = dataUnit.getTarget().getMaskingUnit();
        final ConfigNode model_tree = dataMaskingUnit.getMapping();
        // Masking fields are applied only when the ultimate feature is enabled and the unit has a
        // mapping; otherwise nodes stays empty.
        if (DataMaskingUtils.isUltimateFeatureEnabled() && (model_tree != null)) {
            nodes = model_tree.getFields();
        }

        final ViewerBuilder viewerBuilder = ViewerBuilder.create(sink, nodes, dataMaskingUnit.getMessages());
        if (this.maskingDialog != null) {
            // A dialog result becomes the filter; with no result, or when no dialog has been
            // opened, the preview is read-only.
            maskingDialog.getResult().ifPresentOrElse(viewerBuilder::setFilter, viewerBuilder::withReadOnly);
        } else {
            viewerBuilder.withReadOnly();
        }
        final CollectionState pipeline = viewerBuilder.build();

        final MigrationTask task = new MigrationTask(reader, pipeline);
        // Stored before the task starts, so removeSelectedSources can cancel it while it runs.
        this.runningTasks.put(entry, task);
        task.setCallback(new ImportCallback(this, sink, entry, pos0));


        previewViewer.setProgressVisible(true);
        // Runs on the common ForkJoinPool; the callback must handle returning to the UI thread.
        CompletableFuture.runAsync(task);
    }

    @SuppressWarnings("unchecked")
    final void addSourceFiles() {
        AppWindow.getInstance().applyLightFlags(getShell());
        List files = new FileOpenDialog(getShell(), "Select Source File")
                .addFilter(FileFilter.JSON_FILES, FileFilter.JAVASCRIPT_FILES, FileFilter.ALL_FILES)
                .openFiles();
        // A cancelled dialog returns an empty list and nothing changes, so the tab is not marked
        // dirty.
        if (files.isEmpty()) {
            return;
        }
        final ArrayList added = new ArrayList(files.size());
        for (Object obj : files) {
            File file = (File) obj;
            final Path path = file.toPath().normalize();
            // The parent directory becomes the database only when the path has more than two name
            // elements. For /data/shop/orders.json the count is 3, so db is "shop". For
            // /shop/orders.json the count is 2, so db is "".
            String db = path.getNameCount() > 2 ? path.getName(path.getNameCount() - 2).toString() : "";

            if (!Strings.isNullOrEmpty(this.defaultDatabase)) {
                db = this.defaultDatabase;
            }

            String coln = path.getName(path.getNameCount() - 1).toString();
            // The match is case-sensitive: "orders.json" becomes "orders", while "orders.JSON"
            // stays as it is.
            if (coln.endsWith(".json")) {
                coln = coln.substring(0, coln.length() - ".json".length());
            }

            if (!Strings.isNullOrEmpty(this.defaultCollection)) {
                coln = this.defaultCollection;
            }
            // The connection id stored in the entry is not what gets imported; getSourceEntries
            // replaces it with the current target's id.
            ImportTarget entry = new ImportTarget(FileContentSource.fromPath(path), db, coln, targetConnectionId, ConflictPolicy.OVERWRITE_EXISTING);
            added.add(entry);
            bindMaskingTab(entry.getDmUnit());
        }
        // Entries are added in one batch after every file is processed, then the table is
        // refreshed once.
        this.importEntries.addAll(added);
        sourceTable.refresh();
        markDirty();
    }

    final void pasteFromClipboard() {
        AppWindow.getInstance().applyLightFlags(getShell());
        // Empty strings replace null defaults, so the entry never holds null names.
        ImportTarget entry = new ImportTarget(ClipboardContentSource
                .fromDisplay(getShell().getDisplay()), Strings.nullToEmpty(defaultDatabase),
                Strings.nullToEmpty(this.defaultCollection),
                targetConnectionId, ConflictPolicy.OVERWRITE_EXISTING);
        bindMaskingTab(entry.getDmUnit());
        this.importEntries.add(entry);
        sourceTable.refresh();
        markDirty();
    }

    final void removeSelectedSources() {
        AppWindow.getInstance().applyLightFlags(getShell());
        // Does nothing, and asks nothing, when no row is selected.
        final List pos = this.sourceTable.getSelectedIndices();
        if (!pos.isEmpty()) {
            if (!MessageDialogs.confirmOkCancel(getShell(), "Remove JSON source",
                    "This action will permanently delete the selected JSON sources.\n\n" +
                            "Are you sure you want to proceed?")) {
                return;
            }
            ImportTarget impTarg = (ImportTarget) importEntries.get((Integer) pos.get(0));
            // Cancels the preview of the entry at the first selected index, but only when it has
            // started and not finished. Its mapping is dropped either way.
            MigrationTask task = (MigrationTask) this.runningTasks.get(impTarg);
            if (((task != null) && task.isStarted() && !task.isFinished())) {
                task.cancel();
            }
            this.runningTasks.remove(impTarg);
            // Removing from the highest index down keeps the lower indices valid. Selection [1, 3]
            // removes 3 and then 1.
            pos.sort(Collections.reverseOrder());
            pos.forEach(p -> {
                // The cast to int selects List.remove(int index), not remove(Object).
                this.importEntries.remove((int) (Integer) p);
            });
            this.sourceTable.refresh();
            markDirty();
        }
    }

    // Builds fresh units on every call, one per entry, in table order. Every unit uses the current
    // target's id, or targetConnectionId while no connection is set, in place of the entry's own
    // id.
    final List getSourceEntries() {
        final List result = new ArrayList();
        final UUID connId = (targetConnection == null) ? targetConnectionId : targetConnection.getId();
        for (Iterator iter = importEntries.iterator(); iter.hasNext(); ) {
            ImportTarget entry = (ImportTarget) iter.next();
            JsonImportUnit unit = new JsonImportUnit(validateJson,
                    new t3.utils.export.importunit.ImportTarget(connId, entry.getDatabase(),
                            entry.getCollection(),
                            entry.getInsertionMode()).withMaskingUnit(entry.getDmUnit()),
                    entry.getWizard());
            result.add(unit);
        }
        return result;
    }

    // ==================== TASK INTEGRATION ====================

    private JsonImportTask createTask(String newName, boolean copy) {
        importJob.setImportUnits(new ArrayList(getSourceEntries()));
        if (copy) {
            importJob.regenerateJobId();
        }
        return new JsonImportTask(newName, importJob.copy());
    }

    @SuppressWarnings("squid:S2638")
    private void onConnectionChanged() {
        removeConnectionListener();
    }


    @Override
    public void validate(StartupSettings settings) {
        if (unsavedChanges) {
            UnsavedChangesPrompt.promptUnsaved(this, settings, wizard);
        }
    }


    @Override
    public boolean close(final boolean onClose) {
        if (!onClose && !isValid2()) {
            return false;
        }
        tabItemHolder.getTabItem().dispose();
        return true;
    }

    @Override
    public void onChange(Object object) {
        sourceTable.refresh();
        updatePreview();
        markDirty();
    }

    @Override
    public TaskEditorController getModel() {
        return wizard;
    }


    // Writes the keys the state-restoring constructor reads. taskName, taskId and
    // targetConnectionId are written only when set, while importJobId is always written.
    public JsonImportTabState buildState() {
        JsonImportTabState state = new JsonImportTabState();
        restoreControls(state);
        saveEntries(state);
        saveUnsavedFlag(state);
        if (wizard.getTaskName() != null) {
            state.put2("taskName", wizard.getTaskName());
        }
        if (wizard.getTaskId() != null) {
            state.put2("taskId", wizard.getTaskId());
        }
        state.put2("importJobId", importJob.getJobId());
        if (targetConnection != null) {
            state.put2("targetConnectionId", targetConnection.getId());
        }
        addConnectionInfo(state);
        return state;
    }

    // Stores one toMap() map per entry under "tableEntries"; a null list saves an empty list.
    private void saveEntries(JsonImportTabState state) {
        ArrayList list = new ArrayList();
        if (this.importEntries != null) {
            importEntries.forEach(e -> list.add(((ImportTarget) e).toMap()));
        }
        state.put2("tableEntries", list);
    }

    private void saveUnsavedFlag(JsonImportTabState state) {
        state.put2("unsavedChanges", unsavedChanges);
    }

    @SuppressWarnings("unchecked")
    private void restoreEntries(JsonImportTabState state) {
        // The key must be present: a missing "tableEntries" gives a null list, which fails at
        // iterator(). Entries are appended to whatever the list already holds.
        final List list = (List) state.get("tableEntries");

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Object next = it.next();
            this.importEntries.add(ImportTarget.fromMap((Map) next));
        }

        // Binding happens in a second pass, after every saved entry has been rebuilt.
        for (Iterator it2 = importEntries.iterator(); it2.hasNext(); ) {
            ImportTarget temp1 = (ImportTarget) it2.next();
            bindMaskingTab(temp1.getDmUnit());
        }
        sourceTable.refresh();
        // Keeps the job's units in step with the restored entries before any save or run.
        importJob.setImportUnits(new ArrayList(getSourceEntries()));
    }

    private void bindMaskingTab(DataMaskingUnit dm) {
        dm.addListener(this);
        // Each call adds its own dispose listener, so every bound unit is detached when the tab is
        // disposed.
        addDisposeListener(e -> dm.removeListener(this)); // unbound again when this tab is disposed
    }

    private void restoreUnsavedFlag(JsonImportTabState state) {
        this.unsavedChanges = (Boolean) state.get("unsavedChanges");
    }

    public void openTarget() {
        // Does nothing before the tab is initialized; afterwards it selects the target in the main
        // window, which may be null.
        if (!isInitialized()) {
            return;
        }
        AppWindow.getInstance().selectConnection(targetConnection);
    }

    @Override
    public AppState captureState() {
        return buildState();
    }
}
