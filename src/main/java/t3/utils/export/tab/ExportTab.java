/*
 * Builds and runs the editor for one export task: an overview tree of export units, one closable
 * tab per opened unit, and a toolbar for global settings, adding, editing, duplicating and
 * removing units. The ordered exportUnits list is the shared model: the tree uses it as its input,
 * each ExportUnitItem may point at its open CTabItem, and exportJob receives its units just before
 * a run or a save. The TaskEditorController built in buildUi calls back into the validation,
 * confirmation, task-creation and run methods here. An editor starts empty, is filled by loadTask,
 * or is rebuilt from an ExportTabType that createState wrote earlier. The suppressEvents flag
 * keeps bulk changes from setting unsavedChanges, which drives the title asterisk and the
 * unsaved-changes prompt.
 */
package t3.utils.export.tab;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

import t3.common.certificates.AccountLicense;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.actions.SavedQueryLoader;
import t3.eldanex.gui.actions.Refreshable;
import app.task2.DataMaskingUtils;
import app.task2.ExportTask;
import app.task2.TaskManager;
import app.task2.Task;
import app.task.ui.ConfirmDialogs;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.JobMode;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskToolBar;
import app.task.ui.TaskType;
import app.task.ui.ToolbarAction;
import app.task.ui.TaskOptionsBuilder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TaskEditorHost;
import app.utils.DocLinks;
import app.utils.Edition;
import app.utils.ExportPageSupport;
import app.utils.FeatureFlags;
import app.utils.StartupSettings;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.connman.ConnectionManager2;
import app.utils.export.ClipboardContentSource;
import app.utils.export.ExportJob;
import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import t3.utils.export.labels.ExportLabelProvider;
import t3.utils.export.labels.IndexLabelProvider;
import t3.utils.export.labels.StyledImageLabelProvider;
import t3.utils.export.labels.StyledLinkLabelProvider;
import t3.utils.export.labels.TooltipLabelProvider;
import t3.utils.export.csvoptions.ExportPanelFactory;
import t3.utils.export.csvoptions.ExportUnitTab;
import t3.utils.export.gui.wizard.MultiSourceWizard;
import t3.utils.export.gui.wizard.SourceListWizard;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.SelectedDocumentsSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.export.source2.CursorSource;
import t3.utils.export.source2.ArrayNode;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.ExportUnitFactory;
import app.utils.gui.Lifecycle;
import app.utils.gui.LicenseDialogs;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.wizard.DialogHelper;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.importexport.DefaultServiceFactory;
import t3.utils.importexport.ImportExportService;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;

/**
 * The composite holds two children: a header with the task toolbar, and a tab folder whose tab at
 * index 0 is always the export overview.
 */
public class ExportTab extends BaseComposite implements Refreshable, SavedQueryLoader, app.task.ui.Refreshable, Validatable, TaskEditorHost, ExportPageSupport, Lifecycle {
    private TabFolder2 tabFolder;
    private TaskToolBar toolbar;

    /**
     * The toolbar items are looked up by their text through findItem, so these labels must match
     * the literal texts given to the ToolbarAction entries in buildUi.
     */
    private final String addUnitLabel = "Add unit";
    private final String editUnitLabel = "Edit unit";
    private final String removeUnitLabel = "Remove unit";
    private final String duplicateUnitLabel = "Duplicate unit";

    /**
     * Created in buildUi; it holds the task id and name and the save and run callbacks, and its
     * shell is repointed whenever the tab item moves to another folder.
     */
    private TaskEditorController suffixContext;
    /**
     * Order defines the unit numbers: each item is numbered by its 1-based position, and
     * removeUnits renumbers the rest. The same list is the tree's input, so every change to it
     * needs a viewer refresh to be seen.
     */
    private final List<ExportUnitItem> exportUnits = new ArrayList<>();
    /**
     * Created in createUnitTree; its input is the live exportUnits list.
     */
    TreeViewer unitViewer;
    private final TabHolder tabItemRef;
    /**
     * Set by markDirty, cleared after a save or a load, and persisted by createState so that a
     * restored editor still prompts about the unsaved work.
     */
    private boolean unsavedChanges = false;
    /**
     * Starts true so that building the UI cannot mark the editor dirty; the base constructor sets
     * it false as its last step, and bulk operations raise it again while they run.
     */
    private boolean suppressEvents = true;
    /**
     * Holds the global export options and the job id; its unit list is filled from exportUnits
     * only when a run, a save or a restore needs it.
     */
    private ExportJob exportJob;

    private static final String TAB_ID = "ExportTab";

    // ---- factories ----

    public static ExportTab create(Composite parent, TabItem2 tabItem) {
        ExportTab tab = new ExportTab(parent, tabItem, (ExportTask) null);
        tab.activate();
        return tab;
    }

    /**
     * The task only seeds the controller's id, name and folder; its units are not loaded here, and
     * loadTask does that separately.
     */
    public static ExportTab createForTask(Composite parent, TabItem2 tabItem, ExportTask task) {
        ExportTab tab = new ExportTab(parent, tabItem, task);
        tab.activate();
        return tab;
    }


    // ---- constructor from persisted state ----

    ExportTab(ExportTabType savedState, KeyValues properties) {
        this((Composite) properties.get("parent"), (TabItem2) properties.get("tabItem"),
                (ExportTask) TaskManager.getInstance().getOrFindTask((UUID) savedState.get("taskId"), (String) savedState.get("taskName")));
        // The base constructor has just set suppressEvents to false, so it is raised again so that
        // restoring units does not mark the editor dirty.
        suppressEvents = true;
        ExportOptions options;
        UUID uuid;
        if (savedState.getVersion() == 1) {
            options = new ExportOptions();
            options.setDefaultPath((String) savedState.get("defaultPath"));
            options.setDefaultFilePlaceholder((String) savedState.get("defaultFilePlaceholder"));
            uuid = UUID.randomUUID();
        } else {
            options = ExportOptions.fromMap((Map) savedState.get("globalExportOptions"));
            uuid = (UUID) savedState.get("exportJobId");
        }
        exportJob = new ExportJob(uuid, options);
        // The same lookup as in the delegated constructor call; the tab is registered under the
        // task id only when a task is found.
        Task taskNode = TaskManager.getInstance().getOrFindTask((UUID) savedState.get("taskId"), (String) savedState.get("taskName"));
        if (taskNode != null) {
            OpenTabManager.getInstance().registerTab(this, taskNode.getId());
        }
        captureControls();
        restoreUnits(savedState);
        // The connection warning is handed to deferRunnable rather than shown while the editor is
        // still being restored.
        deferRunnable(this::warnMissingConnections);
        // Restored last, because restoreUnits runs with suppressEvents raised and would otherwise
        // leave the saved flag unset.
        unsavedChanges = (Boolean) savedState.get("unsavedChanges");
        suppressEvents = false;
    }

    @Override
    public boolean canClose() {
        return false;
    }

    // ---- base constructor ----

    private ExportTab(Composite composite, TabItem2 tabItem, ExportTask task) {
        super(composite, SWT.NONE);
        tabItemRef = new TabHolder(tabItem);
        // The callback reads suffixContext, which buildUi assigns just below; this works because
        // the callback only fires on a later move of the tab item to a new folder.
        tabItem.addCallback((previous, current) -> suffixContext.setShell(current.getFolder().getShell()));
        exportJob = new ExportJob(new ExportOptions(), Collections.emptyList());
        buildUi(task);
        suppressEvents = false;
    }

    // ---- missing connection warning ----

    private void warnMissingConnections() {
        boolean hasMissing = false;
        StringBuilder sb = new StringBuilder();
        sb.append("The following connections are no longer saved in the connection manager:\n\n");
        for (ExportUnitItem unitItem : exportUnits) {
            ExportItem unit = unitItem.getUnit();
            StringBuilder details = new StringBuilder();
            if (!ConnectionManager2.getInstance().hasConnection(unit.getSource().getConnectionId())) {
                details.append("\tSource connection\n");
            }
            if (unit.getTarget().isCollection() && !ConnectionManager2.getInstance().hasConnection(unit.getTarget().getCollection().getConnectionId())) {
                details.append("\tTarget connection\n");
            }
            if (details.length() > 0) {
                sb.append("Unit #" + unitItem.getUnitNumber() + "\n");
                sb.append(details);
                sb.append("\n");
                hasMissing = true;
            }
        }
        // The closing sentence is always appended, but the text is shown only when hasMissing was
        // set.
        sb.append("Functionality will be limited until working connections are provided.");
        if (hasMissing) {
            SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showInformation(getShell(),
                    "Failed to find connections", sb.toString()));
        }
    }

    // ---- UI construction ----

    private void buildUi(@Nullable ExportTask task) {
        setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().spacing(0, 5).build());
        UUID uuid = task != null ? task.getId() : null;
        String name = task != null ? task.getName() : null;
        UUID folderId = task != null ? task.getFolderId() : null;
        // Save problems come from validateSources, which checks sources only; run problems come
        // from validateForRun, which also checks targets and stale units.
        suffixContext = new TaskOptionsBuilder()
                .setTaskId(uuid).setTaskName(name).setParentId(folderId)
                .setTaskType(TaskType.EXPORT)
                .setSaveProblemsSupplier(this::validateSources)
                .setRunProblemsSupplier(this::validateForRun)
                .setShell(getShell())
                .setTaskFactory(this::createTask)
                .setResultHandler(savedTask -> {
                    // Runs after a successful save: it puts the saved name back on the tab without
                    // an asterisk, clears unsavedChanges, and registers the tab under the id of
                    // the saved task.
                    TabItem2 tabItem = tabItemRef.getTabItem();
                    if (tabItem != null && !tabItem.isDisposed()) tabItem.setText(savedTask.getName());
                    unsavedChanges = false;
                    markChanged();
                    OpenTabManager.getInstance().registerTab(this, savedTask.getId());
                })
                .setRunHandler(() -> {
                    // Stale sources are filtered out here, so the job is given only the runnable
                    // units, and later steps work on this same filtered list.
                    List<ExportUnitItem> runnableUnits = exportUnits.stream().filter(unitItem -> !unitItem.getUnit().getSource().isStale()).collect(Collectors.toList());
                    List<ExportItem> units = runnableUnits.stream().map(ExportUnitItem::getUnit).collect(Collectors.toList());
                    exportJob.setExportUnits(units);
                    // The run stops before any export service is created if a feature needed by
                    // the units is not available.
                    if (!validateOutputs()) return;
                    DataMaskingUtils.showExportLimitDialog(getShell(), units);
                    AppWindow window = AppWindow.getInstance();
                    new ImportExportService(window.getOperationController(), ConnectionManager2.getInstance(), tabFolder::getShell)
                            .runExport(exportJob, new DefaultServiceFactory(), false);
                    window.refreshTree();
                    runnableUnits.forEach(unitItem -> {
                        // Cursor sources are marked stale once the export has run, as the cursor is
                        // used up. The unit tab then refreshes its insertion display.
                        if (unitItem.getUnit().getSource() instanceof CursorSource) {
                            CursorSource querySource = (CursorSource) (unitItem.getUnit().getSource());
                            querySource.setStale(true);
                        }
                        CTabItem tabItem = unitItem.getTabItem();
                        if (tabItem != null) ((ExportUnitTab) tabItem.getControl()).refreshInsertion();
                    });
                    // Refreshes the overview so that cursor sources just marked stale show their
                    // new state.
                    unitViewer.refresh();
                })
                .setSaveConfirmation(() -> confirmUnsaveableSources() && confirmInvalidTargets())
                .setRunAllConfirmation(() -> {
                    if (!confirmStaleSources())
                        return false;
                    return confirmExecution();
                })
                .setConfirmSupplier(() -> unsavedChanges)
                .setTabHolder(tabItemRef)
                .setCloseHandler(this::close)
                .build();
        // Build toolbar items
        List<ToolbarAction> toolItems = new ArrayList<>();
        // Compares the default path and file placeholder before and after the dialog. If either
        // one changed, the user is asked whether existing units should have their targets
        // recomputed. For example, when only the path changed, the message reads "The target
        // folder for new export units has been changed".
        toolItems.add(new ToolbarAction("General export settings",
                IconRegistry2.getIcon(GuiIcon.CogWheel), (Consumer<SelectionEvent>) event -> {
            ExportOptions options = exportJob.getGlobalOptions();
            String oldPath = options.getDefaultPath();
            String oldPlaceholder = options.getDefaultFilePlaceholder();
            ExportSettingsDialog dialog = new ExportSettingsDialog(getShell(), options,
                    exportUnits.stream().anyMatch(unitItem -> unitItem.getUnit().isIncrementalExecutionEnabled()));
            if (dialog.open() == Window.OK) {
                ExportOptions newOptions = dialog.getSettings();
                boolean overwriteTargets = false;
                boolean pathChanged = !oldPath.equals(newOptions.getDefaultPath());
                boolean placeholderChanged = !oldPlaceholder.equals(newOptions.getDefaultFilePlaceholder());
                if (pathChanged || placeholderChanged) {
                    String changed = pathChanged && placeholderChanged ? "target folder and the file name"
                            : (pathChanged ? "target folder" : "file name");
                    String verb = pathChanged && placeholderChanged ? "have" : "has";
                    String message = String.format("The %s for new export units %s been changed.\nWould you like to overwrite the target of existing export units?", changed, verb);
                    overwriteTargets = MessageDialogs.confirmOkCancel(getShell(), "Export options", message);
                }
                // Stored before the loop, because unit tabs read the options through
                // exportJob::getGlobalOptions while they refresh.
                exportJob.setGlobalOptions(newOptions);
                for (ExportUnitItem unitItem : exportUnits) {
                    boolean targetReset = false;
                    // Only file and clipboard targets are rebuilt; collection targets are kept as
                    // they are whatever the user chose.
                    if (overwriteTargets && !unitItem.getUnit().getTarget().isCollection()) {
                        ExportItem unit = unitItem.getUnit();
                        boolean toClipboard = unit.getTarget().getContainer() instanceof ClipboardContentSource;
                        // The old target is cleared before the new path is resolved, and a
                        // clipboard target is recorded beforehand so that it can be restored
                        // below.
                        unit.setTarget((ExportDestination) null);
                        String resolvedPath = ExportPaths.resolveExportPath(newOptions.getDefaultPath(), unit,
                                newOptions.invalidCharReplacement, newOptions.getDefaultFilePlaceholder());
                        // The resolved path is split with the invalid-character replacement and
                        // joined again with the platform separator before it becomes a Path.
                        Path path = Paths.get(String.join(File.separator, ExportPaths.splitPathParts(resolvedPath, newOptions.invalidCharReplacement)));
                        // A clipboard target stays a clipboard target; only file targets take the
                        // newly resolved path.
                        if (toClipboard) unit.setTarget(new ExportDestination(ClipboardContentSource.fromDisplay(getDisplay())));
                        else unit.setTarget(new ExportDestination(FileContentSource.fromPath(path)));
                        targetReset = true;
                    }
                    CTabItem tabItem = unitItem.getTabItem();
                    // Open unit tabs refresh their own widgets and masking state; for units
                    // without an open tab only the data masking flag is applied directly to the
                    // unit.
                    if (tabItem != null) {
                        ExportUnitTab unitTab = (ExportUnitTab) tabItem.getControl();
                        if (targetReset) unitTab.resetOptions();
                        unitTab.setModeToolbarVisible(newOptions.incrementalOptionsEnabled);
                        unitTab.refreshPreviewVisibility();
                        unitTab.getExportSettings().getDataMasking().fireChange();
                    } else {
                        unitItem.getUnit().enableDataMaskingIfAllowed(newOptions.showDataMasking);
                    }
                }
                refreshUnits();
                markDirty();
            }
        }));
        toolItems.add(new ToolbarAction());
        // The wizard can return several sources, and all of them share the one export format
        // picked in it.
        toolItems.add(new ToolbarAction("Add unit",
                IconRegistry2.getIcon(GuiIcon.Add), (Consumer<SelectionEvent>) event -> {
            MultiSourceWizard wizard = new MultiSourceWizard();
            if (new DialogHelper(getShell(), wizard).open() == Window.OK) {
                addUnits(wizard.getSelectedSources(), wizard.getExportFormat());
                markDirty();
            }
        }));
        toolItems.add(new ToolbarAction("Edit unit",
                IconRegistry2.getIcon(GuiIcon.Edit), (Consumer<SelectionEvent>) event -> editSelectedUnits()));
        toolItems.add(new ToolbarAction("Duplicate unit",
                IconRegistry2.getIcon(GuiIcon.Duplicate), (Consumer<SelectionEvent>) event -> {
            // On the overview every selected unit is cloned; on a unit tab only that tab's unit is
            // cloned, and cloneUnit ignores a null unit.
            if (isFirstTabSelected()) cloneSelectedUnits();
            else cloneUnit(selectedUnit());
            markDirty();
        }));
        toolItems.add(new ToolbarAction("Remove unit",
                IconRegistry2.getIcon(GuiIcon.Delete), (Consumer<SelectionEvent>) event -> {
            // Both paths go through the delete confirmation: the overview removes the tree
            // selection, and a unit tab removes its own unit.
            if (isFirstTabSelected()) confirmRemoveUnits(selectedUnitsList());
            else removeActiveUnit();
        }));
        // Create header composite
        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, false).build());
        header.setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().marginSize(8, 5).build());
        // Build task toolbar
        toolbar = new TaskPanelBuilder()
                .setRightItems(toolItems)
                .hideCancel()
                .build(header, SWT.NONE, suffixContext);
        toolbar.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, false).build());
        // The listener can fire after the editor has been disposed, so the layout and button
        // update are skipped in that case.
        toolbar.addListener(() -> {
            if (!isDisposed()) {
                layout(true, true);
                updateButtonStates();
            }
        });
        // Disable specific actions
        toolbar.findItem(editUnitLabel).setEnabled(false);
        toolbar.findItem(removeUnitLabel).setEnabled(false);
        toolbar.findItem(duplicateUnitLabel).setEnabled(false);
        // Create tab folder composite
        Composite folderContainer = new Composite(this, SWT.NONE);
        folderContainer.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        folderContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
        // Create tab folder
        tabFolder = SwtUtils.createTabFolder(folderContainer);
        tabFolder.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        tabFolder.addSelectionListener(new RefreshSelectionListener(this));
        // Added first so it takes index 0; isFirstTabSelected and every later setSelection(0)
        // depend on this.
        tabFolder.addTab("Export overview", createOverviewPage(tabFolder));
        tabFolder.addFocusListener(new FocusGainedListener(this));
    }

    /**
     * Lets the selected page refresh itself when it implements ExportPageSupport, then tells
     * AppWindow whether a data masking editor is now in front.
     */
    final void refreshActiveTab(){
        Control control = tabFolder.getSelection().getControl();
        if(control instanceof ExportPageSupport) ((ExportPageSupport)control).refreshView();
        AppWindow.getInstance().applyViewState(isEditorActive(), false);
    }

    /**
     * True only when the selected tab is a unit tab that currently has a data masking view.
     */
    public boolean isEditorActive() {
        Control control = tabFolder.getSelection().getControl();
        return control instanceof ExportUnitTab && ((ExportUnitTab)control).hasDataMaskingView();
    }

    /**
     * Checks each feature in the union of the features the job's units need, and stops at the
     * first one AppInfo rejects. The run handler calls it after the units have been set on the
     * job.
     */
    public boolean validateOutputs() {
        for (AppFeature feature : exportJob.unionOfUnitSets()) {
            if (!AppInfo.checkFeature(getShell(), feature)) return false;
        }
        return true;
    }

    /**
     * The count passed to the dialog covers only units that are not stale, which matches what the
     * run handler will export.
     */
    private Boolean confirmExecution() {
        int count = (int) exportUnits.stream().map(ExportUnitItem::getUnit).filter(unit -> !unit.isStale()).count();
        return ConfirmDialogs.confirmExport(getShell(), count, JobMode.JOB_EXECUTION);
    }

    /**
     * Lists each stale unit as "- Unit #n: title". Button index 0 is OK, so the method returns
     * true only when OK is chosen, or when there are no stale units. This dialog and the two save
     * dialogs below share one remember key.
     */
    private boolean confirmStaleSources() {
        List<ExportUnitItem> staleUnits = exportUnits.stream().filter(unitItem -> unitItem.getUnit().getSource().isStale()).collect(Collectors.toList());
        if (!staleUnits.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("The following export units have stale export sources:\n\n");
            for (ExportUnitItem unitItem : staleUnits) {
                sb.append("- Unit #").append(unitItem.getUnitNumber()).append(": ").append(unitItem.getUnit().getSource().getTitle()).append("\n\n");
            }
            sb.append("These export units cannot be run and will be ignored.\n\n");
            sb.append("Do you want to continue?");
            return MessageDialogs.showRememberedMessage(getShell(), "Run export task", sb.toString(),
                    4, "ExportTab::executeDialog",
                    new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
        }
        return true;
    }

    /**
     * Returns an empty string when every source can be saved; otherwise it returns one "- Unit #n:
     * title" entry per unit, each followed by a blank line, ready to embed in a message.
     */
    private String describeUnsaveableSources() {
        List<ExportUnitItem> unsaveableUnits = new ArrayList<>();
        for (ExportUnitItem unitItem : exportUnits) {
            if (unitItem.getUnit().getSource().getSourceType().isNotSaveable()) {
                unsaveableUnits.add(unitItem);
            }
        }
        if (!unsaveableUnits.isEmpty()) {
            return unsaveableUnits.stream().map(unitItem -> "- Unit #" + unitItem.getUnitNumber() + ": " + unitItem.getUnit().getSource().getTitle() + "\n\n").collect(Collectors.joining());
        }
        return "";
    }

    /**
     * Passes with no dialog when describeUnsaveableSources is empty; otherwise it returns true
     * only if OK is chosen.
     */
    private Boolean confirmUnsaveableSources() {
        String description = describeUnsaveableSources();
        if (!description.isEmpty()) {
            String message = "The following export units have export sources that cannot be saved.\n\n" + description + "These export units will be saved, but it will not be possible to run them until you change the source.\n\nDo you want to continue?";
            return MessageDialogs.showRememberedMessage(getShell(), "Save export task", message,
                    4, "ExportTab::executeDialog",
                    new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
        }
        return true;
    }

    /**
     * Builds one line per unit whose target is not valid and asks whether to save anyway; it
     * returns true when there are none or when OK is chosen.
     */
    private Boolean confirmInvalidTargets() {
        List<String> problems = new ArrayList<>();
        for (ExportUnitItem unitItem : exportUnits) {
            if (!unitItem.getUnit().isTargetValid()) {
                problems.add("The target path of export unit #" + unitItem.getUnitNumber() + " is invalid.");
            }
        }
        if (!problems.isEmpty()) {
            String message = "The following export units have target that cannot be saved.\n\n"
                    + problems.stream().collect(Collectors.joining("\n"))
                    + "\nThese export units will be saved, but it will not be possible to run them until you change the target.\n\nDo you want to continue?";
            return MessageDialogs.showRememberedMessage(getShell(), "Save export task", message,
                    4, "ExportTab::executeDialog",
                    new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
        }
        return true;
    }

    /**
     * On the overview, edit and remove follow whether the tree has a selection, and duplicate also
     * needs every selected unit to be saveable. On a unit tab, edit is disabled, remove is
     * enabled, and duplicate follows the saveability of the tab's unit.
     */
    final void updateButtonStates() {
        //overview tab
        if(isFirstTabSelected()) {
            IStructuredSelection structuredSelection = unitViewer.getStructuredSelection();
            toolbar.findItem(editUnitLabel).setEnabled(! structuredSelection.isEmpty());
            toolbar.findItem(removeUnitLabel).setEnabled(! structuredSelection.isEmpty());
            toolbar.findItem(duplicateUnitLabel).setEnabled(!structuredSelection.isEmpty() && allUnitsSaveable());
        } else { //editor tab
            toolbar.findItem(editUnitLabel).setEnabled(false);
            toolbar.findItem(removeUnitLabel).setEnabled(true);
            toolbar.findItem(duplicateUnitLabel).setEnabled(!selectedUnit().getSource().getSourceType().isNotSaveable());
        }
    }

    /**
     * Checks the tree selection, not the whole list, and returns true for an empty selection.
     */
    final boolean allUnitsSaveable(){
        return selectedUnitsList().stream().noneMatch(unitItem->unitItem.getUnit().getSource().getSourceType().isNotSaveable());
    }

    // ---- validation ----

    private List<String> validateForRun() {
        List<String> result = new ArrayList<>();
        // Ensure the user has added some units
        if (exportUnits.isEmpty())
            return Collections.singletonList("You need to configure at least one export unit.");
        // A unit counts as broken when its source needs a saved connection that ConnectionManager2
        // cannot find, or when its target is a collection whose connection is missing. Unsaveable,
        // cursor, selected-document and ArrayNode sources skip the source lookup, so a cursor
        // source with a file target is never flagged.
        if (exportUnits.stream().anyMatch(unitItem -> {
            ConnectionManager2 manager = ConnectionManager2.getInstance();
            ExportSource source = unitItem.getUnit().getSource();
            if (source.getSourceType().isNotSaveable() || (source instanceof CursorSource) ||
                    (source instanceof SelectedDocumentsSource) ||
                    (source instanceof ArrayNode) ||
                    manager.findConnection(source.getConnectionId()) != null) {
                ExportDestination target = unitItem.getUnit().getTarget();
                if (target.isCollection()) return ConnectionManager2.getInstance().findConnection(target.getCollection().getConnectionId()) == null;
                else return false;
            }
            return true;
        }))
            return Collections.singletonList("One or more connections used by this Export operation is no longer saved in the Connection Manager.");
        // Ensure there is at least one non-stale export unit
        if (exportUnits.stream().allMatch(ExportUnitItem::isStale))
            return Collections.singletonList("All your export units are stale. You need to configure at least one valid export unit.");
        // Ensure every export unit has a valid source and target
        for (ExportUnitItem unitItem : exportUnits) {
            if (!unitItem.getUnit().hasSourceConnection())
                result.add("The source of export unit #" + unitItem.getUnitNumber() + " is invalid.");
            if (!isTargetValid(unitItem))
                result.add("The target path of export unit #" + unitItem.getUnitNumber() + " is invalid.");
        }
        return result;
    }

    /**
     * Clipboard targets always pass; any other target uses the unit's own target check.
     */
    private boolean isTargetValid(ExportUnitItem unitItem) {
        return unitItem.getUnit().getTarget().getContainer() instanceof ClipboardContentSource
                ? true
                : unitItem.getUnit().isTargetValid();
    }

    /**
     * Used when saving. It checks source connections only, and exempts the same source kinds as
     * validateForRun; targets are not examined here.
     */
    private List<String> validateSources() {
        // Ensure the user has added some units
        if (exportUnits.isEmpty())
            return Collections.singletonList("You need to configure at least one export unit.");
        if (exportUnits.stream().anyMatch(unitItem->{
            ConnectionManager2 manager = ConnectionManager2.getInstance();
            ExportSource source = unitItem.getUnit().getSource();
            if ((source.getSourceType().isNotSaveable()) || (source instanceof CursorSource) ||
                    (source instanceof SelectedDocumentsSource) ||
                    (source instanceof ArrayNode))
                return false;
            return manager.findConnection(source.getConnectionId()) == null;
        }))
            return Collections.singletonList("One or more source connections set for this Export operation is no longer saved in the Connection Manager.");
        return Collections.emptyList();
    }

    /**
     * The asterisk is added only on the first change made while events are not suppressed, so the
     * title never collects more than one. markChanged runs on every call, even when suppressed.
     */
    private void markDirty() {
        if (!unsavedChanges && !suppressEvents) {
            unsavedChanges = true;
            TabItem2 tabItem = tabItemRef.getTabItem();
            if (tabItem != null && !tabItem.isDisposed())
                tabItem.setText(tabItem.getText() + "*");
        }
        markChanged();
    }

    // ---- task creation ----

    private ExportTask createTask(String name, boolean newJobId) {
        exportJob.setExportUnits(collectUnitData());
        if (newJobId) exportJob.regenerateJobId();
        return ExportTask.create(name, exportJob.copy());
    }

    /**
     * Index 0 is the overview page added in buildUi.
     */
    private boolean isFirstTabSelected() {
        return tabFolder.indexOf(tabFolder.getSelection()) == 0;
    }

    // ---- unit management helpers ----

    private List<ExportItem> collectUnitData() {
        List<ExportItem> result = new ArrayList<>();
        for (ExportUnitItem unitItem : exportUnits)
            result.add(unitItem.getUnit());
        return result;
    }

    /**
     * Returns the unit whose open tab is selected; returns null when the overview or a non-unit
     * tab is selected.
     */
    private ExportItem selectedUnit() {
        for (ExportUnitItem unitItem : exportUnits) {
            CTabItem item = unitItem.getTabItem();
            if (item != null && item.equals(tabFolder.getSelection()))
                return unitItem.getUnit();
        }
        return null;
    }

    /**
     * Skips null or unsaveable units and copies the unit through a toMap and fromMap14 round trip.
     * A file target gets a clone file name. A collection-format unit gets a cloned collection name
     * on the source's connection and database. Otherwise the clipboard rule applies: if another
     * unit already uses the clipboard and the user cancels, the clone gets a file path built from
     * the global defaults.
     */
    private void cloneUnit(ExportItem original) {
        if (original == null || original.getSource().getSourceType().isNotSaveable()) return;
        suppressEvents = true;
        ExportItem clone = ExportItem.fromMap14(original.toMap());
        if (clone.getTarget().getContainer() instanceof FileContentSource) {
            String path = cloneFilePath(((FileContentSource) clone.getTarget().getContainer()).getPath().toString());
            clone.setTarget(new ExportDestination(FileContentSource.fromPathString(path)));
        } else if (clone.getFormat() == ExportFormat.COLLECTION) {
            String collectionName = cloneName(clone.getTarget().getCollection().getDatabaseName(), clone.getTarget().getCollection().getCollectionName());
            // The new collection target is placed on the clone's source connection and database,
            // not on the original target's connection.
            ExportTargetDatabase targetDatabase = new ExportTargetDatabase(clone.getSource().getConnectionId(),
                    clone.getSource().getDatabaseName(), collectionName);
            clone.setTarget(new ExportDestination(targetDatabase));
        } else if (!confirmClipboardTarget(clone)) {
            ExportOptions options = exportJob.getGlobalOptions();
            String path = cloneFilePath(ExportPaths.buildExportPath(options.getDefaultPath(), clone,
                    options.invalidCharReplacement, options.getDefaultFilePlaceholder()));
            clone.setTarget(new ExportDestination(FileContentSource.fromPathString(path)));
        }
        // Clones always go to the end of the list, numbered size + 1.
        ExportUnitItem unitItem = new ExportUnitItem(exportUnits.size() + 1, clone);
        exportUnits.add(unitItem);
        refreshUnits();
        showUnitTab(unitItem);
        suppressEvents = false;
    }

    /**
     * Blank database or collection names leave the collection name unchanged. Otherwise the name
     * gets the "clone_of_" prefix, and the database name with the collection replaced by that
     * prefixed name is checked against each unit's getErrorText value; a match sends the prefixed
     * name to uniqueCloneName.
     */
    private String cloneName(String databaseName, String collectionName) {
        if (StringUtils.isBlank(databaseName) || StringUtils.isBlank(collectionName)) return collectionName;
        List<String> names = exportUnits.stream().map(unitItem->unitItem.getErrorText()).collect(Collectors.toList());
        String cloned = "clone_of_" + collectionName;
        return names.contains(databaseName.replace(collectionName, cloned)) ? uniqueCloneName(names, cloned) : cloned;
    }

    /**
     * Returns the candidate as soon as no name contains it. Otherwise the first clone prefix is
     * rewritten with a counter and checked again. For example, "clone_of_orders" becomes
     * "clone(1)_of_orders" and then "clone(2)_of_orders". It gives up when the counter reaches
     * 1000 and returns the last candidate.
     */
    private String uniqueCloneName(List names, String name) {
        String candidate = name;
        String pattern = "clone(\\(.\\))*_of_";
        int limit = 1000;
        long counter = 1;
        do {
            //check if base name is present
            boolean found = false;
            for (String existing : (List<String>) names) {
                if (existing.contains(candidate)) {
                    found = true;
                    break;
                }
            }
            if (!found) return candidate;// if base name is absent this is the next available name
            candidate = candidate.replaceFirst(pattern, "clone(" + counter + ")_of_");
            counter++;
        } while (counter < limit);
        return candidate;
    }

    /**
     * Replaces the base name inside the path with the prefixed one; for example "/out/orders.json"
     * has base name "orders" and becomes "/out/clone_of_orders.json". When a unit's getErrorText
     * equals that result exactly, nextFreeCloneName numbers it.
     */
    private String cloneFilePath(String path) {
        if (StringUtils.isBlank(path)) return path;
        String baseName = FilenameUtils.getBaseName(path);
        List<String> names = exportUnits.stream().map(unitItem->unitItem.getErrorText()).collect(Collectors.toList());
        String cloned = path.replace(baseName, "clone_of_" + baseName);
        return names.contains(cloned) ? nextFreeCloneName(names, cloned) : cloned;
    }

    /**
     * Unlike uniqueCloneName, this looks for an exact match in names, and rewrites the prefix with
     * counters 1, 2, and so on until the name is free or the counter reaches 1000.
     */
    private String nextFreeCloneName(List names, String name) {
        String pattern = "clone(\\(.\\))*_of_";
        long counter = 1;
        int limit = 1000;
        while (names.contains(name) && counter < limit) {
            name = name.replaceFirst(pattern, "clone(" + counter + ")_of_");
            counter++;
        }
        return name;
    }

    // ---- adding units ----

    public void addUnits(List sources, ExportFormat format) {
        suppressEvents = true;
        for (ExportSource source : (List<ExportSource>) sources) {
            showUnitTab(addUnit(source, format));
        }
        if (sources.size() > 1 && tabFolder.getItemCount() > 1)
            tabFolder.setSelection(0);
        suppressEvents = false;
    }

    /**
     * Appends the unit with the next number and refreshes the tree without opening a tab;
     * showUnitTab does that separately.
     */
    public ExportUnitItem addUnit(ExportSource source, ExportFormat format) {
        ExportItem unit = ExportUnitFactory.create(source, format);
        ExportUnitItem unitItem = new ExportUnitItem(exportUnits.size() + 1, unit);
        exportUnits.add(unitItem);
        refreshUnits();
        return unitItem;
    }

    // ---- licensed feature enforcement ----

    private void disableIncrementalUnits() {
        List<ExportItem> incrementalUnits = new ArrayList<>();
        for (ExportItem unit : exportJob.getExportUnits()) {
            if (unit.isIncrementalExecutionEnabled()) {
                incrementalUnits.add(unit);
            }
        }
        if (!AppInfo.hasFeature(AppFeature.PYLO) && !incrementalUnits.isEmpty()) {
            // We have units which are currently set to incremental but shouldn't be
            DocLinks upgradeLink = DocLinks.homePage
                    .withSource("dialog")
                    .withContent("dialog")
                    .withFragment(AppFeature.PYLO.name().toLowerCase());
            if (AppInfo.getLicense() instanceof AccountLicense) {
                upgradeLink = DocLinks.licenseUpgradeUrl;
            }
            for (ExportItem unit : incrementalUnits) {
                unit.setIncrementalExecutionEnabled(false);
            }
            LicenseDialogs.showFeatureDialog(getShell(),
                    AppFeature.PYLO.getFeature(),
                    "Incremental execution is an Ultimate-only feature and was automatically disabled.\n\n" +
                            "If you wish to use this feature, please " +
                            upgradeLink.htmlAnchor("upgrade to a DataDesk " + TextUtils2.joinOr(AppFeature.PYLO.getEnablingEditions(), e -> ((Edition) e).displayString()) + " license") + ".",
                    AppFeature.PYLO);
            for (ExportUnitItem unitItem : exportUnits) {
                CTabItem item = unitItem.getTabItem();
                // Units whose tab is closed or already disposed have no toolbar to refresh.
                if (SwtUtils.isWidgetDisposedOrNull(item)) continue;
                ((ExportUnitTab) item.getControl()).refreshModeToolbar(exportJob);
            }
            markDirty();
        }
    }

    /**
     * Only units whose masking is both enabled and actually masking something are switched off.
     * Unlike the incremental check, open unit tabs are not refreshed here.
     */
    private void disableDataMaskingUnits() {
        List<ExportItem> maskedUnits = new ArrayList<>();
        for (ExportItem unit : exportJob.getExportUnits()) {
            if (unit.isDataMaskingEnabled() && DataMaskingUtils.isMasked(unit.getDataMasking())) {
                maskedUnits.add(unit);
            }
        }
        if (!AppInfo.hasFeature(AppFeature.DATA_MASKING) && !maskedUnits.isEmpty()) {
            DocLinks upgradeLink = DocLinks.homePage
                    .withSource("dialog")
                    .withContent("dialog")
                    .withFragment(AppFeature.DATA_MASKING.name().toLowerCase());
            if (AppInfo.getLicense() instanceof AccountLicense) {
                upgradeLink = DocLinks.ACCOUNT_UPGRADE_MASKING;
            }
            for (ExportItem unit : maskedUnits) {
                unit.setDataMaskingEnabled(false);
            }
            LicenseDialogs.showFeatureDialog(getShell(),
                    AppFeature.DATA_MASKING.getFeature(),
                    "Data Masking is an Ultimate-only feature and was automatically disabled.\n\n" +
                            "If you wish to use this feature, please " +
                            upgradeLink.htmlAnchor("upgrade to a DataDesk " + TextUtils2.joinOr(AppFeature.DATA_MASKING.getEnablingEditions(), e -> ((Edition) e).displayString()) + " license") + ".",
                    AppFeature.DATA_MASKING);
            markDirty();
        }
    }

    // ---- load task ----

    public void loadTask(ExportTask task) {
        suppressEvents = true;
        TabItem2 tabItem = tabItemRef.getTabItem();
        if (tabItem != null && !tabItem.isDisposed())
            tabItem.setText(task.getName());
        exportJob = task.getExportJob().copy();
        for (ExportItem unit : exportJob.getExportUnits()) {
            ExportUnitItem unitItem = new ExportUnitItem(exportUnits.size() + 1, unit);
            exportUnits.add(unitItem);
        }
        refreshUnits();
        suffixContext.setTaskName(task.getName());
        // Runs while events are still suppressed; the dialog inside it is posted asynchronously
        // anyway.
        warnMissingConnections();
        // Cleared after the units are in place, so the loaded task starts clean.
        unsavedChanges = false;
        suppressEvents = false;
        // The license checks are queued only after suppressEvents has been lowered, so when they
        // disable a feature their markDirty does mark the task as changed.
        SwtUtils.asyncExecOnDisplay(this::disableIncrementalUnits);
        SwtUtils.asyncExecOnDisplay(this::disableDataMaskingUnits);
    }

    // ---- unit tab management ----

    private void showUnitTab(ExportUnitItem unitItem) {
        if (unitItem.getTabItem() == null) {
            // The panel gets callbacks to refresh the tree, mark the editor dirty, apply the
            // single-clipboard rule, read the live global options and unit number, and detach its
            // own tab.
            ExportUnitTab unitTab = ExportPanelFactory.createPanel(tabFolder, unitItem.getUnit(),
                    this::refreshUnits, this::markDirty,
                    unit -> confirmClipboardTarget((ExportItem) unit), exportJob::getGlobalOptions,
                    unitItem::getUnitNumber,
                    detached -> detachUnitTab((ExportUnitTab) detached));
            // Run applyPending only on the first paint
            AtomicBoolean firstPaint = new AtomicBoolean(true);
            // The listener is added to the whole folder and stays attached. Every folder paint
            // lays out this unit tab while it exists, but applyPending runs only on the first
            // paint.
            tabFolder.addPaintListener(event -> {
                if (!SwtUtils.isWidgetDisposedOrNull(unitTab)) {
                    unitTab.layout(true, true);
                    if (firstPaint.get()) {
                        unitTab.applyPending();
                    }
                }
                // One time use only
                firstPaint.set(false);
            });
            String title = unitTabTitle(unitItem.getUnitNumber(), unitItem.getUnit().getFormat());
            CTabItem item = tabFolder.addTab(title, unitTab, true);
            tabFolder.setSelection(item);
            unitItem.setTabItem(item);
            // Closing the tab keeps the export unit; only the tab reference is cleared.
            item.addDisposeListener(event -> {
                unitItem.setTabItem(null);
                // markChanged is skipped when AppWindow reports that it is not running.
                if (AppWindow.getInstance().isRunning())
                    markChanged();
            });
            // Ensure onFocusChange and refreshModeToolbar are called for the newly shown unit's editor
            unitTab.onFocusChange(this.tabItemRef.getTabItem());
            unitTab.refreshModeToolbar(this.exportJob);
            // Ensure the embedded panel sizes its contents properly
            unitTab.resizeScrollContent();
            markChanged();
        }
        tabFolder.setSelection(tabFolder.indexOf(unitItem.getTabItem()));
        toolbar.findItem(editUnitLabel).setEnabled(false);
        toolbar.findItem(removeUnitLabel).setEnabled(true);
        // The tab was just selected, so selectedUnit returns this unit here.
        toolbar.findItem(duplicateUnitLabel).setEnabled(!selectedUnit().getSource().getSourceType().isNotSaveable());
        refreshActiveTab();
    }

    /**
     * For example, unit 3 gives "Export unit #3 - " followed by the format's description title.
     */
    private String unitTabTitle(int unitNumber, ExportFormat format) {
        return "Export unit #" + unitNumber + " - " + format.getDescriptionTitle();
    }

    // ---- tab folder creation ----

    private Composite createOverviewPage(CTabFolder folder) {
        Composite composite = new Composite(folder, SWT.NONE);
        composite.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        composite.setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().build());
        buildUnitsHeader(composite);
        return composite;
    }

    private void buildUnitsHeader(Composite composite) {
        Composite header = new Composite(composite, SWT.NONE);
        header.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, false).build());
        header.setLayout(t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        Label label = new Label(header, 1);
        label.setText("Export units");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        new Label(header, 1).setText("Add, edit units by using the toolbar, or drag and drop new units from the connection tree.");
        setupUnitViewer(composite);
    }

    /**
     * Tree selection changes update the toolbar only while the overview is in front, so a
     * selection left in the tree does not override a unit tab's buttons. Keyboard shortcuts
     * remove, clone and edit the selected units. A context menu is filled by ExportPageHost, and
     * the tree's container accepts text drops of connection-tree items.
     */
    private void setupUnitViewer(Composite composite) {
        ExportComposite dropArea = createUnitTree(composite);
        unitViewer.addSelectionChangedListener(event -> {
            if(isFirstTabSelected()) {
                boolean empty = event.getStructuredSelection().isEmpty();
                toolbar.findItem(editUnitLabel).setEnabled(!empty);
                toolbar.findItem(removeUnitLabel).setEnabled(!empty);
                toolbar.findItem(duplicateUnitLabel).setEnabled(!empty && allUnitsSaveable());
            }
        });
        // Attach the tree content provider
        unitViewer.setContentProvider(new ExportTreeContentProvider());
        unitViewer.getTree().addMouseListener(new DoubleClickListener(this));
        // Setup bindings for the tree
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forAction(ShortcutAction2.GENERAL_REMOVE_ITEM).onInvoke(() -> confirmRemoveUnits(selectedUnitsList()));
        shortcuts.forAction(ShortcutAction2.EXPORT_CLONE_UNIT).onInvoke(this::cloneSelectedUnits);
        shortcuts.forAction(ShortcutAction2.GENERAL_EDIT_ITEM).onInvoke(this::editSelectedUnits);
        ShortcutListeners.attachKeyListeners(unitViewer.getTree(), shortcuts);
        Menu menu = new Menu(unitViewer.getTree());
        unitViewer.getTree().setMenu(menu);
        menu.addMenuListener(new ExportPageHost(this, menu));
        // Assign the export units as the tree input and call refresh
        unitViewer.setInput(exportUnits);
        unitViewer.refresh();
        // Setup the drop support
        DropTarget target = new DropTarget(dropArea, 19);
        // Only text transfers are accepted; ExportDropListener turns the dropped text into
        // sources.
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new ExportDropListener(this, dropArea));
    }

    @NotNull
    private ExportComposite createUnitTree(Composite composite) {
        ExportComposite dropArea = new ExportComposite(composite, SWT.NONE);
        dropArea.setBackground(Theme.resolveColorFrom("primary-background", composite.getBackground()));
        dropArea.setForeground(Theme.resolveColorFrom("text", composite.getForeground()));
        dropArea.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).build());
        dropArea.setLayout(t3.utils.widgets.GridLayoutBuilder.withoutSpacing().build());
        Composite treeContainer = new Composite(dropArea, SWT.NONE);
        unitViewer = new TreeViewer((Tree) WidgetFactory2.treeFactory.createWidget(treeContainer));
        TreeViewerColumn column = new TreeViewerColumn(unitViewer, SWT.LEFT);
        column.setLabelProvider(new ExportCellLabelProvider(this));
        column.getColumn().setWidth(20);
        TreeViewerColumn column1 = new TreeViewerColumn(unitViewer, SWT.LEFT);
        column1.setLabelProvider(new IndexLabelProvider());
        column1.getColumn().setText("Unit #");
        column1.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(column1.getViewer());
        TreeViewerColumn column2 = new TreeViewerColumn(unitViewer, SWT.LEFT);
        column2.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledImageLabelProvider()));
        column2.getColumn().setText("Source");
        column2.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(column2.getViewer());
        TreeViewerColumn column3 = new TreeViewerColumn(unitViewer, SWT.LEFT);
        column3.setLabelProvider(new TooltipLabelProvider());
        column3.getColumn().setText("Source type");
        column3.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(column3.getViewer());
        TreeViewerColumn column4 = new TreeViewerColumn(unitViewer, SWT.LEFT);
        column4.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLinkLabelProvider()));
        column4.getColumn().setText("Target");
        column4.getColumn().setWidth(250);
        TreeViewerColumn column5 = new TreeViewerColumn(unitViewer, SWT.LEFT);
        column5.setLabelProvider(new ExportLabelProvider());
        column5.getColumn().setText("Format");
        column5.getColumn().setWidth(250);
        // Column layout with weight
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(column.getColumn(), new ColumnWeightData(1, 20));
        layout.setColumnData(column1.getColumn(), new ColumnWeightData(3, 40));
        layout.setColumnData(column2.getColumn(), new ColumnWeightData(36, 400));
        layout.setColumnData(column3.getColumn(), new ColumnWeightData(12, 200));
        layout.setColumnData(column4.getColumn(), new ColumnWeightData(36, 400));
        layout.setColumnData(column5.getColumn(), new ColumnWeightData(12, 200));
        treeContainer.setLayout(layout);
        treeContainer.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().grab(true, true).indent(4, 4).build());
        return dropArea;
    }

    /**
     * A selected row can be a unit or a NamedSourceItem child; a child is mapped to its owning
     * unit through getItemKind, and any other row is ignored.
     */
    final List<ExportUnitItem> selectedUnitsList() {
        IStructuredSelection structuredSelection = unitViewer.getStructuredSelection();
        List<ExportUnitItem> list = new ArrayList<>();
        for (Object o : structuredSelection) {
            if (o instanceof ExportUnitItem) list.add((ExportUnitItem) o);
            else {
                if (o instanceof NamedSourceItem) list.add(((NamedSourceItem) o).getItemKind());
            }
        }
        return list;
    }

    /**
     * Each selected unit is cloned in turn, and each clone opens its own tab.
     */
    final void cloneSelectedUnits() {
        for (ExportUnitItem unitItem : selectedUnitsList()) {
            cloneUnit(unitItem.getUnit());
        }
    }

    /**
     * Opens or selects the tab of each selected unit, so the last one in the selection ends up in
     * front.
     */
    final void editSelectedUnits() {
        for (ExportUnitItem unitItem : selectedUnitsList()) {
            showUnitTab(unitItem);
        }
    }

    /**
     * Disposing a tab fires its dispose listener, which clears the unit's tab reference. The
     * remaining units are then renumbered from 1 and their open tabs are retitled. For example,
     * removing unit 2 of three makes the old unit 3 "Export unit #2".
     */
    private void removeUnits(List<ExportUnitItem> list) {
        for (ExportUnitItem unitItem : list) {
            exportUnits.remove(unitItem);
            if (unitItem.getTabItem() != null)
                unitItem.getTabItem().dispose();
        }
        for (int i = 0; i < exportUnits.size(); i++) {
            ExportUnitItem unitItem = exportUnits.get(i);
            unitItem.setUnitNumber(i + 1);
            if (unitItem.getTabItem() != null)
                unitItem.getTabItem().setText(unitTabTitle(unitItem.getUnitNumber(), unitItem.getUnit().getFormat()));
        }
        refreshUnits();
        markDirty();
    }

    /**
     * Cancelling the dialog leaves every unit in place.
     */
    final void confirmRemoveUnits(List<ExportUnitItem> list) {
        if(!MessageDialogs.confirmOkCancel(getShell(),
                "Delete export units",
                "This action will permanently delete the selected export units.\n\nAre you sure you want to proceed?"
        )) return;
        removeUnits(list);
    }

    /**
     * Does nothing when the selected tab belongs to no unit.
     */
    private void removeActiveUnit() {
        ExportUnitItem activeItem = null;
        for (ExportUnitItem unitItem : exportUnits) {
            CTabItem item = unitItem.getTabItem();
            if (item != null && item.equals(tabFolder.getSelection())) {
                activeItem = unitItem;
                break;
            }
        }
        if (activeItem != null)
            confirmRemoveUnits(Collections.singletonList(activeItem));
    }

    /**
     * Every call also runs markDirty, so a caller that must not set unsavedChanges has to raise
     * suppressEvents first.
     */
    private void refreshUnits() {
        unitViewer.refresh();
        markDirty();
        updateButtonStates();
    }

    /**
     * Enforces a single clipboard target. It finds the first other unit that exports to the
     * clipboard and asks the user. On the first button, that unit is moved to a file path built
     * from the global defaults, its open tab is updated, and the method returns true so the given
     * unit may use the clipboard. Cancelling returns false. When no other unit uses the clipboard,
     * it returns true with no dialog.
     */
    private boolean confirmClipboardTarget(ExportItem unit) {
        for (ExportUnitItem unitItem : exportUnits) {
            ExportItem other = unitItem.getUnit();
            if (other.getTarget().getContainer() instanceof ClipboardContentSource && !other.equals(unit)) {
                ResizableDialog dialog = new ResizableDialog(
                        this, getShell(),
                        "", null,
                        "Export unit #" + unitItem.getUnitNumber() + " is already set to export data to the system clipboard." +
                                "\n\n" + "Only one unit at a time may have the clipboard as the export target; " +
                                "would you like to change the current unit's target to the clipboard? " +
                                "Export unit #" + unitItem.getUnitNumber() + " export target will be changed to file.",
                        4,
                        new String[]{
                                "Change to Clipboard",
                                "Cancel"
                        }, 0);
                int result = dialog.open();
                if (result == 0) {
                    String path = ExportPaths.resolveExportPath(exportJob.getGlobalOptions().getDefaultPath(), other,
                            exportJob.getGlobalOptions().invalidCharReplacement, exportJob.getGlobalOptions().getDefaultFilePlaceholder());
                    other.setTarget(new ExportDestination(FileContentSource.fromPath(Paths.get(path))));
                    if (unitItem.getTabItem() != null)
                        ((ExportUnitTab) unitItem.getTabItem().getControl()).applyExportSettings(other);
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() {
        markDirty();
    }

    @Override
    public void validate(StartupSettings settings) {
        if(unsavedChanges) UnsavedChangesPrompt.promptUnsaved(this, settings, suffixContext);
    }

    @Override
    public boolean close(boolean force) {
        boolean result = force || isValid2();
        if (result) {
            tabItemRef.dispose();
        }
        return result;
    }

    @Override
    public TaskEditorController getModel() {
        return suffixContext;
    }

    @Override
    public void refreshContent() {
        CTabItem selection = tabFolder.getSelection();
        if(selection != null) {
            Control control = selection.getControl();
            if(control instanceof ExportUnitTab) ((ExportUnitTab)control).showMaskingView();
        }
    }

    @Override
    public void notifyChanged() {
        CTabItem selection = tabFolder.getSelection();
        if(selection != null) {
            Control control = selection.getControl();
            if(control instanceof ExportUnitTab) ((ExportUnitTab)control).hideMaskingView();
        }
    }

    /**
     * Brings this editor to the front in its host before closing the unit's tab, and does nothing
     * once the panel is disposed.
     */
    private void detachUnitTab(ExportUnitTab unitTab) {
        if(!unitTab.isDisposed()) {
            ExecutionContext.getHost(getShell()).activateItem(this);
            tabFolder.closeTab(unitTab);
        }
    }

    /**
     * Stores, for each unit, its map, its number, whether its tab is open and whether that tab is
     * the selected one; restoreUnits reads the same fields.
     */
    public void saveUnits(ExportTabType savedState) {
        List<Map<String, Object>> unitMaps = new ArrayList<>();
        for (ExportUnitItem unitItem : exportUnits) {
            ExportItem unit = unitItem.getUnit();
            ExportTabState unitState = new ExportTabState(unit.toMap(),
                    unitItem.getUnitNumber(),
                    unitItem.getTabItem() != null,
                    tabFolder.getSelection().equals(unitItem.getTabItem()));
            unitMaps.add(unitState.toMap());
        }
        savedState.put2("units", unitMaps);
    }

    /**
     * Writes the keys the persisted-state constructor reads back; the task name and id are written
     * only when the controller has them.
     */
    public ExportTabType createState() {
        ExportTabType savedState = new ExportTabType();
        restoreControls(savedState);
        if (suffixContext.getTaskName() != null)
            savedState.put2("taskName", suffixContext.getTaskName());
        if (suffixContext.getTaskId() != null)
            savedState.put2("taskId", suffixContext.getTaskId());
        savedState.put2("exportJobId", exportJob.getJobId());
        savedState.put2("globalExportOptions", exportJob.getGlobalOptions().toMap());
        saveUnits(savedState);
        savedState.put2("unsavedChanges", unsavedChanges);
        return savedState;
    }

    /**
     * Units are rebuilt in their saved order with their saved numbers. Stale units are collected
     * and get no tab; every other unit reopens its tab if it was open and is noted if it was
     * selected. The overview is chosen when any unit failed or no open tab was selected. The
     * deferred step runs both license checks and then offers to remove the failed units.
     */
    private void restoreUnits(ExportTabType savedState) {
        List<Map<String, Object>> unitMaps = (List<Map<String, Object>>) savedState.get("units");
        ExportUnitItem selectedItem = null;
        List<ExportUnitItem> failedUnits = new ArrayList<>();
        List<ExportItem> units = new ArrayList<>();
        for (Map<String, Object> map : unitMaps) {
            ExportTabState unitState = ExportTabState.fromMap(map);
            ExportItem unit = ExportItem.fromMap14(unitState.unitMap);
            units.add(unit);
            ExportUnitItem unitItem = new ExportUnitItem(unitState.unitNumber, unit);
            exportUnits.add(unitItem);
            if(unitItem.isStale()) failedUnits.add(unitItem);
            else {
                if (unitState.isUnitOpen) showUnitTab(unitItem);
                if (unitState.isTabSelected) selectedItem = unitItem;
            }
            // Runs on every pass through the loop; markDirty has no effect here because the caller
            // keeps suppressEvents raised.
            refreshUnits();
        }
        if(!failedUnits.isEmpty()) tabFolder.setSelection(0);
        else if(selectedItem != null && selectedItem.getTabItem() != null) tabFolder.setSelection(selectedItem.getTabItem());
        else tabFolder.setSelection(0);
        // The job gets the same unit objects the list wraps, so the deferred license checks change
        // the units the tabs show.
        exportJob.setExportUnits(units);
        deferRunnable(() -> {
            disableIncrementalUnits();
            disableDataMaskingUnits();
            if(failedUnits.isEmpty()) return;
            StringBuilder builder = new StringBuilder();
            for(ExportUnitItem failed : failedUnits) {
                builder.append("- Export unit #"+failed.getUnitNumber()+" ("+failed.getUnit().getSource().getTreeLabel()+")\n");
            }
            if(MessageDialogs.showMessage(Display.getCurrent().getActiveShell(),
                "Export units restore failed",
                (Function<Composite, Control>) composite -> {
                    Composite content = new Composite(composite, SWT.NONE);
                    content.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
                    Label introLabel = new Label(content, SWT.WRAP);
                    introLabel.setText("The following exports units could not be restored and have been automatically disabled:");
                    Text text = new Text(content,
                            SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
                    text.setLayoutData(t3.utils.widgets.LayoutDataBuilder.create().indent(4, 4).grab(true, false).hint(SWT.DEFAULT, 100).build());
                    text.setText(builder.toString());
                    text.setEditable(false);
                    Label noteLabel = new Label(content, SWT.WRAP);
                    noteLabel.setText("Disabled units cannot be run.");
                    return content;
                },
                1,
                new String[]{
                    "Remove disabled units",
                    "Close"
                    }, 0) == 0) {
                // Chosen with the first button; removing the units renumbers the rest and marks
                // the editor dirty.
                removeUnits(failedUnits);
            }
        });
    }

    public void onRefresh() {
       refreshActiveTab();
    }

    /**
     * Adds each candidate that converts to a ConnectionTreeSource and stops at the first that does
     * not. The message for that case comes from testing the node argument, not the candidate. If
     * no kind matches, the incoming error is returned unchanged. The sources list is filled in
     * place.
     */
    static String findSourceError(List nodes, TreeNode node, String error, List sources) {
        for(TreeNode candidate : (List<TreeNode>) nodes) {
            ConnectionTreeSource source = ExportSourceRules.toExportSource(candidate);
            if (source != null) sources.add(source);
            else {
                if (ExportSourceRules.isIndex(node))
                    error = "Indexes can not be selected as an export source.";
                else if (ExportSourceRules.isPlaceholder(node))
                    error = "Placeholders can not be selected as an export source.";
                else if (ExportSourceRules.isFunction(node))
                    error = "Functions can not be selected as an export source.";
                else if (ExportSourceRules.isUser(node))
                    error = "Users can not be selected as an export source.";
                else if (ExportSourceRules.isRole(node))
                    error = "Roles can not be selected as an export source.";
                else if (ExportSourceRules.isSystemCollection(node))
                    error = "System collections can not be selected as an export source.";
                break;
            }
        }
        return error;
    }

    /**
     * With the ROBO flag enabled the sources are added at once as MONGODUMP units; otherwise a
     * wizard picks the format and cancelling adds nothing. An empty list shows the error if one
     * was given, and does nothing when the error is null.
     */
    final void addFromSources(List sources, String error) {
        if(!sources.isEmpty()) {
            if(FeatureFlags.ROBO.isEnabled()) {
                addUnits(sources, ExportFormat.MONGODUMP);
                markDirty();
            } else {
                SourceListWizard wizard = new SourceListWizard(sources);
                if (new DialogHelper(getShell(), wizard).open() == Window.OK) {
                    addUnits(sources, wizard.getExportFormat());
                    markDirty();
                }
            }
        } else if(error != null) {
            MessageDialogs.showInformation(getShell(), "Invalid export source", error);
        }
    }

    @Override
    public AppState captureState() {
        return createState();
    }

}
