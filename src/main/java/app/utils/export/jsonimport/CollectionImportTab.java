/*
 * Edits a collection-to-collection import: the user picks a source and a target collection,
 * through a chooser dialog or by dropping one tree node on a selector, then an insertion mode and
 * a data-masking setup. Those fields are turned into a single CollectionImportUnit inside
 * importJob, which is either saved as a task or run through AppWindow. Tabs are created in one of
 * three ways: fresh with an optional target, from an existing ImportJob, or rebuilt from a saved
 * state map. All three go through the two-argument constructor and then buildUi. The updating flag
 * keeps markDirty silent while fields are set by code, and unsavedChanges drives the "*" on the
 * tab title. The preview reads a few source documents off the UI thread and passes them through
 * the masking viewer.
 */
package app.utils.export.jsonimport;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CollectionState;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import app.task2.CollectionImportJob;
import app.task2.DataMaskingUtils;
import app.task2.TaskManager;
import app.task2.Task;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskType;
import app.task.ui.UnsavedChangesPrompt;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ChangeEvent;
import app.utils.TaskEditorHost;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager;
import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import app.utils.export.ImportJob;
import app.utils.export.NamedExportItem;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionReference;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.connection.PageSizeSettings;
import t3.utils.export.tab.CollectionChooserDialog;
import t3.utils.export.tab.ExportRole;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.model.ExportTarget;
import t3.utils.export.model.ExportTargetDatabase;
import app.utils.gui.Lifecycle;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.cursor.ExportJob;
import t3.utils.export.sink.CollectingSink;
import t3.utils.transfer.MigrationTask;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.DualConnectionTab;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;

/**
 * Tab for importing the documents of one collection into another collection.
 */
public final class CollectionImportTab extends DualConnectionTab implements Refreshable, Validatable, TaskEditorHost, Lifecycle,
        ChangeEvent {

    private static final String TAB_NAME = "CollectionImportTab";

    /**
     * Factory for a new tab whose given connection becomes the import target, not the source.
     * activate is called only after the constructor has returned, so it runs on a fully built tab.
     */
    public static CollectionImportTab forConnection(Composite parent, TabItem2 tabItem, Connection3 connection,
                                                    String db, String collection) {
        // A null task leaves the task panel with no id, name or folder.
        CollectionImportTab tab = new CollectionImportTab(parent, tabItem, null, connection, db, collection);
        tab.activate();
        return tab;
    }

    /**
     * The updating flag starts as true from its field initializer, so nothing done while building
     * this tab marks it dirty. Both flags are cleared at the end, so only later user edits add the
     * "*".
     */
    private CollectionImportTab(Composite parent, TabItem2 tabItem,
                                CollectionImportJob task, Connection3 connection, String db,
                                String collection) {
        this(parent, tabItem);

        // This must be set before buildUi, because buildInsertionModeRow calls
        // insertionMode.toString() to pick the combo entry and would throw a NullPointerException
        // on null.
        insertionMode = ConflictPolicy.OVERWRITE_EXISTING;

        buildUi(tabItem, task);
        // StringUtils.isNoneBlank is false if either name is null, empty or whitespace, so a bare
        // connection with no collection does not set a target.
        if (connection != null && StringUtils.isNoneBlank(db, collection)) {
            setTarget(connection, db, collection, false);
        }
        // Binds the default unit created by the field initializer, because this path never
        // replaces it.
        bindMaskingUnit(dataMaskingUnit);
        unsavedChanges = false;
        updating = false;
    }

    public static CollectionImportTab forImportJob(Composite parent, TabItem2 tabItem,
                                                   CollectionImportJob task, ImportJob importJob) {
        CollectionImportTab tab = new CollectionImportTab(parent, tabItem, task, importJob);
        tab.activate();
        return tab;
    }

    /**
     * Only the first import unit of the job is used. An empty unit list throws
     * IndexOutOfBoundsException, and a unit that is not a CollectionImportUnit fails the cast
     * further down. The insertion mode and masking unit are taken from the unit before buildUi, so
     * the combo and the masking label start from the saved values.
     */
    private CollectionImportTab(Composite parent, TabItem2 tabItem,
                                CollectionImportJob task, ImportJob importJob) {
        this(parent, tabItem);
        this.importJob = importJob;
        ImportUnit importUnit = importJob.getImportUnits().get(0);

        insertionMode = importUnit.getTarget().getInsertionMode();
        ImportTarget target = importUnit.getTarget();
        insertionMode = target.getInsertionMode();
        // This replaces the placeholder unit from the field initializer, and it is the object that
        // is later bound, serialized and attached to built import units.
        dataMaskingUnit = target.getMaskingUnit();
        buildUi(tabItem, task);

        CollectionImportUnit realImportUnit = (CollectionImportUnit) importUnit;
        // Each side is given its stored connection id and a callback that receives the connection.
        // Both callbacks raise updating around their setter, so restoring the collections does not
        // mark the tab dirty. Only the source side schedules a preview, since the preview reads
        // from the source.
        withBothConnections(realImportUnit.getSource().getConnectionId(),
                (Consumer<Connection3>) connection -> {
                    updating = true;

                    CollectionReference source = realImportUnit.getSource();
                    setSource(connection, source.getDatabase(), source.getCollection(), false);
                    // The refresh is queued on the display thread instead of being run inline
                    // inside the connection callback.
                    t3.utils.widgets.SwtUtils.asyncExecOnDisplay(this::refreshPreview);
                    saveOwnState();
                    updating = false;
                },
                realImportUnit.getTarget().getConnectionId(),
                (Consumer<Connection3>) connection -> {
                    updating = true;

                    setTarget(connection, target.getDatabase(), target.getCollection(), false);
                    saveOwnState();
                    updating = false;
                }
        );

        bindMaskingUnit(dataMaskingUnit);
        // The label is filled straight from the imported mapping, so the masked-field count is
        // right before any edit happens.
        updateMaskedLabel(dataMaskingUnit.getMapping());
        unsavedChanges = false;
        updating = false;
    }


    /**
     * Shared base for every other constructor. Java runs the field initializers right after
     * super(), so dataMaskingUnit already holds its default unit and updating is true before the
     * rest of this body runs.
     */
    private CollectionImportTab(Composite parent, TabItem2 tabItem) {
        super(parent, SWT.NONE, null, null);

        this.tabHolder = new TabHolder(tabItem);

        // An empty job, so createTask and the restore constructor always have a job to fill or to
        // give an id to, even when no ImportJob was passed in.
        importJob = new ImportJob(Collections.emptyList());
    }

    /**
     * Rebuilds a tab from saved state, with the parent and tab item taken from context under
     * "parent" and "tabItem". It delegates with a null connection, so no target is set there. The
     * job id, flags, masking unit, task registration and both collections are then restored from
     * the state keys that saveState writes.
     */
    CollectionImportTab(CollectionImportTabState state, KeyValues context) {
        this((Composite) context.get("parent"), (TabItem2) context.get("tabItem"),
                (CollectionImportJob) TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName")),
                null, null, null);
        // The delegated constructor ended by clearing updating, so it is raised again for the
        // restore steps below.
        updating = true;
        // restore import job id
        if (state.get("importJobId") != null) {

            // Reusing the saved id keeps the restored tab on the same import job; a job with no
            // saved id gets a fresh random one.
            importJob.setJobId((UUID) state.get("importJobId"));
        } else {
            importJob.setJobId(UUID.randomUUID());
        }
        captureControls();

        // restore unsaved changes flag
        restoreUnsavedFlag(state);
        // restore data masking unit
        restoreMaskingUnit(state);

        // The tab is registered under the task id only when the lookup finds a task; an unsaved
        // tab stays unregistered.
        Task task = TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (task != null) {
            OpenTabManager.getInstance().registerTab(this, task.getId());
        }

        // Connection ids are stored as strings. UUID.fromString throws IllegalArgumentException on
        // a malformed value.
        String cId = (String) state.get("target.connectionId");
        // restore target collection, if there is one
        if (cId != null) {
            // The id is kept even before the connection opens, so buildImportJob and the target
            // chooser can still refer to the target.
            targetConnectionId = UUID.fromString(cId);
            withTarget(targetConnectionId, (Consumer<Connection3>) connection -> {
                updating = true;
                // Both the database and the collection names are needed; with either missing, only
                // the connection is known and the selector stays on "Select target collection".
                if (state.get("targetDatabase") != null && state.get("targetCollection") != null) {
                    setTarget(connection, (String) state.get("targetDatabase"), (String) state.get("targetCollection"), false);
                }
                updating = false;
            });
        }

        // restore source collection, if there is one
        cId = (String) state.get("source.connectionId");
        if (cId != null) {
            UUID connectionId = UUID.fromString(cId);
            withSource(connectionId, (Consumer<Connection3>) connection -> {
                updating = true;
                if (state.get("sourceDatabase") != null && state.get("sourceCollection") != null) {
                    setSource(connection, (String) state.get("sourceDatabase"), (String) state.get("sourceCollection"), false);
                    t3.utils.widgets.SwtUtils.asyncExecOnDisplay(this::refreshPreview);
                }
                updating = false;
            });
        }

        updating = false;
    }

    protected Composite mainPanel;
    protected ResizableSashForm mainSplit;
    protected Composite previewPanel;
    private TabHolder tabHolder;
    /**
     * Becomes true the first time markDirty passes its guards. It is read by the confirm supplier
     * and by validate, and it is cleared when the task panel reports a saved task.
     */
    private boolean unsavedChanges;

    private TaskEditorController taskPanel; // task title, save button and run button
    Connection3 sourceConnection; // source collection
    String sourceDatabase;
    String sourceCollection;
    Connection3 targetConnection; // target collection
    String targetDatabase;
    String targetCollection;
    ConflictPolicy insertionMode; // insertion mode
    Combo insertionModeCombo;
    /**
     * While this is true, markDirty returns at once. It starts as true so construction is silent,
     * and code that sets fields itself raises it around the change.
     */
    private boolean updating = true;
    private DragAndDropComposite sourceSelector;
    private DragAndDropComposite targetSelector;
    PageSizeSettings previewTable;
    private NamedExportItem sourceListener;
    private NamedExportItem targetListener;

    /**
     * When a connection fires this listener, the tab only detaches itself; the connection and the
     * collection names stay in their fields.
     */
    private final ConnectionClosedListener targetChangeListener = connection -> onTargetChanged();
    private final ConnectionClosedListener sourceChangeListener = connection -> onSourceChanged();

    Label maskedFieldsLabel;
    /**
     * Null until the masking editor is first opened; refreshPreview then uses its result as the
     * preview filter.
     */
    private MaskingEditorDialog maskingEditor;
    /**
     * Default unit with empty names, used until an import job or a saved state supplies one.
     */
    DataMaskingUnit dataMaskingUnit = DataMaskingUnit.create(new DataMaskingJob(), "", "");
    private ImportJob importJob;
    /**
     * Target connection id restored from the saved state, used while no target connection is set.
     */
    private UUID targetConnectionId;

    /**
     * The tab is always editable.
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Any execute call counts as an edit.
     */
    @Override
    public void execute() {
        markDirty();
    }

    /**
     * Returns without doing anything if the tab item is gone or updating is set. The "*" is added
     * only on the first change, so a title "Import A" becomes "Import A*" once and does not grow
     * on later edits. Every change that passes the guards queues a state save, a preview refresh
     * and a masked-field label update.
     */
    final void markDirty() {
        TabItem2 tabItem = tabHolder.getTabItem();
        if (t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull(tabItem) || updating) {
            return;
        }

        if (!unsavedChanges) {
            unsavedChanges = true;
            tabItem.setText(tabItem.getText() + "*");
        }

        t3.utils.widgets.SwtUtils.asyncExecOnDisplay(this::saveOwnState);
        t3.utils.widgets.SwtUtils.asyncExecOnDisplay(this::refreshPreview);
        // The label update is tied to maskedFieldsLabel, so it is scheduled against that widget
        // rather than the tab.
        t3.utils.widgets.SwtUtils.asyncExecIfAlive(maskedFieldsLabel, (Runnable) () -> updateMaskedLabel(dataMaskingUnit.getMapping()));
    }

    /**
     * Puts a single unit built from the current fields into importJob. When favorite is true, the
     * id is regenerated on importJob itself before importJob.copy() is passed to the new task, so
     * the tab and the task both carry the new id.
     */
    private CollectionImportJob createTask(String name, boolean favorite) {
        importJob.setImportUnits(Collections.singletonList(buildImportJob()));
        if (favorite) {
            importJob.regenerateJobId();
        }
        return new CollectionImportJob(name, importJob.copy());
    }

    final ImportUnit buildImportJob() {
        // Without a live target connection, the id restored from saved state is used; with
        // neither, the target id is null. The source id is null when no source is chosen.
        UUID connId = targetConnection == null ? targetConnectionId : targetConnection.getId();
        return new CollectionImportUnit(
                new ImportTarget(connId, targetDatabase, targetCollection, insertionMode)
                        .withMaskingUnit(dataMaskingUnit),
                CollectionReference.of(sourceConnection != null ? sourceConnection.getId() : null, sourceDatabase, sourceCollection)
        );
    }

    /**
     * Collects validation errors, if any.
     * @return A list of error messages, empty if everything is valid.
     */
    private List<String> collectErrors() {
        // The source and target checks run independently, and each side adds at most two messages.
        // With nothing chosen, all four "No ..." messages are returned. A chosen connection that
        // is no longer in the ConnectionManager gives the longer "no longer saved" message in
        // place of "No ... connection selected". The task panel uses this list as its problems
        // supplier.
        List<String> errors = new ArrayList<>();

        if (sourceConnection == null) {
            errors.add("No source connection selected");
        } else
        if (ConnectionManager.getInstance().findConnection(sourceConnection.getId()) == null) {
            errors.add("The source connection set for this Import operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection.");
        }
        // Guava's isNullOrEmpty only rejects null and "", so a name made only of spaces passes
        // this check.
        if (Strings.isNullOrEmpty(sourceDatabase)
                || Strings.isNullOrEmpty(sourceCollection)) {
            errors.add("No source collection selected");
        }

        if (targetConnection == null) {
            errors.add("No target connection selected");
        } else
        if (ConnectionManager.getInstance().findConnection(targetConnection.getId()) == null){
            errors.add("The target connection set for this Import operation is no longer saved in the Connection Manager. Please select a valid MongoDB target connection.");
        }
        if (Strings.isNullOrEmpty(targetDatabase)
                || Strings.isNullOrEmpty(targetCollection)) {
            errors.add("No target collection selected");
        }

        return errors;
    }

    /**
     * The order of steps matters here. The task panel is built first, then a separator, then the
     * vertical split with the form on top and the preview pane below. The preview header is built
     * into mainPanel before hidePreview is called, because hidePreview reads previewPanel's layout
     * data and would fail if it were still null.
     */
    private void buildUi(TabItem2 tabItem, CollectionImportJob task) {
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        // task title, save button and run button
        UUID taskId = task != null ? task.getId() : null;
        String taskName = task != null ? task.getName() : null;
        UUID folderId = task != null ? task.getFolderId() : null;

        // The task panel calls back into this tab: collectErrors for problems, createTask to build
        // the task to save, the result handler after a save, and the run handler. It also reads
        // unsavedChanges to decide whether to ask before closing.
        taskPanel = new TaskOptionsBuilder()
                .setTaskId(taskId)
                .setTaskName(taskName)
                .setParentId(folderId)
                .setTaskType(TaskType.COLLECTION_IMPORT)
                .setProblemsSupplier(this::collectErrors)
                .setShell(getShell())
                .setTaskFactory(this::createTask)
                .setResultHandler(savedTask -> {
                    if (!tabItem.isDisposed()) {
                        // Setting the title to the saved name also drops any "*" suffix.
                        tabItem.setText(savedTask.getName());
                    }
                    unsavedChanges = false;
                    // The tab is re-registered under the saved task's id, so the open-tab manager
                    // can find this tab by that task.
                    OpenTabManager.getInstance().registerTab(this, savedTask.getId());
                    saveOwnState();
                })
                .setRunHandler(() -> {
                    // The count of 1 matches the single import unit this tab builds. The confirm
                    // dialog is shown before the feature check, and either one can stop the run.
                    if (!ConfirmDialogs.confirmImport(getShell(), 1, JobMode.JOB_EXECUTION)) {
                        return;
                    }
                    boolean isSourceConnected = sourceConnection != null && sourceConnection.isConnected();
                    boolean isTargetConnected = targetConnection != null && targetConnection.isConnected();
                    if (!AppInfo.checkFeature(getShell(), AppFeature.IMPORT_FROM_ANOTHER_COLLECTION)) {
                        return;
                    }
                    // When both connections are already open, the run starts at once. Otherwise
                    // both are reopened by id, and the start is triggered from the target callback
                    // after the target has been set again.
                    if (isSourceConnected && isTargetConnected) {
                        startImport(taskPanel.getTaskName());
                    } else {
                        withBothConnections(getSourceId(), conn -> {
                            updating = true;
                            // The source database and collection are re-applied from the tab
                            // fields, with resetMapping false so the masking mapping is kept.
                            setSource((Connection3) conn, sourceDatabase, sourceCollection, false);
                            t3.utils.widgets.SwtUtils.asyncExecOnDisplay(this::refreshPreview);
                            saveOwnState();
                            updating = false;
                        }, getTargetId(), conn -> {
                            updating = true;
                            // The target database and collection come from the tab fields.
                            setTarget((Connection3) conn, targetDatabase, targetCollection, false);
                            saveOwnState();
                            updating = false;
                            startImport(taskPanel.getTaskName());
                        });
                    }
                })
                .setConfirmSupplier(() -> unsavedChanges)
                .setCloseHandler(this::close)
                .setTabHolder(tabHolder)
                .build();
        {
            // The title, save and run controls sit in their own full-width row above a separator,
            // with no cancel button.
            Composite panel = new Composite(this, SWT.NONE);
            panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
            panel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 5).build());
            new TaskPanelBuilder()
                    .hideCancel()
                    .build(panel, SWT.NONE, taskPanel);
        }
        t3.utils.widgets.SwtUtils.createSeparator(this);

        // main split
        {
            // The vertical sash holds the form on top and the preview pane below.
            mainSplit = new ResizableSashForm(this, SWT.VERTICAL);
            mainSplit.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

            // main panel: source, target, insertion mode, data masking
            {
                mainPanel = new Composite(mainSplit, SWT.NONE);
                mainPanel.setLayout(GridLayoutBuilder.withoutSpacing().build());

                // source, target row
                {
                    Composite panel = new Composite(mainPanel, SWT.NONE);
                    panel.setLayout(GridLayoutBuilder.withPlatformSpacing()
                            .columns(2).equalWidthColumns(true).marginSize(8, 8).build());
                    panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

                    // source panel
                    buildSourceRow(panel);
                    // target panel
                    buildTargetRow(panel);
                }

                t3.utils.widgets.SwtUtils.createSeparator(mainPanel);
                buildInsertionModeRow(mainPanel);
                t3.utils.widgets.SwtUtils.createSeparator(mainPanel);
                buildMaskingSection(mainPanel);
            }

            // preview panel
            buildPreviewPane(mainSplit);
            // Unlike the pane, the header is added to mainPanel, under the masking section, not to
            // the sash.
            buildPreviewHeader(mainPanel);
            // Called first, so the tab opens with both sash parts shown and the header collapsed.
            hidePreview();


            // Gives the form and the preview pane equal shares of the height.
            mainSplit.setWeights(new int[]{50, 50});
        }
    }

    /**
     * Uses createTask with favorite false, so the job keeps its id. The import-limit dialog sees
     * the same units that are then handed to the app window to run.
     */
    private void startImport(String name) {
        ImportJob exportJob = createTask(name, false).getImportJob();
        DataMaskingUtils.showImportLimitDialog(getShell(), exportJob.getImportUnits());
        AppWindow.getInstance().runImportJob(exportJob, false);
    }

    private void buildMaskingSection(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 8).build());

        panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        Label label = new Label(panel, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());
        label.setText("Data masking");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite maskedFieldsPanel = new Composite(panel, SWT.NONE);
        maskedFieldsPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0)
                .build());
        maskedFieldsPanel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .build());

        // The label starts with fixed text, and updateMaskedLabel rewrites it from the mapping's
        // masked-field count.
        maskedFieldsLabel = new Label(maskedFieldsPanel, SWT.NONE);
        maskedFieldsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        maskedFieldsLabel.setText("There are currently no masked fields");

        ToolBar maskedFieldsToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(maskedFieldsPanel);
        maskedFieldsToolbar.setLayout(GridLayoutBuilder
                .withPlatformSpacing()
                .marginSize(0, 0)
                .spacing(10, 5)
                .build());
        maskedFieldsToolbar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

        ToolItem btnAddMaskedField = new ProEnabledToolItem(this, maskedFieldsToolbar, SWT.PUSH, panel);
        btnAddMaskedField.setImage(IconRegistry2.getIcon(GuiIcon.DataMasking));
        btnAddMaskedField.setText("Open field masking editor");
        btnAddMaskedField.addSelectionListener(new ImportButtonListener(this));
        btnAddMaskedField.setEnabled(true);
    }

    /**
     * A null unit is only logged, and nothing opens. When the unit has no mapping yet, a preview
     * is started first. The dialog is kept in maskingEditor so later previews can use its result
     * as a filter.
     */
    final void openMaskingEditor() {
        if (dataMaskingUnit == null) {
            Logger.warn("data masking unit is null");
            return;
        }
        if (dataMaskingUnit.getMapping() == null) {
            refreshPreview();
        }
        maskingEditor = new MaskingEditorDialog(
                getShell(),
                dataMaskingUnit
        );
        maskingEditor.open();
    }

    private void updateMaskedLabel(ConfigNode mapping) {
        // Without the ultimate feature the label keeps whatever text it has; otherwise a null
        // mapping counts as 0 masked fields.
        if (!DataMaskingUtils.isUltimateFeatureEnabled()) {
            return;
        }

        int count = mapping == null ? 0 : mapping.getMaskedFieldCount();
        DataMaskingUtils.updateMaskedFieldLabel(maskedFieldsLabel, count);
    }

    /**
     * Maximizing mainPanel hides the lower pane of the sash. A heightHint of -1 (SWT.DEFAULT)
     * gives the header its preferred height, so the header bar inside mainPanel appears.
     */
    protected void showPreview() {
        mainSplit.setMaximizedControl(mainPanel);
        ((GridData) previewPanel.getLayoutData()).heightHint = -1;
        previewPanel.setVisible(true);
        layout(true, true);
    }

    /**
     * Clearing the maximized control shows both sash parts again. A heightHint of 0 collapses the
     * header, so it takes no space even though its GridData stays in the layout.
     */
    protected void hidePreview() {
        mainSplit.setMaximizedControl(null);
        ((GridData) previewPanel.getLayoutData()).heightHint = 0;
        previewPanel.setVisible(false);
        layout(true, true);
    }

    private void buildPreviewHeader(Composite parent) {

        previewPanel = new Composite(parent, SWT.NONE);
        previewPanel.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
        // 4 is SWT.FILL and 16777216 is SWT.CENTER, so the header spans the width and is centred
        // vertically.
        previewPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).build());
        // The same double-click handler is put on the panel and on its label, so a double-click on
        // either one is handled the same way.
        previewPanel.addMouseListener(new HidePreviewDoubleClickAdapter(this));


        Composite content = new Composite(previewPanel, SWT.BORDER);
        content.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).build());
        content.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).build());
        content.addMouseListener(new SourceDoubleClickHandler(this));

        Label buttonLabel = new Label(content, SWT.NONE);
        buttonLabel.setText("Output preview");
        buttonLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(16777216, 16777216)
                .grab(true, false)
                .build());
        buttonLabel.addMouseListener(new HidePreviewDoubleClickAdapter(this));

        ToolBar toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(content);

        ToolItem restore = new ToolItem(toolbar, SWT.PUSH);
        restore.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
        // The header's button is passed this tab and gets the collapse-up icon, while the pane's
        // button gets the expand-down icon.
        restore.addSelectionListener(new EditListener(this));
    }

    private void buildPreviewPane(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);

        panel.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
        panel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).align(4, 4).build());

        Composite previewPane = new Composite(panel, SWT.BORDER);
        previewPane.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        previewPane.setLayout(GridLayoutBuilder.withoutSpacing().build());

        Composite content = new Composite(previewPane, SWT.NONE);
        content.setLayout(GridLayoutBuilder.withoutSpacing()
                .columns(2)
                .margins(0, 0, 0, 1)
                .build());
        content.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(4, 16777216).build());
        // The pane's title bar and its label each get their own double-click handler, both given
        // this tab.
        content.addMouseListener(new DoubleClickOpener(this));

        content.addPaintListener(e -> t3.utils.widgets.SwtUtils.drawBorder(e.gc, content, false, true, false, false));

        Label buttonLabel = new Label(content, SWT.NONE);
        buttonLabel.setText("Output preview");
        buttonLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(16777216, 16777216)
                .grab(true, false)
                .build());
        buttonLabel.addMouseListener(new EditDoubleClickListener(this));

        ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(content);

        ToolItem minimize = new ToolItem(toolBar, SWT.PUSH);
        minimize.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
        minimize.addSelectionListener(new ClearSelectionListener(this));

        Composite outerPanel = new Composite(previewPane, SWT.NONE);
        outerPanel.setLayout(GridLayoutBuilder
                .withPlatformSpacing()
                .build());
        outerPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        // This widget is the preview table; refreshPreview clears it, shows its progress and hands
        // results to it through the callback.
        previewTable = new PageSizeSettings(outerPanel, SWT.NONE);
        previewTable.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
    }

    /**
     * With no source connection, the table is just cleared. Otherwise it reads the first 10
     * documents of the source collection and passes them through a masking viewer into a
     * CollectingSink. The viewer gets the masked field list only when the ultimate feature is on
     * and a mapping exists. It is filtered by the editor's result once the editor has one, and is
     * read-only otherwise. The task runs on the common ForkJoinPool through
     * CompletableFuture.runAsync, so the UI thread is not blocked.
     */
    private void refreshPreview() {
        if (sourceConnection == null) {
            previewTable.clear();
            return;
        }
        ExportJob task = new ExportJob(sourceConnection,
                FindQuery.create(sourceDatabase, sourceCollection).limit2(10),
                true, true
        );

        CollectingSink sink = new CollectingSink();
        ConfigNode maskingConfig = dataMaskingUnit.getMapping();

        // A raw, empty list is the default, so the viewer masks nothing when the feature or the
        // mapping is missing.
        List sensitiveFields = new ArrayList<>();
        if (DataMaskingUtils.isUltimateFeatureEnabled() && maskingConfig != null) {
            sensitiveFields = maskingConfig.getFields();
        }

        ViewerBuilder builder = ViewerBuilder.create(sink, sensitiveFields, new SessionLogs());
        if (maskingEditor != null) {
            maskingEditor.getResult().ifPresentOrElse(
                    builder::setFilter,
                    builder::withReadOnly);
        } else {
            builder.withReadOnly();
        }
        CollectionState maskingViewer = builder.build();

        MigrationTask migrationTask = new MigrationTask(
                task,
                maskingViewer
        );

        // The callback gets the same sink the viewer writes to, which is how the collected
        // documents reach the preview.
        migrationTask.setCallback(new ImportListener(this, sink));

        previewTable.setProgressVisible(true);

        // When this starts while updating is set, the wrapper keeps updating true for the whole
        // run and clears it afterwards, so markDirty calls made meanwhile return early.
        if (updating) {
            CompletableFuture.runAsync(() -> {
                updating = true;
                migrationTask.run();
                updating = false;
            });
        } else {
            CompletableFuture.runAsync(migrationTask);
        }
    }

    private void buildInsertionModeRow(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(8, 8)
                .spacing(0, 5)
                .build());
        composite.setLayoutData(LayoutDataBuilder.swtDefaults()
                .align(4, 16777216)
                .grab(true, false)
                .build());

        Label buttonLabel = new Label(composite, SWT.NONE);
        buttonLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        buttonLabel.setText("Insertion mode");
        buttonLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        insertionModeCombo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
        // EnumSet iterates in declaration order, so the combo lists every ConflictPolicy in that
        // order, shown by its long description.
        insertionModeCombo.setItems(
                EnumSet.allOf(ConflictPolicy.class).stream()
                        .map(ConflictPolicy::toLongDescription)
                        .toArray(size -> new String[size])
        );

        insertionModeCombo.setLayoutData(LayoutDataBuilder.swtDefaults().build());
        // indexOf returns -1 when no item equals insertionMode.toString(), and SWT's Combo.select
        // ignores an out-of-range index, which leaves no entry selected.
        insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toString()));
        insertionModeCombo.addSelectionListener(new InsertionModeListener(this));

        bindControl(insertionModeCombo, "comboMode");
    }

    /**
     * Every constructor calls buildUi before a source is set, so the selector starts as
     * SELECT_SOURCE. The text supplier switches it to CHANGE_SOURCE once connection, database and
     * collection are all known. A chosen or dropped source goes through selectSource, which clears
     * the masking mapping.
     */
    private void buildSourceRow(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        panel.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 16777216).grab(true, false).build());

        Label buttonLabel = new Label(panel, SWT.NONE);
        buttonLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        buttonLabel.setText("Source collection");
        buttonLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // source selection
        sourceListener = new ConnectionInfoProvider(this);
        sourceSelector = new DragAndDropComposite(
                panel,
                sourceConnection != null && ConnectionManager.getInstance().findConnection(sourceConnection.getId()) != null ? ChangeSourceAction.CHANGE_SOURCE : ChangeSourceAction.SELECT_SOURCE,
                () -> { // selector text
                    if (sourceConnection != null && sourceDatabase != null && sourceCollection != null) {
                        sourceSelector.setConnectionInfo(ChangeSourceAction.CHANGE_SOURCE);
                        // The label reads "connection > database > collection", using the display
                        // labels from Connection3.
                        StyledString text = new StyledString(sourceConnection.getInfo().getDisplayName());
                        text.append(" > ");
                        text.append(Connection3.getDatabaseLabel(sourceConnection, sourceDatabase));
                        text.append(" > ");
                        text.append(Connection3.getCollectionLabel(sourceConnection, sourceDatabase, sourceCollection));
                        return text;
                    }
                    return new StyledString("Select source collection");
                },
                () -> { // open collection select dialog
                    // The chooser opens on the current source, if there is one. The chosen
                    // connection is opened by id before being applied.
                    CollectionChooserDialog dlg = new CollectionChooserDialog(
                            getShell(),
                            new WholeCollectionSource(sourceConnection == null ? null : sourceConnection.getId(), sourceDatabase, sourceCollection),
                            new ExportTargetDatabase(sourceConnection == null ? null : sourceConnection.getId(), sourceDatabase, sourceCollection),
                            ExportRole.SOURCE
                    );
                    dlg.setTitle("Import source");
                    if (dlg.open() != Window.OK) {
                        return;
                    }
                    ExportTarget target = dlg.getTarget();
                    Connection3 connection = AppWindow.getInstance().getConnections().connectById(target.getConnectionId(), false);
                    selectSource(connection, target.getDatabaseName(), target.getCollectionName());
                },
                (Consumer<List>) collectionNodes -> { // selected tree nodes
                    // Drops of zero nodes or of several nodes are ignored silently; only a single
                    // non-collection node raises an error.
                    if (collectionNodes.size() != 1) {
                        return;
                    }
                    TreeNode collectionNode = (TreeNode) collectionNodes.get(0);
                    //not collection node
                    if (!(collectionNode instanceof CollectionNode3)) {
                        t3.utils.gui.dialogs.MessageDialogs.showError(getShell(), "Invalid Import Source", "Selected source must be a collection node");
                        return;
                    }
                    CollectionNode3 collection = (CollectionNode3) collectionNode;
                    selectSource(collection.getConnection(), collection.getDatabaseName(), collectionNode.getName());

                });
        t3.utils.widgets.SwtUtils.asyncExecIfAlive(sourceSelector, (Runnable) () -> sourceSelector.setContentPiece(sourceListener));
    }

    private void buildTargetRow(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        panel.setLayoutData(LayoutDataBuilder.swtDefaults().align(4, 16777216).grab(true, false).build());

        Label buttonLabel = new Label(panel, SWT.NONE);
        buttonLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
        buttonLabel.setText("Target collection");
        buttonLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // target selection
        targetListener = new CollectionTargetInfo(this);
        // Same pattern as the source row. The chooser here is also given the current source, and
        // it opens on targetConnectionId, the id restored from saved state, rather than the live
        // target connection.
        targetSelector = new DragAndDropComposite(
                panel,
                targetConnection != null && ConnectionManager.getInstance().findConnection(targetConnection.getId()) != null ? ChangeSourceAction.CHANGE_TARGET : ChangeSourceAction.SELECT_TARGET,
                () -> { // selector text
                    if (targetConnection != null && targetDatabase != null && targetCollection != null) {
                        targetSelector.setConnectionInfo(ChangeSourceAction.CHANGE_TARGET);
                        StyledString text = new StyledString(targetConnection.getInfo().getDisplayName());
                        text.append(" > ");
                        text.append(Connection3.getDatabaseLabel(targetConnection, targetDatabase));
                        text.append(" > ");
                        text.append(Connection3.getCollectionLabel(targetConnection, targetDatabase, targetCollection));
                        return text;
                    }
                    return new StyledString("Select target collection");
                },
                () -> { // open collection select dialog
                    CollectionChooserDialog dlg = new CollectionChooserDialog(
                            getShell(),
                            new WholeCollectionSource(sourceConnection == null ? null : sourceConnection.getId(), sourceDatabase, sourceCollection),
                            new ExportTargetDatabase(targetConnectionId, targetDatabase, targetCollection),
                            ExportRole.TARGET
                    );
                    dlg.setTitle("Import target");
                    if (dlg.open() != Window.OK) {
                        return;
                    }

                    ExportTarget target = dlg.getTarget();
                    Connection3 conn = AppWindow.getInstance().getConnections().connectById(target.getConnectionId(), false);
                    selectTarget(conn, target.getDatabaseName(), target.getCollectionName());
                },
                (Consumer<List>) collectionNodes -> { // selected tree nodes
                    if (collectionNodes.size() != 1) {
                        return;
                    }
                    TreeNode collectionNode = (TreeNode) collectionNodes.get(0);
                    //not collection node
                    if (!(collectionNode instanceof CollectionNode3)) {
                        t3.utils.gui.dialogs.MessageDialogs.showError(getShell(), "Invalid Import Target", "Selected target must be a collection node");
                        return;
                    }
                    CollectionNode3 collection = (CollectionNode3) collectionNode;
                    selectTarget(collection.getConnection(), collection.getDatabaseName(), collectionNode.getName());

                });
        // The content piece is set on the display thread once the widget exists.
        t3.utils.widgets.SwtUtils.asyncExecIfAlive(targetSelector, (Runnable) () -> targetSelector.setContentPiece(targetListener));
    }

    /**
     * A source equal to the target on connection, database and collection is rejected with an
     * error, and the old source is kept. For example, A/db1/c1 against a target of A/db1/c1 is
     * refused, while A/db1/c2 is accepted. The listener is moved from the old connection to the
     * new one, so only the current source can call back into this tab.
     */
    private void setSource(Connection3 conn, String db, String coll, boolean resetMapping) {
        if (conn != null && conn.equals(targetConnection) && db != null && db.equals(targetDatabase) && coll.equals(targetCollection)) {
            t3.utils.gui.dialogs.MessageDialogs.showError(getShell(), "Invalid import source",
                    "The source of a collection import cannot be the same as the target.");
            return;
        }
        removeSourceListener();
        setSource(conn);
        sourceConnection = conn;
        sourceDatabase = db;
        sourceCollection = coll;
        addSourceListener();
        // The selector switches to "change" only when connection, database and collection are all
        // present.
        t3.utils.widgets.SwtUtils.asyncExecIfAlive(sourceSelector, (Runnable) () -> {
            sourceSelector.setContentPiece(sourceListener);
            if (conn != null && db != null && coll != null) {
                sourceSelector.setConnectionInfo(ChangeSourceAction.CHANGE_SOURCE);
            } else {
                sourceSelector.setConnectionInfo(ChangeSourceAction.SELECT_SOURCE);
            }
        });
        if (resetMapping) { // if reset mapping is enabled set dirty to true and remove current mapping
            markDirty();
            dataMaskingUnit.clearMapping();
        }
        // The state is saved at once, unlike setTarget, which saves inside its queued display
        // task.
        saveOwnState();
    }

    /**
     * This is the user path: choosing a source marks the tab dirty and clears the masking mapping.
     */
    private void selectSource(Connection3 conn, String db, String coll) {
        setSource(conn, db, coll, true);
    }

    /**
     * This mirrors setSource. A target equal to the source is refused, and the listener moves to
     * the new connection. markDirty runs only when asked for, and the selector update and state
     * save are queued together on the display thread.
     */
    private void setTarget(Connection3 connection, String db, String coll, boolean markDirty) {
        if (connection != null && connection.equals(sourceConnection) && db.equals(sourceDatabase) && coll.equals(sourceCollection)) {
            t3.utils.gui.dialogs.MessageDialogs.showError(getShell(), "Invalid import target",
                    "The target of a collection import cannot be the same as the source.");
            return;
        }
        removeTargetListener();
        setTarget(connection);
        targetConnection = connection;
        targetDatabase = db;
        targetCollection = coll;
        addTargetListener();
        if (markDirty) {
            markDirty();
        }
        t3.utils.widgets.SwtUtils.asyncExecOnDisplay(() -> {
            targetSelector.setContentPiece(targetListener);
            if (connection != null && db != null && coll != null) {
                targetSelector.setConnectionInfo(ChangeSourceAction.CHANGE_TARGET);
            } else {
                targetSelector.setConnectionInfo(ChangeSourceAction.SELECT_TARGET);
            }
            saveOwnState();
        });
    }

    /**
     * This is the user path: choosing a target marks the tab dirty but keeps the masking mapping.
     */
    private void selectTarget(Connection3 conn, String db, String coll) {
        setTarget(conn, db, coll, true);
    }

    @Override
    public void validate(StartupSettings startupSettings) {
        // Skip validation if there are no unsaved changes
        if (!unsavedChanges || !AppInfo.hasFeature(AppFeature.TASKS)) {
            return;
        }
        UnsavedChangesPrompt.promptUnsaved(this, startupSettings, taskPanel);
    }

	@Override
	public boolean close(boolean force) {
        // Unless forced, the tab stays open (returning false) when isValid2 fails; otherwise
        // disposing the tab item closes it.
        if (!force && !isValid2()) {
            return false;
        }
        tabHolder.getTabItem().dispose();

        return true;
	}


    /**
     * Does nothing once the tab is disposed; otherwise it only stops listening to the target
     * connection.
     */
    private void onTargetChanged() {
        if (isDisposed()) {
            return;
        }

        removeTargetListener();
    }

    /**
     * Does nothing once the tab is disposed; otherwise it only stops listening to the source
     * connection.
     */
    private void onSourceChanged() {
        if (isDisposed()) {
            return;
        }

        removeSourceListener();
    }

    private void addTargetListener() {
        if (targetConnection != null && targetChangeListener != null) {
            targetConnection.addListener(targetChangeListener);
        }
    }

    private void addSourceListener() {
        if (sourceConnection != null && sourceChangeListener != null) {
            sourceConnection.addListener(sourceChangeListener);
        }
    }

    private void removeTargetListener() {
        if (targetConnection != null && targetChangeListener != null) {
            targetConnection.removeListener(targetChangeListener);
        }
    }

    private void removeSourceListener() {
        if (sourceConnection != null && sourceChangeListener != null) {
            sourceConnection.removeListener(sourceChangeListener);
        }
    }

    /**
     * Called when the masking unit changes. The preview is refreshed at once, and markDirty, when
     * its guards pass, queues one more refresh.
     */
    @Override
    public void onChange(Object sender) {
        refreshPreview();
        markDirty();
    }

    /**
     * Registers this tab as a listener of the unit's changes, and removes it when the tab is
     * disposed.
     */
    private void bindMaskingUnit(DataMaskingUnit dataMaskingUnit) {
        dataMaskingUnit.addListener(this);
        // The dispose listener captures the parameter, not the field, so the exact unit bound here
        // is removed even if dataMaskingUnit is replaced later.
        addDisposeListener(e -> dataMaskingUnit.removeListener(this));
    }

    /**
     * Writes the keys that the restore constructor reads back: "unsavedChanges", "taskName",
     * "taskId", the source and target database and collection names, and "dmUnit". Names and ids
     * are written only when present, so a tab never saved as a task is stored without them.
     */
    public CollectionImportTabState saveState() {
        CollectionImportTabState state = new CollectionImportTabState();

        saveUnsavedFlag(state);

        // save the bound controls
        restoreControls(state);

        // save task name and task id

        if (taskPanel.getTaskName() != null) {
            state.put2("taskName", taskPanel.getTaskName());
        }
        if (taskPanel.getTaskId() != null) {
            state.put2("taskId", taskPanel.getTaskId());
        }
        // save source collection settings
        saveSource(state);
        // save target collection settings
        saveTarget(state);

        addConnectionInfo((AppState) state);
        // save masking unit
        saveMaskingUnit(state);

        return state;
    }

    private void saveMaskingUnit(CollectionImportTabState state) {
        // Stored as the map from toMap, which restoreMaskingUnit turns back into a unit with
        // fromMap.
        state.put2("dmUnit", dataMaskingUnit.toMap());
    }

    /**
     * Any failure while decoding is logged and the unit already in the field is kept. The label is
     * refreshed either way, from whichever unit ends up in the field.
     */
    private void restoreMaskingUnit(CollectionImportTabState state) {
        try {
            dataMaskingUnit = DataMaskingUnit.fromMap(
                    new DataMaskingJob(),
                    (Map<String, Object>) state.get("dmUnit")
            );
            bindMaskingUnit(dataMaskingUnit);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        updateMaskedLabel(dataMaskingUnit.getMapping());
    }

    private void saveTarget(CollectionImportTabState state) {
        // Both names are needed; with either missing, neither key is written, and restore then
        // leaves the target unset.
        if (targetDatabase != null && targetCollection != null) {
            state.put2("targetDatabase", targetDatabase);
            state.put2("targetCollection", targetCollection);
        }
    }

    private void saveUnsavedFlag(CollectionImportTabState state) {
        state.put2("unsavedChanges", unsavedChanges);
    }

    private void saveSource(CollectionImportTabState state) {
        // Both names are needed; with either missing, neither key is written, and restore then
        // leaves the source unset.
        if (sourceDatabase != null && sourceCollection != null) {
            state.put2("sourceDatabase", sourceDatabase);
            state.put2("sourceCollection", sourceCollection);
        }
    }

    private void restoreUnsavedFlag(CollectionImportTabState state) {
        // A missing key leaves the current value unchanged, which is false after the delegated
        // constructor.
        Boolean dirtyFlag = (Boolean) state.get("unsavedChanges");
        if (dirtyFlag == null) {
            return;
        }
        unsavedChanges = dirtyFlag;
    }

    /**
     * Returns the task panel controller built in buildUi.
     */
    @Override
    public TaskEditorController getModel() {
        return taskPanel;
    }

    /**
     * Delegates to saveState, so both entry points produce the same keys.
     */
    @Override
    public AppState captureState() {
        return saveState();
    }

}
