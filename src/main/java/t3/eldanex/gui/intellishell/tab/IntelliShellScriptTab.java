/*
 * Hosts an IntelliShell script task editor as a dockable tab: an overview tree lists the script
 * units, and each unit can be opened in its own sub-tab of a tab folder for editing. The units
 * list is the one model shared by the tree (as its input), the sub-tabs, validation, saving and
 * running, and it is copied into the ScriptJob just before a task is created or the job is run. A
 * TaskEditorController built in build() drives save, run and close, and calls back into this class
 * for problem lists, confirmations and the task factory. The dirty and suppressDirty flags track
 * unsaved edits. The tab state is written to and read back from a ParseResult, so a tab can be
 * restored with its units, open sub-tabs and selection.
 */
package t3.eldanex.gui.intellishell.tab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.eldanex.gui.scriptjob.model.ScriptJob;
import t3.eldanex.gui.scriptjob.model.ScriptTarget;
import t3.eldanex.gui.scriptjob.model.UnitRow;
import t3.eldanex.gui.script.ScriptRunner;
import t3.eldanex.gui.scriptjob.ui.labels.TargetPathLabelProvider;
import t3.eldanex.gui.scriptjob.ui.labels.UnitLabelProvider;
import t3.eldanex.gui.scriptjob.ui.labels.UnitNumberLabelProvider;
import app.task2.IntelliShellScriptTask;
import app.task2.TaskManager;
import app.task2.Task;
import app.task.ui.ConfirmDialogs;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.ToolbarAction;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskToolBar;
import app.task.ui.TaskType;
import app.task.ui.TaskOptionsBuilder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TaskEditorHost;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.ConnectionManager2;
import app.utils.export.ExportOptions;
import t3.utils.export.source2.ExportSource;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.TabItem2;

/**
 * {@link IntelliShellScriptTab} is the dynamic {@link Composite} that controls the new IntelliShell Script operation
 *
 */
public class IntelliShellScriptTab extends BaseComposite implements Refreshable, Validatable, TaskEditorHost, Lifecycle {
    /**
     * Built in build(); the Edit unit and Remove unit items are later looked up in it by label, so
     * those labels must match the ToolbarAction names.
     */
    private TaskToolBar toolbar;
    /**
     * Holds the overview at index 0, followed by one sub-tab per opened unit; isOverviewSelected
     * relies on that order.
     */
    private TabFolder2 tabFolder;

    /**
     * While true, markDirty leaves the dirty flag and the title asterisk alone; it is set around
     * programmatic changes such as building, loading and opening units.
     */
    private boolean suppressDirty;
    /**
     * True while there are unsaved edits; it drives the asterisk in the tab title, the close
     * confirmation supplier and the prompt in validate.
     */
    private boolean dirty;
    /**
     * Receives the unit list only right before a task is created or the job is run; between those
     * points the units list holds the current units.
     */
    private ScriptJob scriptJob;
    /**
     * Controller for saving, running and closing, created in build and returned by getModel.
     */
    private TaskEditorController task;
    private final TabHolder tabItemHolder;
    /**
     * Package-private viewer of the overview tree; its input is the units list itself, so changes
     * to that list appear after refreshUnits.
     */
    TreeViewer unitViewer;
    /**
     * Rows in display order; after a removal they are renumbered so the row at index i holds
     * number i + 1.
     */
    private final List<UnitRow> units = new ArrayList<>();
    private static final String TAB_NAME = "IntelliShellScriptTab";

    /**
     * Constructor for restored tabs
     */
    IntelliShellScriptTab(ParseResult state, KeyValues params) {
        // Version 1 state holds the ScriptJob object itself, while later versions hold its map
        // form, rebuilt through the Map constructor; the task is found by id or name and may be
        // null.
        this(
                (Composite) params.get("parent"),
                (TabItem2) params.get("tabItem"),
                state.getVersion() == 1
                        ? (ScriptJob) state.get("intelliShellScriptJob")
                        : new ScriptJob((Map) state.get("intelliShellScriptJob")),
                (IntelliShellScriptTask) TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName"))
        );
        // Restoring must not count as an edit, so marking dirty is suppressed until the saved flag
        // is applied below.
        suppressDirty = true;
        // Reuses the saved job id so the restored job keeps its identity, falling back to a random
        // id when none was stored.
        UUID sourceJobId = state.get("intelliShellScriptJobId") != null
                ? (UUID) state.get("intelliShellScriptJobId")
                : UUID.randomUUID();
        // Replaces the job set by the delegated constructor with one carrying only the id;
        // restoreUnits later gives it the units rebuilt from the saved unit states.
        scriptJob = new ScriptJob(sourceJobId);
        // The tab is registered with OpenTabManager under the task id only when the task can still
        // be found.
        Task taskNode = TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (taskNode != null) {
            OpenTabManager.getInstance().registerTab(this, taskNode.getId());
        }
        captureControls();
        // Units are restored only after build has created tabFolder and unitViewer, because
        // restoreUnits opens sub-tabs and refreshes the tree.
        restoreUnits(state);
        // The dirty flag comes from the saved state rather than from the restore steps, so a tab
        // that had unsaved edits is still marked after restoring.
        this.dirty = (Boolean) state.get("unsavedChanges");
        suppressDirty = false;
    }

    /**
     * Shared by the restore constructor and the create factories; task is null for a job that has
     * not been saved as a task.
     */
    private IntelliShellScriptTab(Composite parent, TabItem2 tabItem, ScriptJob scriptJob, @Nullable IntelliShellScriptTask task) {
        super(parent, SWT.NONE);
        this.suppressDirty = true;
        this.scriptJob = scriptJob;
        this.tabItemHolder = new TabHolder(tabItem);
        // Each time the tab item reports its content, the controller is pointed at that content's
        // shell; this.task is assigned in build, so the callback relies on build having run before
        // it fires.
        tabItem.addCallback((holder, context) -> this.task.setShell(context.getContent().getShell()));
        build(task);
        this.suppressDirty = false;
        // Cleared after build so that wiring the widgets never leaves the tab marked as changed.
        this.dirty = false;
    }

    /**
     * Constructor for new tabs
     */
    private IntelliShellScriptTab(Composite parent, TabItem2 tabItem) {
        super(parent, SWT.NONE);
        this.suppressDirty = true;
        this.tabItemHolder = new TabHolder(tabItem);
        tabItem.addCallback((holder, context) -> this.task.setShell(context.getContent().getShell()));
        // A new tab starts with an empty job under a random id and with no saved task.
        this.scriptJob = new ScriptJob(UUID.randomUUID());
        build((IntelliShellScriptTask) null);
        this.suppressDirty = false;
        this.dirty = false;
    }

    /**
     * Each factory constructs the tab and then calls activate before returning it; this one takes
     * a job without a saved task.
     */
    public static IntelliShellScriptTab create(Composite parent, TabItem2 tabItem, ScriptJob job) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(parent, tabItem, job, null);
        tab.activate();
        return tab;
    }

    /**
     * Binds the editor to an existing saved task, whose id, name and parent id seed the controller
     * in build.
     */
    public static IntelliShellScriptTab create(Composite parent, TabItem2 tabItem, ScriptJob scriptJob, IntelliShellScriptTask task) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(parent, tabItem, scriptJob, task);
        tab.activate();
        return tab;
    }

    /**
     * Creates an empty tab for a new script task.
     */
    public static IntelliShellScriptTab create(Composite parent, TabItem2 tabItem) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(parent, tabItem);
        tab.activate();
        return tab;
    }

    /**
     * Collects the job units in row order, so the saved job lists the units by their current
     * numbers.
     */
    private List<JobUnit> getSources() {
        List<JobUnit> sources = new ArrayList<>();
        for (UnitRow unitRow : units) {
            sources.add(unitRow.getUnit());
        }
        return sources;
    }

    /**
     * Task factory for the controller: the job first takes the current units, and for a copy it
     * gets a new id so it does not share the original's id; the task is built from the result of
     * scriptJob.copy() rather than from the live job.
     */
    private IntelliShellScriptTask createTask(String taskName, boolean isCopy) {
        scriptJob.setUnits(getSources());
        if (isCopy) {
            scriptJob.regenerateId();
        }
        return IntelliShellScriptTask.create(taskName, scriptJob.copy());
    }

    private void build(@Nullable IntelliShellScriptTask task) {
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        // Null id, name and parent for a missing task leave the controller in the state of a task
        // that has not been saved.
        UUID taskId = (task != null ? task.getId() : null);
        String taskName = (task != null ? task.getName() : null);
        UUID taskParentId = (task != null ? task.getParentId() : null);
        // Wires the controller to this tab: the problem suppliers and confirmations gate save and
        // run, the factory builds the task, and the confirm supplier reports true only while the
        // tab is dirty.
        this.task = new TaskOptionsBuilder()
                .setTaskId(taskId)
                .setTaskName(taskName)
                .setParentId(taskParentId)
                .setTaskType(TaskType.INTELLISHELL_SCRIPT)
                .setShell(getShell())
                .setSaveProblemsSupplier(this::saveErrors)
                .setRunProblemsSupplier(this::runErrors)
                .setTaskFactory(this::createTask)
                .setResultHandler(task1 -> {
                    // After a successful save the tab takes the task name, loses its dirty mark,
                    // persists its state and is registered under the saved task's id.
                    TabItem2 tabItem = tabItemHolder.getTabItem();
                    if (tabItem != null && !tabItem.isDisposed()) {
                        tabItem.setText(task1.getName());
                    }
                    dirty = false;
                    saveOwnState();
                    OpenTabManager.getInstance().registerTab(this, task1.getId());
                })
                .setRunHandler(() -> {
                    // Running stops here when AppInfo.checkFeature returns false for the
                    // IntelliShell script task feature.
                    if (!AppInfo.checkFeature(tabFolder.getShell(), AppFeature.INTELLISHELL_SCRIPT_TASK)) {
                        return;
                    }
                    // The job receives the current units in row order before it runs, the same
                    // order that getSources produces.
                    List<JobUnit> sources = units.stream().collect(Collectors.toList())
                            .stream()
                            .map(UnitRow::getUnit)
                            .collect(Collectors.toList());
                    scriptJob.setUnits(sources);
                    AppWindow appWindow = AppWindow.getInstance();
                    // After runScript returns, the application tree and the unit tree are
                    // refreshed.
                    new ScriptRunner(appWindow.getOperationController(), tabFolder::getShell).runScript(scriptJob, true);
                    appWindow.refreshTree();
                    unitViewer.refresh();
                })
                .setSaveConfirmation(this::confirmSave)
                .setRunAllConfirmation(this::confirmRun)
                .setCloseHandler(this::close)
                .setTabHolder(tabItemHolder)
                .setConfirmSupplier(() -> dirty)
                .build();

        List<ToolbarAction> menuListeners = new ArrayList<>();
        menuListeners.add(new ToolbarAction());
        // Menu listeners for adding, editing, and deleting
        menuListeners.add(new ToolbarAction("Add unit", IconRegistry2.getIcon(GuiIcon.Add), event -> {
            // Add unit: the user picks a source in ConnectionSelectionDialog, and cancelling, or
            // confirming without a selection, adds nothing.
            Shell shell = getShell();
            ConnectionSelectionDialog csd = new ConnectionSelectionDialog(shell, null);
            if (csd.open() != Window.OK) {
                return;
            }
            ExportSource selectedSource = csd.getSelectedSource();
            if (null == selectedSource) {
                return;
            }
            addUnit(selectedSource);
        }));
        menuListeners.add(new ToolbarAction("Edit unit", IconRegistry2.getIcon(GuiIcon.Edit), event -> editSelected()));
        // Remove unit acts on the tree selection when the overview is shown and otherwise on the
        // unit whose sub-tab is selected; both paths ask for confirmation first.
        menuListeners.add(new ToolbarAction("Remove unit", IconRegistry2.getIcon(GuiIcon.Delete), event -> {
            if (isOverviewSelected()) {
                removeSelected();
            } else {
                removeSelectedTab();
            }
        }));

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        composite.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 5).build());
        // The toolbar is built against this.task, so the controller must exist before this point;
        // the Cancel item is hidden.
        toolbar = new TaskPanelBuilder()
                .setRightItems(menuListeners)
                .hideCancel()
                .build(composite, SWT.NONE, this.task);
        toolbar.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // On each toolbar change the tab lays itself out again and recomputes whether Edit and
        // Remove are enabled; the disposed check keeps the listener off widgets after the tab is
        // gone.
        toolbar.addListener(() -> {
            if (isDisposed()) {
                return;
            }
            layout(true, true);
            updateToolbar();
        });
        SwtUtils.createSeparator(this);

        // The new tree has no selection yet, so Edit and Remove start disabled.
        getEditItem().setEnabled(false);
        getRemoveItem().setEnabled(false);

        Composite composite1 = new Composite(this, SWT.NONE);
        composite1.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        composite1.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 8).build());
        tabFolder = SwtUtils.createTabFolder(composite1);
        tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        tabFolder.addSelectionListener(new ClearListener(this));

        // The overview is the first tab added, which places it at index 0.
        Composite panel = createOverviewTab(tabFolder);
        tabFolder.addTab("IntelliShell Script - Overview", panel);

    }

    /**
     * With saved true the tab closes at once; otherwise it stays open whenever isValid2 returns
     * false. Closing disposes the outer tab item and returns true.
     */
    @Override
    public boolean close(boolean saved) {
        // always allow close when saved preference is specified
        if (!saved && !isValid2()) {
            return false;
        }
        tabItemHolder.getTabItem().dispose();
        return true;
    }

    private List<String> validationErrors() {
        // Checks every unit for a valid source, a non-empty script and, when a target is set, a
        // valid target, adding one line for each failed check. For example, unit #2 with an empty
        // script adds "The source script of unit #2 is invalid.". An empty units list gives an
        // empty list.
        List<String> errors = new ArrayList<>();
        for (UnitRow row : units) {
            if (!row.getUnit().isSourceValid()) {
                errors.add("The IntelliShell Script Source of unit #" + row.getNumber() + " is invalid.");
            }
            if (StringUtils.isEmpty(row.getUnit().getScript())) {
                errors.add("The source script of unit #" + row.getNumber() + " is invalid.");
            }
            ScriptTarget target = row.getUnit().getTarget();
            if (null != target && !target.isValid()) {
                errors.add("The IntelliShell Script Target File of unit #" + row.getNumber() + " is invalid.");
            }
        }
        return errors;
    }

    /**
     * Validate before user-initiated saving
     */
    private Boolean confirmSave() {
        // Save goes ahead at once when no unit has errors; otherwise a warning lists the errors,
        // and the result is true only for the OK button at index 0. The dialog is shown through
        // showRememberedMessage under a fixed key.
        List<String> validationErrors = validationErrors();
        if (!validationErrors.isEmpty()) {
            String message = "The following IntelliShell script units have invalid configurations that cannot be saved.\n\n" +
                    validationErrors.stream().collect(Collectors.joining("\n")) +
                    "\nThese IntelliShell script units will be saved, but it will not be possible to run them until you change the configurations.\n\nDo you want to continue?";
            int returnCode = MessageDialogs.showRememberedMessage(getShell(), "Save IntelliShell script task", message,
                    MessageDialog.WARNING, "IntelliShellScriptTab::executeDialog",
                    new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1);
            return returnCode == 0;
        }
        return true;
    }

    private List<String> runErrors() {
        // Checks stop at the first blocking case: no units, or any unit whose source connection is
        // no longer found, each returns a single message. Only when neither applies are the
        // per-unit validation errors gathered.
        List<String> errors = new ArrayList<>();
        if (units.isEmpty()) {
            // if units are empty
            return Collections.singletonList("You need to configure at least one IntelliShell script unit.");
        }
        // check if connections are deleted
        if (units.stream().anyMatch(row -> ConnectionManager2.getInstance().findConnection(row.getUnit().getSource().getConnectionId()) == null)) {
            return Collections.singletonList("One or more connections used by this IntelliShell Script operation is no longer saved in the Connection Manager.");
        }
        // check if units are valid
        errors.addAll(validationErrors());
        return errors;
    }

    private Boolean confirmRun() {
        // The stream count equals the number of rows; it is passed to the confirmation dialog for
        // a job execution.
        int unitCount = (int) units.stream().map(UnitRow::getUnit).count();
        return ConfirmDialogs.confirmIntelliShellScript(getShell(), unitCount, JobMode.JOB_EXECUTION);
    }

    private List<String> saveErrors() {
        // Save is blocked only by an empty unit list or a missing connection; invalid units are
        // left to confirmSave, which lets the user save them anyway.
        ArrayList<String> errors = new ArrayList<>();
        if (units.isEmpty()) {
            // if units are empty
            return Collections.singletonList("You need to configure at least one IntelliShell script unit.");
        }
        if (units.stream().anyMatch(row -> ConnectionManager2.getInstance().findConnection(row.getUnit().getSource().getConnectionId()) == null)) {
            // check if connections are deleted
            return Collections.singletonList("One or more connections used by this IntelliShell Script operation is no longer saved in the Connection Manager.");
        }
        return errors;
    }

    // Overview Tab
    private Composite createOverviewTab(CTabFolder tabFolder) {
        // The overview panel stacks a bold heading, a hint line and the unit tree.
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(8, 8, 5, 8).build());
        Label label1 = new Label(composite, 1);
        label1.setText("IntelliShell Script units");
        label1.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        Label info = new Label(composite, 1);
        info.setText("Add, edit units by using the toolbar.");
        createUnitTree(composite);
        return composite;
    }

    private boolean isOverviewSelected() {
        // True when the selected tab sits at index 0, the position of the overview added first in
        // build.
        return tabFolder.indexOf(tabFolder.getSelection()) == 0;
    }

    @Override
    public TaskEditorController getModel() {
        return task;
    }

    private void createUnitTree(Composite composite) {
        // SourceComposite receives this tab as well as the parent, and the tree container takes
        // its background and text colours from the theme, falling back to the parent's colours.
        SourceComposite treeContainer = new SourceComposite(this, composite, SWT.NONE);
        treeContainer.setBackground(Theme.resolveColorFrom("primary-background", composite.getBackground()));
        treeContainer.setForeground(Theme.resolveColorFrom("text", composite.getForeground()));
        treeContainer.setLayout(GridLayoutBuilder.withoutSpacing().build());
        treeContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        Composite unitNumberTreeComposite = new Composite(treeContainer, SWT.NONE);
        unitViewer = new TreeViewer((Tree) WidgetFactory2.treeFactory.createTree(unitNumberTreeComposite));
        // Four columns: a narrow first column drawn by CellUpdateProvider, followed by the unit
        // number, the source and the target file path.
        TreeViewerColumn firstColm = new TreeViewerColumn(unitViewer, SWT.LEFT);
        firstColm.setLabelProvider(new CellUpdateProvider(this));
        firstColm.getColumn().setWidth(20);
        TreeViewerColumn secondColm = new TreeViewerColumn(unitViewer, SWT.LEFT);
        secondColm.setLabelProvider(new UnitNumberLabelProvider());
        secondColm.getColumn().setText("Unit #");
        secondColm.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(secondColm.getViewer());
        TreeViewerColumn thirdColm = new TreeViewerColumn(unitViewer, SWT.LEFT);
        thirdColm.setLabelProvider(new DelegatingStyledCellLabelProvider(new UnitLabelProvider()));
        thirdColm.getColumn().setText("Source");
        thirdColm.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(thirdColm.getViewer());
        TreeViewerColumn fourthColm = new TreeViewerColumn(unitViewer, SWT.LEFT);
        fourthColm.setLabelProvider(new TargetPathLabelProvider());
        fourthColm.getColumn().setText("Target File Path");
        fourthColm.getColumn().setWidth(250);
        // TreeColumnLayout sizes the columns by weight, each with a minimum width. The available
        // width is split 1:3:36:36, so for every 76 pixels the source and target columns take 36
        // each, subject to minimums of 20, 40, 400 and 300 pixels.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(firstColm.getColumn(), new ColumnWeightData(1, 20));
        layout.setColumnData(secondColm.getColumn(), new ColumnWeightData(3, 40));
        layout.setColumnData(thirdColm.getColumn(), new ColumnWeightData(36, 400));
        layout.setColumnData(fourthColm.getColumn(), new ColumnWeightData(36, 300));
        unitNumberTreeComposite.setLayout(layout);
        unitNumberTreeComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        // The content provider and the double-click listener both receive this tab.
        unitViewer.setContentProvider(new UnitTreeContentProvider(this));
        unitViewer.getTree().addMouseListener(new UnitDoubleClickListener(this));
        // Edit and Remove are enabled only while the tree has a selection.
        unitViewer.addSelectionChangedListener(event -> {
            boolean empty = event.getStructuredSelection().isEmpty();
            getEditItem().setEnabled(!empty);
            getRemoveItem().setEnabled(!empty);
        });

        ShortcutTable actionsTable = new ShortcutTable();
        // The general remove shortcut on the tree runs removeSelected, which works on the tree
        // selection and still asks for confirmation.
        actionsTable.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction(this::removeSelected);
        ShortcutListeners.attachKeyListeners(unitViewer.getTree(), actionsTable);

        Menu menu = new Menu(unitViewer.getTree());
        unitViewer.getTree().setMenu(menu);
        menu.addMenuListener(new UnitContextMenu(this, menu));
        // The viewer input is the units list itself, so later changes to it only need a refresh.
        unitViewer.setInput(units);
        unitViewer.refresh();
    }

    public void addUnit(ExportSource selectedSource) {
        // Creating and opening the new unit runs with marking suppressed, and then a single
        // markDirty records the addition.
        suppressDirty = true;
        UnitRow unitRow = createUnit(selectedSource);
        openUnit(unitRow);
        suppressDirty = false;
        markDirty();
    }

    public UnitRow createUnit(ExportSource selectedSource) {
        JobUnit jobUnit = JobUnit.create(null, selectedSource);
        // The new unit takes the next number, so with two rows it becomes #3; the number is stored
        // on both the row and the JobUnit before the row is appended and the tree refreshed.
        int unitNumber = units.size() + 1;
        UnitRow row = new UnitRow(unitNumber, jobUnit);
        jobUnit.setUnitNumber(unitNumber);
        units.add(row);
        refreshUnits();
        return row;
    }

    private List<UnitRow> selectedRows() {
        // Keeps only the UnitRow entries of the tree selection, in selection order; an empty
        // selection yields an empty list.
        IStructuredSelection selected = unitViewer.getStructuredSelection();
        List<UnitRow> selectedUnits = new ArrayList<>();
        for (Object object : selected) {
            if (object instanceof UnitRow) {
                UnitRow unitRow = (UnitRow) object;
                selectedUnits.add(unitRow);
            }
        }
        return selectedUnits;
    }

    private void warnMissingConnections() {
        // Builds one section for each unit whose source connection is not in ConnectionManager2,
        // for example "Unit #2" followed by an indented "Source connection" line. The dialog is
        // posted asynchronously on the display, and only when at least one unit was listed.
        boolean warn = false;
        StringBuilder sb = new StringBuilder();
        sb.append("The following connections are no longer saved in the connection manager:\n\n");
        for (UnitRow row : units) {
            JobUnit unit = row.getUnit();
            StringBuilder builder = new StringBuilder();
            if (!ConnectionManager2.getInstance().hasConnection(unit.getSource().getConnectionId())) {
                builder.append("\tSource connection\n");
            }
            if (builder.length() > 0) {
                sb.append("Unit #" + row.getNumber() + "\n");
                sb.append(builder);
                sb.append("\n");
                warn = true;
            }
        }
        sb.append("Functionality will be limited until working connections are provided.");
        if (warn) {
            SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showInformation(getShell(), "Failed to find connections", sb.toString()));
        }
    }

    final void editSelected() {
        // Opens or switches to the sub-tab of each selected row; with several rows, the last one
        // opened ends up selected.
        List<UnitRow> selectedUnits = selectedRows();
        for (UnitRow selectedUnit : selectedUnits) {
            openUnit(selectedUnit);
        }
    }

    public void editUnit(int unitNumber) {
        // Opens every row that carries the given number; a number that matches no row does
        // nothing.
        if (CollectionUtils.isNotEmpty(units)) {
            for (UnitRow row : units) {
                if (row.getNumber() == unitNumber) {
                    openUnit(row);
                }
            }
        }
    }

    private void openUnit(UnitRow row) {
        // Each row has at most one sub-tab: a new one is created only when the row holds no tab
        // item, and the row's tab is selected in every case. On exit, suppressDirty is set to
        // false whatever its value was on entry.
        suppressDirty = true;
        if (row.getTabItem() == null) {
            // Edits in the unit composite refresh the tree and mark the tab dirty through this
            // callback, and ExportOptions::new supplies its export options.
            IntelliShellScriptComposite composite = new IntelliShellScriptComposite(tabFolder, row.getUnit(), () -> {
                refreshUnits();
                markDirty();
            }, ExportOptions::new);
            AtomicBoolean barsHidden = new AtomicBoolean(true);
            // Each paint of the folder lays out the unit composite again while it is still alive.
            tabFolder.addPaintListener((PaintEvent event) -> {
                if (!SwtUtils.isWidgetDisposedOrNull(composite)) {
                    composite.layout(true, true);
                }
                barsHidden.set(false);
            });
            String tabTitle = tabTitle(row.getNumber());
            CTabItem item = tabFolder.addTab(tabTitle, composite, true);
            tabFolder.setSelection(item);
            row.setTabItem(item);
            // When the sub-tab is disposed, the row forgets it, the state is saved only while the
            // application is running, and the composite is closed.
            item.addDisposeListener(de -> {
                row.setTabItem(null);
                if (AppWindow.getInstance().isRunning()) {
                    saveOwnState();
                }
                composite.close(true);
            });
            tabFolder.setSelection(item);
            markTabActive(item);
        }
        // Selecting the row's tab with Edit off and Remove on matches what updateToolbar sets for
        // a unit tab.
        tabFolder.setSelection(tabFolder.indexOf(row.getTabItem()));
        getEditItem().setEnabled(false);
        getRemoveItem().setEnabled(true);
        saveOwnState();
        suppressDirty = false;
    }

    private void markTabActive(Widget item) {
        // Passes true to applyViewState when the item is a CTabItem whose control is a unit
        // composite, and false otherwise.
        AppWindow.getInstance().applyViewState((item instanceof CTabItem) && (((CTabItem) item).getControl() instanceof IntelliShellScriptComposite), true);
    }

    public IntelliShellTab getSelectedEditor() {
        // Returns the editor of the selected unit sub-tab, or null when the overview or any other
        // control is selected.
        Control selection = tabFolder.getSelection().getControl();
        if (selection instanceof IntelliShellScriptComposite) {
            return ((IntelliShellScriptComposite) selection).getEditor();
        }
        return null;
    }

    /**
     * The shell tab of the selected unit, which handles opening files for this tab.
     */
    public IntelliShellTab getInnerComposite() {
        // Delegates to getSelectedEditor, so it returns null while the overview is shown.
        return getSelectedEditor();
    }

    private String tabTitle(int unitNumber) {
        // Titles follow the unit number, for example "IntelliShell Script - #3"; removeUnits calls
        // this again after renumbering.
        return "IntelliShell Script - #" + unitNumber;
    }

    private void removeUnits(List<UnitRow> rows) {
        // Disposing a removed row's tab also runs the dispose listener set in openUnit, which
        // clears the row's tab item and closes its composite.
        for (UnitRow row : rows) {
            units.remove(row);
            if (row.getTabItem() != null) {
                row.getTabItem().dispose();
            }
        }
        // renumber units and update tab titles
        for (int i = 0; i < units.size(); i++) {
            // The remaining rows are renumbered from 1 in list order. Removing #2 from #1, #2 and
            // #3 turns the old #3 into #2 on the row, on its JobUnit and in its tab title.
            UnitRow row = units.get(i);
            int newNumber = i + 1;
            row.setNumber(newNumber);
            if (null != row.getUnit()) {
                row.getUnit().setUnitNumber(newNumber);
            }
            if (row.getTabItem() != null) {
                row.getTabItem().setText(tabTitle(row.getNumber()));
            }
        }
        // After renumbering, the tree is refreshed, the tab is marked dirty and the state is
        // saved.
        refreshUnits();
        markDirty();
        saveOwnState();
    }

    private void confirmRemove(List<UnitRow> rows) {
        final String title = "Delete IntelliShell Script units";
        final String message1 = "This action will permanently delete the selected IntelliShell Script units.\n\nAre you sure you want to proceed?";
        // Nothing is removed when the user cancels.
        if (!MessageDialogs.confirmOkCancel(getShell(), title, message1)) {
            return;
        }
        removeUnits(rows);
    }

    private void removeSelectedTab() {
        // Finds the row whose sub-tab is the selected folder item; nothing happens when no row
        // matches, as when the overview is selected.
        UnitRow selectedUnit = null;
        for (UnitRow row : units) {
            CTabItem tabItem = row.getTabItem();
            boolean selectedTabItem = tabItem != null && tabItem.equals(tabFolder.getSelection());
            if (selectedTabItem) {
                selectedUnit = row;
                break;
            }
        }
        if (selectedUnit != null) {
            confirmRemove(Collections.singletonList(selectedUnit));
        }
    }

    final void removeSelected() {
        List<UnitRow> selectedUnits = selectedRows();
        confirmRemove(selectedUnits);
    }

    public ToolItem getRemoveItem() {
        // Uses the label given to the ToolbarAction in build; getEditItem works the same way.
        return toolbar.findItem("Remove unit");
    }

    public void load(IntelliShellScriptTask task) {
        // Appends a row for each unit in the job, numbered after any rows already present.
        // markDirty runs while suppressed, so it only saves state and the tab stays clean; missing
        // connections are reported once the rows exist.
        suppressDirty = true;
        TabItem2 tabItem = tabItemHolder.getTabItem();
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(task.getName());
        }
        // Populate the UI from the script job
        for (JobUnit jobUnit : (List<JobUnit>) scriptJob.getUnits()) {
            UnitRow row = new UnitRow(units.size() + 1, jobUnit);
            units.add(row);
        }
        refreshUnits();
        markDirty();
        warnMissingConnections();
        // The controller takes the task's name, so later saves use it.
        this.task.setTaskName(task.getName());
        suppressDirty = false;
    }

    public ToolItem getEditItem() {
        return toolbar.findItem("Edit unit");
    }

    final void updateToolbar() {
        // On the overview, Edit and Remove follow the tree selection; on a unit tab only Remove is
        // enabled, because it removes that unit.
        if (isOverviewSelected()) {
            IStructuredSelection selected = unitViewer.getStructuredSelection();
            getEditItem().setEnabled(!selected.isEmpty());
            getRemoveItem().setEnabled(!selected.isEmpty());
        } else {
            getEditItem().setEnabled(false);
            getRemoveItem().setEnabled(true);
        }
    }

    @Override
    public void execute() {
        // A call to execute counts as an edit and marks the tab dirty.
        markDirty();
    }

    @Override
    public void validate(StartupSettings settings) {
        // Only a tab with unsaved edits prompts through UnsavedChangesPrompt, which receives the
        // settings and the controller.
        if (dirty) {
            UnsavedChangesPrompt.promptUnsaved(this, settings, task);
        }
    }

    private void markDirty() {
        // The flag is set at most once until it is cleared again. The first time, an asterisk is
        // appended to the tab title unless the title already ends with one, so "Report" becomes
        // "Report*". State is saved on every call, suppressed or not.
        if (!dirty && !suppressDirty) {
            dirty = true;
            TabItem2 tabItem = tabItemHolder.getTabItem();
            if (tabItem != null && !tabItem.isDisposed()) {
                String itemText = tabItem.getText();
                if (null != itemText && itemText.charAt(itemText.length() - 1) != '*') {
                    tabItem.setText(itemText + "*");
                }
            }
        }
        saveOwnState();
    }

    private void refreshUnits() {
        unitViewer.refresh();
    }

    public void writeUnits(ParseResult state) {
        // Each row is stored as a UnitState map holding the unit's map, its number, whether its
        // sub-tab is open and whether that sub-tab is the selected folder item.
        List<Map<String, Object>> states = new ArrayList<>();
        for (UnitRow row : units) {
            JobUnit jobUnit = row.getUnit();
            states.add(new UnitState(jobUnit.toMap(), row.getNumber(), row.getTabItem() != null, tabFolder.getSelection().equals(row.getTabItem())).toMap());
        }
        state.put2("units", states);
    }

    public ParseResult buildState() {
        final ParseResult state = new ParseResult();
        restoreControls(state);
        // The task name and id are written only when present, so the state of an unsaved task has
        // neither key.
        String taskName = this.task.getTaskName();
        if (taskName != null) {
            state.put2("taskName", this.task.getTaskName());
        }
        UUID taskId = this.task.getTaskId();
        if (taskId != null) {
            state.put2("taskId", this.task.getTaskId());
        }
        // The job is stored in map form, which the restore constructor reads back for any version
        // other than 1.
        state.put2("intelliShellScriptJob", this.scriptJob.toMap());
        writeUnits(state);
        // Read back by the restore constructor as the tab's dirty flag.
        state.put2("unsavedChanges", dirty);
        return state;
    }

    private void restoreUnits(ParseResult state) {
        // restore unit tabs
        List<Map<String, Object>> unitStates = (List<Map<String, Object>>) state.get("units");
        UnitRow selectedTab = null;
        List<UnitRow> failedUnits = new ArrayList<>();
        List<JobUnit> jobUnits = new ArrayList<>();
        for (Map<String, Object> map : unitStates) {
            UnitState unitState = UnitState.fromMap(map);
            JobUnit unit = JobUnit.fromMap(unitState.unitMap);
            jobUnits.add(unit);
            UnitRow row = new UnitRow(unitState.unitNumber, unit);
            units.add(row);
            if (unitState.unitOpen) {
                openUnit(row);
            }
            if (unitState.tabSelected) {
                selectedTab = row;
            }
            refreshUnits();
        }
        // select appropriate tab to be focused
        if (!failedUnits.isEmpty()) {
            tabFolder.setSelection(0);
        } else if (selectedTab != null && selectedTab.getTabItem() != null) {
            tabFolder.setSelection(selectedTab.getTabItem());
        } else {
            tabFolder.setSelection(0);
        }
        // The job receives the restored units in their saved order.
        scriptJob.setUnits(jobUnits);

        // ask user what to do with failed units
        deferRunnable(() -> {
            if (failedUnits.isEmpty()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (UnitRow row : failedUnits) {
                sb.append("- IntelliShellScript unit #" + row.getNumber() + " (" + row.getUnit().getSource().getTreeLabel() + ")\n");
            }
            int result = MessageDialogs.showMessage(Display.getCurrent().getActiveShell(), "IntelliShellScript units restore failed", composite -> {
                Composite composite1 = new Composite(composite, SWT.NONE);
                composite1.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
                Label err = new Label(composite1, SWT.WRAP);
                err.setText("The following intelliShellScript units could not be restored and have been automatically disabled:");
                Text text = new Text(composite1, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
                text.setLayoutData(LayoutDataBuilder.create().indent(4, 4).grab(true, false).size(-1, 100).build());
                text.setText(sb.toString());
                Label disabledFyi = new Label(composite1, SWT.WRAP);
                disabledFyi.setText("Disabled units cannot be run.");
                return composite1;
            }, MessageDialog.ERROR, new String[]{"Remove disabled units", "Close"}, 0);
            // remove failed units
            if (result == 0) {
                removeUnits(failedUnits);
            }
        });
    }

    @Override
    public AppState captureState() {
        // Returns the state built by buildState, whose keys the restore constructor reads back.
        return buildState();
    }

}
