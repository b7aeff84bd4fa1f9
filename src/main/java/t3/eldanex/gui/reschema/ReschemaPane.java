/*
 * Hosts a reschema job editor inside a dockable tab: an overview tab lists the reschema units in a
 * four-column tree, and each unit can be opened in its own ReschemaPanel tab. The `units` list of
 * TabBinding rows is both the viewer's input and the source of the specs in the Reschema model
 * `reschemaJob`, so adding, loading and deleting units update both. Nearly every change goes
 * through refreshUnits and markDirty, which flag unsaved work and call saveOwnState, unless the
 * `restoring` flag is set. captureState and the state-restoring constructor write and read the
 * same keys, including each unit's map, number, open flag and selected flag.
 */
package t3.eldanex.gui.reschema;

import static java.util.Collections.singletonList;
import static app.task.ui.ConfirmDialogs.confirmReschema;
import static t3.utils.gui.dialogs.MessageDialogs.confirmOkCancel;
import static t3.utils.gui.dialogs.MessageDialogs.showError;
import static app.utils.actions.ShortcutListeners.attachKeyListeners;
import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.LayoutDataBuilder.createDefault;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;
import static t3.utils.widgets.GridLayoutBuilder.withoutSpacing;
import static t3.utils.widgets.SwtUtils.asyncExecOnDisplay;
import static t3.utils.widgets.SwtUtils.createTabFolder;
import static t3.utils.widgets.SwtUtils.getToolBarSections;
import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.q.fieldchange.FieldWizard;
import app.task2.ReschemaTask;
import app.task2.TaskManager;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskType;
import app.task.ui.UnsavedChangesPrompt;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TaskEditorHost;
import app.utils.ExportPageSupport;
import app.utils.StartupSettings;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.connman.ConnectionManager2;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.Lifecycle;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.wizard.DialogHelper;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.TreeNode;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.dbops.TutorialType;

public class ReschemaPane extends BaseComposite implements Refreshable, Validatable, TaskEditorHost, ExportPageSupport, Lifecycle {
    private TabFolder2 tabFolder;
    ToolItem editUnitItem;
    ToolItem removeUnitItem;
    private TaskEditorController jobPanel;
    /**
     * The rows hold 1-based unit numbers that match their list position, and deleteUnits renumbers
     * the rows that remain. The same list object is passed to unitViewer.setInput, so a refresh
     * shows changes made to it.
     */
    private List<TabBinding> units = new ArrayList<>();
    TreeViewer unitViewer;
    private TabHolder tabHolder;
    /**
     * Set by markDirty and cleared on load or save. It drives the "*" suffix on the tab title, the
     * unsaved-changes prompt and the confirm supplier given to the task panel.
     */
    private boolean unsavedChanges = false;
    /**
     * While true, markDirty still saves state but does not flag unsaved changes, so bulk adds,
     * loads and restores do not mark the tab dirty.
     */
    private boolean restoring = true;
    private Reschema reschemaJob;
    private static final String TAB_STATE_KEY = "ReschemaTabState";

    /**
     * Builds a pane with no task. create does the same with a task. Both activate the pane and
     * request the reschema in-app tutorial for the tab's folder.
     */
    public static ReschemaPane createEmpty(Composite parent, TabItem2 tabItem) {
        var pane = new ReschemaPane(parent, tabItem, null);
        pane.activate();
        TutorialType.RESCHEMA.getInAppTutorial(tabItem.getFolder());
        return pane;
    }

    public static ReschemaPane create(Composite parent, TabItem2 tabItem, ReschemaTask reschema) {
        var pane = new ReschemaPane(parent, tabItem, reschema);
        pane.activate();
        TutorialType.RESCHEMA.getInAppTutorial(tabItem.getFolder());
        return pane;
    }

    /**
     * Rebuilds a pane from saved tab state. The parent and tab item come from `dependencies`, and
     * the task is looked up by the stored id and name. Units are restored before the Reschema
     * model is built from collectSpecs, so the model receives the restored units.
     */
    ReschemaPane(ReschemaTabState state, KeyValues dependencies) {
        this((Composite) dependencies.get("parent"),
                (TabItem2) dependencies.get("tabItem"),
                (ReschemaTask) TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName")));
        // The private constructor ends with restoring false, so it is set again here to keep the
        // restore steps below from flagging unsaved changes.
        restoring = true;
        var task = TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (task != null) {
            OpenTabManager.getInstance().registerTab(this, task.getId());
        }
        captureControls();
        restoreUnits(state);
        UUID id;
        // State of default version 1 gets a fresh random job id. Any other version reuses the
        // stored "reschemaJobId".
        if (state.defaultVersion() == 1) {
            id = UUID.randomUUID();
        } else {
            id = (UUID) state.get("reschemaJobId");
        }
        reschemaJob = new Reschema(id, collectSpecs());
        unsavedChanges = (Boolean) state.get("unsavedChanges");
        restoring = false;
        // The connection check is deferred until after construction, and it shows its dialog
        // asynchronously.
        deferRunnable(this::warnMissingConnections);
    }

    private ReschemaPane(Composite parent, TabItem2 tabItem, ReschemaTask task) {
        super(parent, SWT.NONE);
        tabHolder = new TabHolder(tabItem);
        // Each time the tab item reports a change, the task panel's shell is pointed at the shell
        // of the item's current content, so the panel's dialogs use the current window.
        tabItem.addCallback((source, item) -> jobPanel.setShell(item.getContent().getShell()));
        reschemaJob = new Reschema();
        initLayout(task);
        restoring = false;
    }

    /**
     * Builds one message that lists, for each unit, a missing source connection and the count of
     * missing target connections. Example: unit 2 with a missing source and 3 missing targets adds
     * "Unit #2", "Source connection" and "3 target connections". The error dialog is shown only
     * when at least one unit had something missing.
     */
    private void warnMissingConnections() {
        var missing = false;
        StringBuilder b = new StringBuilder();
        b.append("The following connections are no longer saved in the connection manager:\n\n");
        for (TabBinding unit : units) {
            var u = unit.getUnit();
            StringBuilder b1 = new StringBuilder();
            if (!ConnectionManager2.getInstance().hasConnection(u.getSource().getConnectionId())) {
                b1.append("\tSource connection\n");
            }
            long count = u.getTargets().stream()
                    .filter(b2 -> !ConnectionManager2.getInstance().hasConnection(b2.getConnectionId()))
                    .count();
            if (count > 0) {
                b1.append("\t" + count + " target " + TextUtils2.pluralize("connection", count) + "\n");
            }
            if (b1.length() > 0) {
                b.append("Unit #" + unit.getIndex() + "\n");
                b.append(b1);
                b.append("\n");
                missing = true;
            }
        }
        b.append("Functionality will be limited until working connections are provided.");
        if (missing) {
            asyncExecOnDisplay(() -> showError(getShell(), "Failed to find connections", b.toString()));
        }
    }

    /**
     * Lays out a header row (task panel, left toolbar, right toolbar) above a tab folder. The
     * overview tab is created first, so it sits at index 0.
     */
    private void initLayout(@Nullable ReschemaTask job) {
        setLayout(withoutSpacing().build());
        setLayoutData(createDefault().grab(true, true).build());
        var parent = new Composite(this, SWT.NONE);
        parent.setLayout(withoutSpacing().marginSize(8, 5).columns(3).build());
        parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // All three stay null for a new, unsaved job, and TaskOptionsBuilder gets them that way.
        var id = job != null ? job.getId() : null;
        var taskName = job != null ? job.getName() : null;
        var folderId = job != null ? job.getFolderId() : null;
        jobPanel = new TaskOptionsBuilder()
                .setTaskId(id)
                .setTaskName(taskName)
                .setParentId(folderId)
                .setTaskType(TaskType.RESCHEMA)
                .setProblemsSupplier(this::validateUnits)
                .setShell(getShell())
                .setTaskFactory((name, fromSaveButton) -> {
                    // Only a save from the button regenerates the job id before the model is
                    // copied into the new ReschemaTask.
                    if (fromSaveButton) reschemaJob.regenerateId();
                    return new ReschemaTask(name, reschemaJob.copy());
                })
                .setResultHandler(t -> {
                    TabItem2 ti = tabHolder.getTabItem();
                    if (ti != null && !ti.isDisposed()) ti.setText(((ReschemaTask) t).getName());
                    unsavedChanges = false;
                    OpenTabManager.getInstance().registerTab(this, ((ReschemaTask) t).getId());
                    saveOwnState();
                })
                .setRunHandler(() -> {
                    // The run path stops at the first failed step: the user's confirmation, then
                    // the feature check, then the optional debug info, and finally the reschema
                    // run on the live model.
                    if (!confirmReschema(getShell(), units.size(), JobMode.JOB_EXECUTION)) {
                        return;
                    }

                    if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) return;
                    if (DebugSettings.shouldShowTrialDialog()) ReschemaTask.showDebugInfo(getShell());
                    new ReschemaAction(AppWindow.getInstance().getOperationController(), ConnectionManager2.getInstance(), tabFolder::getShell).runReschema(reschemaJob, false);
                })
                .setConfirmSupplier(() -> unsavedChanges)
                .setTabHolder(tabHolder)
                .setCloseHandler(force -> close(force))
                .build();
        new TaskPanelBuilder().hideCancel().build(parent, SWT.NONE, jobPanel);

        var toolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        toolbar.setLayoutData(createDefault().grab(true, false).build());
        toolbar.setLayout(withPlatformSpacing().build());
        getToolBarSections(toolbar);
        var createNew = new ToolItem(toolbar, SWT.PUSH);
        createNew.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        createNew.setText("Add unit");
        createNew.addSelectionListener(new NewItemListener(this));
        editUnitItem = new ToolItem(toolbar, SWT.PUSH);
        editUnitItem.setText("Edit unit");
        editUnitItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        editUnitItem.addSelectionListener(new RefreshSelectionListener(this));
        editUnitItem.setEnabled(false);
        removeUnitItem = new ToolItem(toolbar, SWT.PUSH);
        removeUnitItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        removeUnitItem.setText("Remove unit");
        removeUnitItem.addSelectionListener(new ToggleSelectionListener(this));
        removeUnitItem.setEnabled(false);

        var rightToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        rightToolbar.setLayoutData(createDefault()
                .alignment(SWT.END, SWT.FILL)
                .build());
        rightToolbar.setLayout(GridLayoutBuilder.create().build());
        var content = new Composite(this, SWT.NONE);
        content.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        content.setLayout(withoutSpacing().margins(8, 8, 0, 8).build());
        tabFolder = createTabFolder(content);
        tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).span(2, 1).build());
        tabFolder.addSelectionListener(new TreeSelectionHandler(this));
        var overviewTab = tabFolder.addTab("Reschema overview", createOverviewTab(tabFolder), false);
        if (StringUtils.isEmpty(taskName)) {
            tabFolder.setSelection(0);
        } else {
            tabFolder.setSelection(overviewTab);
        }
    }

    /**
     * Returns the problems shown by the task panel. An empty unit list or any missing source
     * connection yields a single message at once. Units without targets each add "Unit #n does not
     * have a target". The first unit with a missing target connection returns only the target
     * message, and any messages collected so far are dropped.
     */
    private List validateUnits() {
        var result = new ArrayList();
        if (units.isEmpty()) return singletonList("You need to configure at least one reschema unit.");
        boolean invalidSource = units.stream().anyMatch(u -> ConnectionManager2.getInstance().findConnection(u.getUnit().getSource().getConnectionId()) == null);
        if (invalidSource)
            return singletonList("One or more source connections set for this Reschema operation is no longer saved in the Connection Manager.");
        for (TabBinding u : units) {
            if (u.getUnit().getTargets().isEmpty()) {
                result.add("Unit #" + u.getIndex() + " does not have a target");
            } else {
                boolean invalidTarget = u.getUnit().getTargets().stream().anyMatch(c -> ConnectionManager2.getInstance().findConnection(c.getConnectionId()) == null);
                if (invalidTarget)
                    return singletonList("One or more target connections set for this Reschema operation is no longer saved in the Connection Manager.");
            }
        }
        return result;
    }

    /**
     * Only the first change after a clean state appends "*" to the tab title, because later calls
     * see unsavedChanges already true. State is saved on every call, even while restoring.
     */
    final void markDirty() {
        if (!unsavedChanges && !restoring) {
            unsavedChanges = true;
            TabItem2 ti = tabHolder.getTabItem();
            if (ti != null && !ti.isDisposed()) {
                ti.setText(ti.getText() + "*");
            }
        }
        saveOwnState();
    }

    /**
     * Index 0 is the overview tab, because initLayout adds it before any unit tab.
     */
    final boolean isOverviewSelected() {
        int index = tabFolder.indexOf(tabFolder.getSelection());
        return index == 0;
    }

    private List collectSpecs() {
        var specs = new ArrayList();
        for (TabBinding unit : units) {
            specs.add(unit.getUnit());
        }
        return specs;
    }

    public void addSource(ScanSettings scanSettings, MigrationSource source) {
        addSources(scanSettings, singletonList(source));
    }

    /**
     * `restoring` is set around the loop so the refreshes inside addUnit do not mark the pane
     * dirty. Callers that want the change flagged, such as the drop handler, call markDirty
     * afterwards.
     */
    public void addSources(ScanSettings scanSettings, List sources) {
        restoring = true;
        for (MigrationSource source : (List<MigrationSource>) sources) {
            // Each new unit gets its own tab, and expand=true makes that tab rescan the unit's
            // source with the given settings.
            openUnitTab(addUnit(source, scanSettings), true);
        }
        restoring = false;
    }

    /**
     * The new row is numbered one past the current count, e.g. the fourth unit becomes "Unit #4".
     * The unit is added to both the row list and the Reschema model.
     */
    public TabBinding addUnit(MigrationSource source, ScanSettings scanSettings) {
        var unit = new MigrationUnit(source, scanSettings);
        var row = new TabBinding(units.size() + 1, unit);
        units.add(row);
        reschemaJob.addUnit(unit);
        refreshUnits();
        return row;
    }

    /**
     * Replaces the model with a copy of the task's Reschema and appends a row for each of its
     * units, numbered after any rows already present. Unsaved changes are cleared afterwards,
     * because the loaded job matches what is saved.
     */
    public void loadJob(ReschemaTask job) {
        restoring = true;
        reschemaJob = job.getReschema().copy();
        TabItem2 tabItem2 = tabHolder.getTabItem();
        if (tabItem2 != null && !tabItem2.isDisposed()) tabItem2.setText(job.getName());
        for (MigrationUnit unit : (List<MigrationUnit>) reschemaJob.getUnits()) {
            var u = new TabBinding(units.size() + 1, unit);
            units.add(u);
        }
        refreshUnits();
        jobPanel.setTaskName(job.getName());
        warnMissingConnections();
        unsavedChanges = false;
        restoring = false;
    }

    /**
     * Finds the overview tab by its title and fires a Selection event, so the folder's selection
     * listeners run as if the user had clicked it.
     */
    public void selectOverviewTab() {
        if (isWidgetDisposedOrNull(tabFolder)) {
            return;
        }
        for (CTabItem i : tabFolder.getItems()) {
            if ("Reschema overview".equals(i.getText())) {
                tabFolder.setSelection(i);
                tabFolder.notifyListeners(SWT.Selection, null);
            }
        }
    }

    /**
     * A binding gets a ReschemaPanel only if it has no tab yet. Otherwise the existing tab is just
     * selected. The panel reads the unit number through a supplier, so a later renumbering is
     * reflected.
     */
    private void openUnitTab(TabBinding unit, boolean expand) {
        if (unit.getTabItem() == null) {
            var reschemaTab = new ReschemaPanel(tabFolder,
                    unit::getIndex,
                    unit.getUnit(),
                    this::refreshUnits,
                    this::closeUnitTab);
            if (expand) {
                reschemaTab.rescan(unit.getUnit().getSource(), unit.getUnit().getScanSettings());
            }
            var tabItem = tabFolder.addTab(unitTabTitle(unit.getIndex()), reschemaTab, true);
            tabFolder.setSelection(tabItem);
            unit.setTabItem(tabItem);
            // Closing the tab clears the binding's tab item, so the unit can be reopened later.
            // State is not saved while the application window is still initialising.
            tabItem.addDisposeListener(e -> {
                unit.setTabItem(null);
                var application = AppWindow.getInstance();
                if (!application.isInitialising()) saveOwnState();
            });
            saveOwnState();
        }
        tabFolder.setSelection(tabFolder.indexOf(unit.getTabItem()));
        // A unit tab is now in front: edit is turned off and remove is turned on, because
        // deleteCurrentUnit acts on the selected tab.
        editUnitItem.setEnabled(false);
        removeUnitItem.setEnabled(true);
        refreshIfAlive();
    }

    private String unitTabTitle(int index) {
        return "Reschema unit #" + index;
    }

    private Composite createOverviewTab(CTabFolder folder) {
        var panel = new Composite(folder, SWT.NONE);
        panel.setLayout(withoutSpacing().build());
        panel.setLayoutData(createDefault().grab(true, true).build());
        var content = panel;
        buildOverviewHeader(content);
        return panel;
    }

    private void buildOverviewHeader(Composite composite) {
        Composite headerPanel = new Composite(composite, SWT.NONE);
        headerPanel.setLayout(GridLayoutBuilder.create().marginSize(8, 8).build());
        headerPanel.setLayoutData(createDefault().grab(true, false).build());
        final Label nameLabel = new Label(headerPanel, 1);
        nameLabel.setText("Reschema units");
        nameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        final Label instructionalLabel1 = new Label(headerPanel, 1);
        instructionalLabel1.setText("Add reschema units from the toolbar or drag and drop");

        Composite center = new Composite(composite, SWT.NONE);
        center.setLayoutData(createDefault().grab(true, true).build());
        center.setLayout(withoutSpacing().marginSize(0, 0).build());
        buildUnitTable(center);
    }

    /**
     * Builds the unit tree with four columns: number, source, targets and insertion mode. The
     * source, target and mode columns get editing support. TreeColumnLayout shares space by weight
     * 1:12:12:12, with minimum widths of 70, 300, 300 and 200 pixels.
     */
    private void buildUnitTable(Composite parent) {
        ReschemaComposite composite = new ReschemaComposite(this, parent, SWT.NONE);
        composite.setBackground(Theme.resolveColorFrom("primary-background", parent.getBackground()));
        composite.setForeground(Theme.resolveColorFrom("text", parent.getForeground()));
        composite.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        composite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

        Composite c = new Composite(composite, SWT.NONE);
        Tree t = (Tree) WidgetFactory2.treeFactory.createWidget(c);
        unitViewer = new TreeViewer(t);
        TreeViewerEditor.create(unitViewer, new ColumnEditorActivation(unitViewer), 40);
        TreeViewerColumn rowNo = new TreeViewerColumn(unitViewer, SWT.LEFT);
        rowNo.setLabelProvider(new IndexLabelProvider(this));
        TreeColumn col = rowNo.getColumn();
        col.setText("Unit #");
        col.setWidth(100);
        ColumnViewerToolTipSupport.enableFor(rowNo.getViewer());
        TreeViewerColumn source = new TreeViewerColumn(unitViewer, SWT.LEFT);
        source.setLabelProvider(new DelegatingStyledCellLabelProvider(new ItemLabelProvider(this)));
        col = source.getColumn();
        col.setText("Source");
        col.setWidth(250);
        ColumnViewerToolTipSupport.enableFor(source.getViewer());
        source.setEditingSupport(new RunOnSelectSupport(this, unitViewer));
        TreeViewerColumn targets = new TreeViewerColumn(unitViewer, SWT.LEFT);
        targets.setLabelProvider(new DelegatingStyledCellLabelProvider(new ConfigurationLabelProvider(this)));
        col = targets.getColumn();
        col.setText("Target");
        col.setWidth(250);
        targets.setEditingSupport(new RefreshViewerListener(this, unitViewer));
        TreeViewerColumn mode = new TreeViewerColumn(unitViewer, SWT.LEFT);
        mode.setLabelProvider(new DescriptionLabelProvider(this));
        mode.setEditingSupport(new EnumEditingSupport(this, unitViewer));
        col = mode.getColumn();
        col.setText("Insertion Mode");
        col.setWidth(250);
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(rowNo.getColumn(), new ColumnWeightData(1, 70));
        layout.setColumnData(source.getColumn(), new ColumnWeightData(12, 300));
        layout.setColumnData(targets.getColumn(), new ColumnWeightData(12, 300));
        layout.setColumnData(mode.getColumn(), new ColumnWeightData(12, 200));
        c.setLayout(layout);
        c.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
        // Edit and remove are enabled only while at least one row is selected.
        unitViewer.addSelectionChangedListener(s -> {
            IStructuredSelection sel = s.getStructuredSelection();
            this.editUnitItem.setEnabled(!sel.isEmpty());
            this.removeUnitItem.setEnabled(!sel.isEmpty());
        });
        unitViewer.setContentProvider(new ListContentProvider(this));
        ShortcutTable st = new ShortcutTable();
        st.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).setAction(this::deleteSelectedUnits);
        attachKeyListeners(unitViewer.getTree(), st);
        Menu menu = new Menu(unitViewer.getTree());
        unitViewer.getTree().setMenu(menu);
        menu.addMenuListener(new UnitContextMenuListener(this, menu));
        unitViewer.setInput(units);
        unitViewer.refresh();
        // Dropped text is handed to TextDropTarget, which passes the decoded tree nodes to the
        // callback below.
        DropTarget dropTarget = new DropTarget(composite, DND.DROP_COPY | DND.DROP_DEFAULT | DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        dropTarget.addDropListener(new TextDropTarget(this, composite, (Consumer<List>) nodes -> {
            if (!nodes.isEmpty()) {
                if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) return;
                // The first node's connection node decides the whole drop. If it has no
                // connection, nothing is added.
                if (((TreeNode) nodes.get(0)).findConnectionNode().getConnection() == null) return;
                var sources = new ArrayList();
                for (TreeNode n : (List<TreeNode>) nodes) {
                    // Only collection and view nodes become sources, and system collections are
                    // skipped. Every other node type is ignored.
                    if (n instanceof CollectionNode3 || n instanceof ViewNode) {
                        if (n instanceof CollectionNode3) {
                            CollectionNode3 cn = (CollectionNode3) n;
                            if (cn.isSystemNode()) {
                                continue;
                            }
                        }
                        sources.add(new CollectionSource(n.getConnection().getId(), ((DatabaseObjectNode) n).getDatabaseName(), n.getName()));
                    }
                }

                if (sources.isEmpty()) return;
                // All dropped sources share the scan settings chosen in one FieldWizard, and they
                // are added only if the wizard ends with OK.
                var wizard = new FieldWizard("Add new reschema unit", false, true, true, new ScanSettings());
                final DialogHelper d = new DialogHelper(getShell(), wizard);
                if (d.open() == Window.OK) {
                    addSources(wizard.getOptions(), sources);
                    markDirty();
                }
            }
        }, composite));
    }

    private List selectedUnits() {
        IStructuredSelection selection = unitViewer.getStructuredSelection();
        var units = new ArrayList();
        for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
            TabBinding unit = (TabBinding) iter.next();
            units.add(unit);
        }
        return units;
    }

    final void openSelectedUnits() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) return;
        for (Object s : selectedUnits()) {
            TabBinding unit = (TabBinding) s;
            openUnitTab(unit, false);
        }
    }

    /**
     * Removes each unit from the rows, its tab and the model, then renumbers the rest from 1 and
     * retitles their open tabs. Example: deleting unit 2 of three makes the old unit 3 become
     * "Reschema unit #2".
     */
    private void deleteUnits(List units) {
        for (Object o : units) {
            TabBinding unit = (TabBinding) o;
            this.units.remove(unit);
            if (unit.getTabItem() != null) unit.getTabItem().dispose();
            reschemaJob.removeUnit(unit.getUnit());
        }
        for (int i = 0; i < this.units.size(); i++) {
            var t = this.units.get(i);
            t.setIndex(i + 1);
            if (t.getTabItem() != null) t.getTabItem().setText(unitTabTitle(t.getIndex()));
        }
        refreshUnits();
        markDirty();
    }

    private void confirmDeleteUnits(List units) {
        if (!confirmOkCancel(getShell(), "Delete reschema units", "This action will permanently delete the selected reschema units.\n\nAre you sure you want to proceed?")) {
            return;
        }

        deleteUnits(units);
    }

    /**
     * Looks for the unit whose open tab is the folder's selected tab. If none matches, for example
     * when the overview is selected, nothing is deleted.
     */
    final void deleteCurrentUnit() {
        TabBinding unit = null;
        for (TabBinding i : units) {
            CTabItem item = i.getTabItem();
            if (item != null && item.equals(tabFolder.getSelection())) {
                unit = i;
                break;
            }
        }
        if (unit != null) {
            confirmDeleteUnits(singletonList(unit));
        }
    }

    final void deleteSelectedUnits() {
        confirmDeleteUnits(selectedUnits());
    }

    /**
     * Every refresh also goes through markDirty, so model changes save state and, unless
     * restoring, mark the tab unsaved.
     */
    private void refreshUnits() {
        unitViewer.refresh();
        markDirty();
    }

    @Override
    public void execute() {
        markDirty();
    }

    @Override
    public void validate(StartupSettings startupSettings) {
        if (unsavedChanges) UnsavedChangesPrompt.promptUnsaved(this, startupSettings, jobPanel);
    }

    @Override
    public boolean close(boolean forceClose) {
        // The pane closes only when forced or when isValid2 returns true. Closing disposes the
        // whole tab through the tab holder.
        boolean close = forceClose || isValid2();
        if (close) {
            tabHolder.dispose();
            return true;
        }
        return false;
    }

    private void closeUnitTab(ReschemaPanel p) {
        if (!p.isDisposed()) {
            // The host activates this pane before the unit tab is closed, so the close acts on the
            // visible editor.
            ExecutionContext.getHost(getShell()).activateItem(this);
            tabFolder.closeTab(p);
        }
    }

    @Override
    public TaskEditorController getModel() {
        return jobPanel;
    }

    /**
     * Nothing happens until initialisation is done or while the overview is selected. Otherwise
     * the selected unit panel is asked to refresh its selection.
     */
    public void commitCurrentEdit() {
        if (!isInitialized() || isOverviewSelected()) return;
        if (tabFolder.getSelection().getControl() instanceof ReschemaPanel) {
            ReschemaPanel analyzeTable = (ReschemaPanel) tabFolder.getSelection().getControl();
            analyzeTable.refreshSelection();
        }
    }

    /**
     * Each unit is saved with its map, its number, whether its tab is open and whether that tab is
     * the selected one, matching what restoreUnits reads.
     */
    private void writeUnits(ReschemaTabState reschemaPaneState) {
        var maps = new ArrayList<>();
        for (var binding : units) {
            var unit = binding.getUnit();
            UnitState state = new UnitState(unit.toMap(), binding.getIndex(), binding.getTabItem() != null,
                    tabFolder.getSelection().equals(binding.getTabItem()));
            maps.add(state.toMap());
        }
        reschemaPaneState.put2("units", maps);
    }

    public ReschemaTabState captureState() {
        var state = new ReschemaTabState();
        restoreControls(state);

        // A null task name is stored as "". A task id is stored only when one exists, which leaves
        // new, unsaved jobs without a "taskId" key.
        var name = jobPanel.getTaskName();
        state.put2("taskName", name == null ? "" : name);
        var taskId = jobPanel.getTaskId();
        if (taskId != null) state.put2("taskId", taskId);
        state.put2("reschemaJobId", reschemaJob.getId());
        writeUnits(state);
        state.put2("unsavedChanges", unsavedChanges);
        return state;
    }

    /**
     * Rows keep their saved numbers, and saved open tabs are reopened without a rescan. The saved
     * selected tab is selected again if it reopened. Otherwise the folder falls back to index 0,
     * the overview.
     */
    private void restoreUnits(ReschemaTabState state) {
        List<Map> list = (List<Map>) state.get("units");
        TabBinding selected = null;
        for (Map unitState : list) {
            UnitState u = UnitState.fromMap(unitState);
            MigrationUnit unit = MigrationUnit.fromMap(u.unitMap);
            TabBinding row = new TabBinding(u.unitNumber, unit);
            units.add(row);
            if (u.unitOpen) {
                openUnitTab(row, false);
            }
            if (u.tabSelected) {
                selected = row;
            }
            refreshUnits();
        }
        if (selected != null && selected.getTabItem() != null) {
            tabFolder.setSelection(selected.getTabItem());
        } else {
            tabFolder.setSelection(0);
        }
    }

    public AppState getState() {
        return captureState();
    }
}
