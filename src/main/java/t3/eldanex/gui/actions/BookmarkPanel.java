/*
 * Shows saved queries and their folders in a sortable, filterable tree with a collapsible preview
 * pane. It also runs the create, rename, edit, duplicate and delete actions on them. The
 * constructor wires the pieces in a fixed order: content provider, optional team-folder combo,
 * selection listeners, columns, preview headers and context menu, then the saved sort and filter,
 * and finally selects the root. Selection changes go through updatePreview to the preview panel
 * and selectionHandler, and are also reported to changeHandler as a fresh TreeSelectionState.
 * Dialog actions load item details asynchronously, show the dialog on the UI thread, then refresh
 * the matching tree item and any open editor tabs.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import eldanex.mongodb.app.AppLauncher;
import app.model.Resource2;
import app.model.ResourceType;
import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import app.connections.tree.ConnectionTreeProvider;
import app.connections.tree.ContainerNode;
import app.connections.tree.ExplorerPanel;
import app.connections.tree.FolderNode;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.NamedItem;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutTable;
import t3.utils.editor.LogLanguage;
import app.utils.gui.FilterPanel;
import app.utils.gui.ViewActions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import app.utils.settings.AppProperties;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.time.TimeUtils;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkState;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.history.TabType;
import t3.utils.querydialog.EditQueryDialog;
import t3.utils.querydialog.RenameQueryDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Panel for managing query bookmarks.
 */
public class BookmarkPanel extends ExplorerPanel implements ViewActions {
    /**
     * Receives one weight per column as the columns are created: name 40, status 15, last modified
     * 30, modified by 30. Status and modified-by columns exist only with team sharing in a
     * BookmarkTab.
     */
    private TreeColumnLayout columnLayout;

    /**
     * Either a TabType or a BookmarkTab; several checks below branch on which one it is, for
     * example getTabType and the shortcut enable rules.
     */
    final Object context;
    private Composite treeComposite;
    private Composite sashHost;
    private Composite previewComposite;
    private final FilterPanel filterPanel;
    BookmarkTreeContentProvider treeProvider;
    private QueryPreviewPanel previewPanel;
    private ResizableSashForm sashForm;
    private final Consumer selectionHandler;
    /**
     * Set once find text is present and the tree has been expanded for it, so applyExpandState
     * restores the normal expansion only once after the text is cleared.
     */
    private boolean expandedForSearch = false;
    /**
     * Exists only while team sharing is enabled. Its first entry is always "Show all folders",
     * followed by the names of the provider's root nodes.
     */
    Combo teamCombo;
    /**
     * Receives a new TreeSelectionState after selection changes, node selection and duplication,
     * so outside controls can update their enabled state.
     */
    public Consumer changeHandler;
    final Consumer extraHandler;
    boolean refreshSuppressed = false;
    private Label teamLabel;
    final Consumer queryHandler;
    final NamedItem queryType;
    /**
     * Shared by every sortable column; a column header click swaps in that column's comparison
     * function, and applySort reads the direction back from it.
     */
    final ColumnSortComparator sortComparator = new ColumnSortComparator();
    /**
     * Kept in a field so the same instance can be both added to and removed from the provider's
     * refresh callbacks.
     */
    Runnable refreshCallback;

    public BookmarkPanel(Object context,
                         Composite parent,
                         Composite controlParent,
                         Consumer<TreeNode> selectionHandler,
                         Consumer<TreeSelectionState> changeHandler,
                         Consumer queryHandler,
                         Consumer extraHandler) {
        // Creates the tree for bookmark resources; treeProvider is expected to be assigned by
        // createContentProvider before the code below runs, since it is used immediately.
        super(AppWindow.getInstance(), parent, WidgetFactory2.treeFactory, ResourceType.BOOKMARK);

        this.context = context;
        this.queryType = TabType.getQueryType(context);
        this.selectionHandler = selectionHandler;
        this.changeHandler = changeHandler;
        this.queryHandler = queryHandler;
        this.extraHandler = extraHandler;

        this.filterPanel = new FilterPanel(controlParent, SWT.NONE, this, false, false, false, true);
        // The filter panel gets an extra 15-pixel margin only when team sharing is on, which sets
        // it apart from the team label and combo placed beside it.
        this.filterPanel.setMargins(0, FeatureFlags.TEAM_SHARING.isEnabled() ? 15 : 0, 0, 0);

        // Any context other than a TabType or a BookmarkTab leaves type as null.
        TabType type = null;
        if (context instanceof TabType) {
            type = (TabType)context;
        }
        else if (context instanceof BookmarkTab) {
            type = TabType.BOOKMARK_MANAGER;
        }
        treeProvider.setTabs(true, type);

        initTeamControls(type, controlParent);

        // Must be set before setupTeamCombo runs at the call below, because initTeamFolders
        // registers this field with the provider; registering it earlier would register null.
        this.refreshCallback = this::refreshTeamFolders;

        viewer.addSelectionChangedListener((event) -> {
            onSelectionChanged(event);
            // Each selection change first refreshes the preview and then tells changeHandler about
            // the new selection.
            changeHandler.accept(new TreeSelectionState(this, true));
        });
        tree.addSelectionListener(new BookmarkSelectionListener(this, context, queryHandler));
        setupTeamCombo();

        setupColumns();
        // The collapse header goes into sashHost, below the sash, while the expand header and the
        // preview panel become the second child of the sash form.
        createCollapseHeader(sashHost);
        createExpandHeader(sashForm);

        // Starts with the sash showing both the tree and the preview, and with the standalone
        // header hidden.
        collapsePreview();

        // setWeights needs one weight per sash child: 100 when only the tree composite is present,
        // otherwise 60 for the tree and 40 for the preview.
        if (sashForm.getChildren().length == 1) {
            sashForm.setWeights(new int[]{100});
        } else {
            sashForm.setWeights(new int[]{60, 40});
        }

        setupContextMenu(tree);

        this.filterPanel.toggle(true,false);
        this.changeHandler.accept(new TreeSelectionState(this, true));

        this.treeProvider.setTextFilter(this.filterPanel);
        this.treeProvider.setContext(context);

        // The comparator is installed before reapplyFilter so the first filtered view is already
        // in the saved sort order restored by addSortColumn.
        this.viewer.setComparator(this.sortComparator);
        reapplyFilter();

        selectRoot();
    }

    /**
     * When team sharing is on, this adds the "Show … from:" label (bookmark manager only, and only
     * if not already present) and a new combo in its own composite. When team sharing is off it
     * only shrinks the filter panel's span.
     */
    private void initTeamControls(TabType type, Composite panel) {
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            if (type.equals(TabType.BOOKMARK_MANAGER) && SwtUtils.isWidgetDisposedOrNull(teamLabel)) {
                this.teamLabel = new Label(panel, SWT.NONE);
                this.teamLabel.setText(String.format("Show %s from: ", queryType.getPluralName()));
                this.teamLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(false, false).build());
            }

            Composite teamComposite = new Composite(panel, SWT.NONE);
            teamComposite.setLayoutData(LayoutDataBuilder.fillDefaults().build());
            teamComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(1, 0, 0, 0).build());
            teamCombo = (Combo) WidgetFactory2.comboFactory.createWidget(teamComposite);
            teamCombo.setLayout(GridLayoutBuilder.create().build());
            teamCombo.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).build());
        }
        else {
            this.setFilterSpan(false);
        }
    }

    /**
     * true gives the filter panel a single grid column so the team label and combo fit beside it;
     * false makes it span three columns.
     */
    private void setFilterSpan(boolean span) {
        Object data = filterPanel.getLayoutData();
        if (data instanceof GridData) {
            GridData gridData = (GridData)data;
            gridData.horizontalSpan = span ? 1 : 3;
        }
    }

    private void setupTeamCombo() {
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            initTeamFolders();
            teamCombo.addSelectionListener(new FolderFilterSelectionListener(this));
        }
    }

    /**
     * Returns at once when enabling and both team widgets are still alive, so repeated calls add
     * no second label or combo. Disabling disposes whichever widgets exist and widens the filter
     * again.
     */
    public void setTeamSharingEnabled(boolean enabled) {
        if (enabled && !SwtUtils.isWidgetDisposedOrNull(teamLabel) && !SwtUtils.isWidgetDisposedOrNull(teamCombo)) {
            return;
        }
        if (enabled) {
            setFilterSpan(true);
            initTeamControls(TabType.BOOKMARK_MANAGER, filterPanel.getParent());
            setupTeamCombo();
        }
        else {
            if (!SwtUtils.isWidgetDisposedOrNull(teamLabel)) {
                teamLabel.dispose();
            }
            if (!SwtUtils.isWidgetDisposedOrNull(teamCombo)) {
                teamCombo.dispose();
            }
            setFilterSpan(false);
        }
    }

    /**
     * Hooks the header click and, if this column's name matches the saved sort column, restores
     * the saved direction and applies it, so the last user sort survives a restart.
     */
    private void addSortColumn(TreeColumn treeColumn, BiFunction<RepositoryNode, RepositoryNode, Integer> sortFunction) {
        treeColumn.addSelectionListener(new SortColumnListener(this, sortFunction, treeColumn));
        AppProperties properties = AppProperties.getInstance();
        String fromName = ItemColumn.getFromName(treeColumn.getText());
        if (properties.getQueryManagerSortColumn().equals(fromName)) {
            this.sortComparator.setSortFunction(sortFunction, properties.getQueryManagerSortDirection());
            applySort(treeColumn);
        }
    }

    /**
     * Reads the direction already set on sortComparator, shows it on the header, refreshes, and
     * saves both column and direction to the properties. The filter view is then reapplied on the
     * re-sorted tree.
     */
    void applySort(TreeColumn treeColumn) {
        int sortDirection = this.sortComparator.getSortDirection();
        this.tree.setSortColumn(treeColumn);
        this.tree.setSortDirection(sortDirection);
        this.viewer.refresh();
        AppProperties properties = AppProperties.getInstance();
        properties.setQueryManagerSortDirection(sortDirection);
        String fromName = ItemColumn.getFromName(treeColumn.getText());
        properties.setQueryManagerSortColumn(fromName);
        properties.saveProperties();
        reapplyFilter();
    }

    @Override
    protected TreeViewer createViewer(Tree tree) {
        return new FilteredTreeViewer(this, tree);
    }

    @Override
    protected Composite createPanel(Composite parent) {
        sashHost = new Composite(parent, SWT.NONE);

        sashHost.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        sashHost.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(10, 8).build());
        sashForm = new ResizableSashForm(sashHost, SWT.VERTICAL);
        sashForm.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        sashForm.setSashWidth(SwtUtils.scaleY(8));

        treeComposite = new Composite(sashForm, SWT.NONE);
        treeComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        columnLayout = new TreeColumnLayout();
        treeComposite.setLayout(columnLayout);

        return treeComposite;
    }


    @Override
    protected ConnectionTreeProvider createContentProvider(ResourceType resourceType) {

        // Kept in treeProvider as well as returned, so this class can call the bookmark-specific
        // methods without casting.
        treeProvider =  new RefreshingTreeUpdater(this,
            viewer, false, false);
        return treeProvider;
    }

    @Override
    protected void setupDoubleClick() {
        // Double-clicking a node with children toggles it. Collapse closes every level below it,
        // while expand opens one level only, and the provider is told which way the node changed.
        viewer.addDoubleClickListener(event -> {
            final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection == null || selection.isEmpty()) {
                return;
            }
            final Object element = selection.getFirstElement();

            // Redraw is switched off so the collapse or expand and the provider update appear as a
            // single repaint.
            runWithoutRedraw(() -> {
                if (((ITreeContentProvider) viewer.getContentProvider()).hasChildren(element)) {
                    if (viewer.getExpandedState(element)) {
                        viewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
                        treeProvider.notifyUpdated((TreeNode) element);
                    } else {
                        viewer.expandToLevel(element, 1);
                        treeProvider.notifyExpanded((TreeNode) element);
                    }
                }
            });
        });
    }

    public FilterPanel getFilterPanel() {
        return this.filterPanel;
    }

    public BookmarkTreeContentProvider getTreeProvider() {
        return this.treeProvider;
    }

    /**
     * The finally block turns redraw back on even when the operation throws, so the tree never
     * stays frozen.
     */
    private void runWithoutRedraw(Runnable operation) {
        tree.setRedraw(false);
        try {
            operation.run();
        } finally {
            tree.setRedraw(true);
        }
    }

    public void refreshFolder(FolderNode folder) {
        treeProvider.refreshBookmarkNode(folder);
    }

    /**
     * Checks the five registries in a fixed order (primary, secondary, fallback, quaternary,
     * tertiary) and stops at the first one that knows the id.
     */
    public static boolean containsInAnyRegistry(UUID id) {
        boolean contains = ResourceRegistry.primary.contains(id);

        if (!contains) {
            contains = ResourceRegistry.secondary.contains(id);
        }

        if (!contains) {
            contains = ResourceRegistry.fallback.contains(id);
        }

        if (!contains) {
            contains = ResourceRegistry.quaternary.contains(id);
        }

        if (!contains) {
            contains = ResourceRegistry.tertiary.contains(id);
        }
        return contains;
    }

    private void initTeamFolders() {
        if (this.treeProvider != null) {
            // Without a provider, the combo only gets the "Show all folders" entry added below.
            this.teamCombo.setItems(((List<TreeNode>) this.treeProvider.getRootNodes()).stream().map(TreeNode::getName).toArray(String[]::new));
        }
        this.teamCombo.add("Show all folders", 0);
        this.teamCombo.select(0);

        // Clears any filter left from a previous combo choice, so "Show all folders", selected
        // just above, matches what the tree shows.
        this.viewer.resetFilters();

        getTreeProvider().addRefreshCallback(this.refreshCallback);
        // Removes the callback when the tree is disposed so the provider does not keep calling
        // into a dead panel.
        getTree().addDisposeListener(disposeEvent -> detachRefresh());
    }

    public void detachRefresh() {
        if (getTreeProvider() != null) {
            getTreeProvider().removeRefreshCallback(this.refreshCallback);
        }
    }

    private void refreshTeamFolders() {
        if (!FeatureFlags.TEAM_SHARING.isEnabled()) {
            return;
        }

        // Runs later on the UI thread and only while the combo is alive, since the provider can
        // call refresh callbacks from other threads.
        SwtUtils.asyncExecIfAlive(teamCombo, () -> {
            int selectionIndex = teamCombo.getSelectionIndex();
            // The selection is remembered by text, not index, because the rebuilt list can shift
            // positions. For example, if "Team A" was at index 2 and disappears, indexOf returns
            // -1 and the combo falls back to index 0.
            String items = teamCombo.getItem(selectionIndex);

            teamCombo.setItems(((List<TreeNode>) this.treeProvider.getRootNodes()).stream().map(TreeNode::getName).toArray(String[]::new));
            teamCombo.add("Show all folders", 0);

            int index = teamCombo.indexOf(items);
            if (index < 0 || index >= teamCombo.getItemCount()) {
                index = 0;
            }
            teamCombo.select(index);
            // Firing Selection by hand makes the combo's selection listener reapply the folder
            // filter for the restored choice.
            teamCombo.notifyListeners(SWT.Selection, new Event());
        });
    }

    public boolean isAncestor(TreeNode old, TreeNode target) {
        return isAncestorRecursive(old, target);
    }

    /**
     * Walks up target's parent chain and returns true as soon as a parent equals old. A node is
     * never its own ancestor, and a null argument or a root target yields false.
     */
    public boolean isAncestorRecursive(TreeNode old, TreeNode target) {
        if (old == null || target == null || target.getParentNode() == null) {
            return false;
        }
        if (Objects.equals(old, target.getParentNode())) {
            return true;
        }
        return isAncestorRecursive(old, target.getParentNode());
    }

    /**
     * Selectable nodes open the rename dialog and all other nodes open the edit dialog; both
     * return a future of the resulting BookmarkState.
     */
    public CompletableFuture openItemDialog(RepositoryNode item) {
        if (item.isSelectable()) {
            return renameItem(item);
        }
        return editItem(item);
    }

    final CompletableFuture renameItem(RepositoryNode item) {
        // Without the saved-queries feature the future completes at once with BOOKMARK_NOT_SAVED
        // and no dialog is shown.
        if (!AppInfo.checkFeature(tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_NOT_SAVED);
        }
        // Details are loaded asynchronously, and the modal dialog is then shown synchronously on
        // the UI thread. The AtomicReference carries its result out of the UI runnable; if that
        // runnable does not run, the future completes with null.
        return item.loadDetails().thenApply(historyItem -> {
            final AtomicReference<BookmarkState> result = new AtomicReference<>();

            SwtUtils.syncExecIfAlive(tree, () -> {
                RenameQueryDialog dialog = new RenameQueryDialog(tree.getShell(), historyItem);
                result.set(dialog.showAndGetResult());

                // After the dialog closes, the tree item and any open editor tabs showing this
                // item are refreshed, whatever result the dialog returned.
                refreshSelectionForId(historyItem.getId());
                refreshOpenTabs(historyItem);
            });

            return result.get();
        });
    }

    private CompletableFuture editItem(RepositoryNode queryItem) {
        if (!AppInfo.checkFeature(tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_NOT_SAVED);
        }

        ShareItem shareItem = queryItem.getResource();
        if (shareItem == null) {
            return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_NOT_SAVED);
        }

        // SQL bookmarks additionally need the SQL query feature; without it the edit is refused
        // like any other unsaved case.
        if (SqlBookmark.defaultType().equals(shareItem.getMetadata().getSpecificType()) && !AppInfo.checkFeature(tree.getShell(), AppFeature.SQL_QUERY)) {
            return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_NOT_SAVED);
        }

        return queryItem.loadDetails().thenApply(historyItem -> {
            final AtomicReference<BookmarkState> result = new AtomicReference<>();
            SwtUtils.syncExecIfAlive(tree, () -> {
                EditQueryDialog dialog = new EditQueryDialog(tree.getShell(), historyItem);
                result.set(dialog.showAndGetResult());

                refreshSelectionForId(historyItem.getId());
                refreshOpenTabs(historyItem);
            });
            return result.get();
        });
    }

    /**
     * Compares the passed item with the registry's current copy under the same id. When they are
     * equal, nothing has changed and the open tabs are left alone.
     */
    public void refreshOpenTabs(HistoryItem item) {
        if (item == null) {
            return;
        }
        HistoryItem resource = item.getResourceKind().find(item.getId());
        if (item.equals(resource)) {
            return;
        }

        AppWindow.getInstance().streamOpenTabs()
                .filter(kh -> {
                    // Only QueryEditorHost tabs whose controller holds an item with the same id
                    // are updated; every other tab is skipped.
                    if (kh instanceof QueryEditorHost) {
                        QueryEditorHost host = (QueryEditorHost) kh;
                        return host.getController() != null && host.getController().getItem() != null && host.getController().getItem().getId().equals(item.getId());
                    }
                    return false;
                })
                .map(kh -> (QueryEditorHost) kh)
                .forEach(host -> {
                    // A null lookup means the item is no longer stored, so the tab's controller
                    // lets go of it.
                    if (resource == null) {
                        host.getController().clearItem();
                    }
                    else {
                        // The tab is given the new copy only when its text or name differs. Only a
                        // text change marks the tab dirty, so a pure rename leaves it clean.
                        if (!resource.sameTextAs(item) || !resource.getName().equals(item.getName())) {
                            host.getController().assignItem(resource);
                            if (!resource.sameTextAs(item)) {
                                host.getController().markDirty();
                            }
                        }
                        host.getEditorHost().showItem(resource);
                        host.getEditorHost().refresh();
                    }
                });
    }

    public boolean hasTreeProvider() {
        return this.treeProvider != null;
    }

    /**
     * If the id is still in a registry, only that item is refreshed; otherwise the item is taken
     * to be gone and selection moves to the root.
     */
    public void refreshSelectionForId(UUID id) {
        if (!hasTreeProvider()) {
            return;
        }
        if (containsInAnyRegistry(id)) {
            treeProvider.refreshItems(Collections.singletonList(id.toString()));
        }
        else {
            selectRoot();
        }
    }

    public void selectRoot() {
        selectNode((TreeNode) treeProvider.getRoot());
    }

    /**
     * A null node changes no selection, but changeHandler is still notified so listeners recheck
     * the current state.
     */
    public void selectNode(TreeNode node) {
        if (node != null) {
            this.viewer.setSelection(new StructuredSelection(node));
            updatePreview();
            if (this.context instanceof BookmarkTab) {
                ((BookmarkTab)context).layout(true, true);
            }
        }
        this.changeHandler.accept(new TreeSelectionState(this, true));
    }

    public boolean createIn(TreeNode node) {
        if (node instanceof FolderNode) {
            return createInFolder((FolderNode) node);
        }
        else if (node instanceof RepositoryNode) {
            return createInRepository((RepositoryNode) node);
        }
        return false;
    }

    /**
     * Only the local root folder and shared folders have a resource to add into; any other folder
     * type returns false without opening a dialog.
     */
    public boolean createInFolder(FolderNode folder) {
        if (!AppInfo.checkFeature(tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        ShareableResource resource = null;
        if (folder instanceof LocalResourcesFolder) {
            resource = ResourceRegistry.getLocalRoot().getRootResource();
        }
        else if (folder instanceof SharedFolderNode) {
            resource = ResourceRegistry.findOrCreateFor(((SharedFolderNode)folder).getSharedItem()).getRootResource();
        }

        if (resource != null) {
            AddNewQueryDialog dialog = new AddNewQueryDialog(tree.getShell(), resource);
            // A cancelled dialog gives a null item, which refreshes with an empty id list and
            // makes the method return false.
            HistoryItem item = dialog.open() == Dialog.OK? dialog.getResultQuery() : null;
            if (hasTreeProvider()) {
                treeProvider.refreshItems(item == null? new ArrayList<>() : Collections.singletonList(item.getId().toString()));
            }
            return item != null;
        }
        else {
            return false;
        }
    }

    public boolean createInRepository(RepositoryNode node) {
        if (!AppInfo.checkFeature(tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }
        HistoryItem item = null;
        ShareItem resource = node.getResource();
        // Nodes whose resource is not a ShareableResource get no dialog but still cause a refresh
        // with an empty id list.
        if (resource instanceof ShareableResource) {
            ShareableResource shareableResource = (ShareableResource) resource;

            AddNewQueryDialog dialog = new AddNewQueryDialog(tree.getShell(), shareableResource);
            if (dialog.open() == Dialog.OK) {
                item = dialog.getResultQuery();
            }
        }
        if (hasTreeProvider()) {
            treeProvider.refreshItems(item == null? new ArrayList<>() : Collections.singletonList(item.getId().toString()));
        }
        return item != null;
    }

    /**
     * Adds "the " only for a single item, so the prompt reads "delete the selected …" for one item
     * and "delete selected …" for several.
     */
    boolean confirmDelete(int size) {
        String countPrefix = size == 1 ? "the " : "";
        return MessageDialogs.confirmOkCancel(
            tree.getShell(),
            "Confirmation",
            "Are you sure you would like to delete " +
                countPrefix + "selected " + TextUtils2.pluralize("item", size) + "?");
    }

    public void duplicateSelected() {
        if (tree.isDisposed()) {
            return;
        }
        if (!AppInfo.checkFeature(tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        // Only RepositoryNode rows are duplicated; folders and other selected rows are ignored.
        List<RepositoryNode> selected = Arrays.stream(tree.getSelection())
            .map(Widget::getData)
            .filter(RepositoryNode.class::isInstance)
            .map(RepositoryNode.class::cast)
            .toList();

        // Synchronized because each thenAccept may add to the set from whatever thread completed
        // its load.
        Set<HistoryItem> toCopy = Collections.synchronizedSet(new HashSet<>());
        // Loads all details in parallel and blocks on join inside AppLauncher.runWithUiPumping
        // until every load has finished, so toCopy is complete before copying.
        AppLauncher.runWithUiPumping(() -> CompletableFuture.allOf(
            selected.stream()
                .map(it -> it.loadDetails().thenAccept(toCopy::add))
                .toArray(CompletableFuture[]::new)
        ).join());

        if (hasTreeProvider()) {
            treeProvider.clearTrackedItems();
            // The originals that have a resource are tracked by key before the copies are
            // refreshed into the tree.
            treeProvider.trackItems(selected.stream()
                .filter(s -> s.getResource() != null)
                .map(ContainerNode::getKey).toList());
        }
        // ResourceRegistry.copyAll makes the copies, and their ids become the list of items the
        // provider refreshes.
        treeProvider.refreshItems(ResourceRegistry.copyAll(toCopy).stream().map(Resource2::getId).map(UUID::toString).toList());
        changeHandler.accept(new TreeSelectionState(this, true));
    }

    public boolean deleteSelected() {
        List<RepositoryNode> items = selectedBookmarks();

        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return false;
        }

        if (!confirmDelete(items.size())) {
            return false;
        }

        // Only selected nodes whose resource is a ShareableResource can be deleted; others are
        // dropped silently after the confirmation.
        List<ShareableResource> resources = items.stream()
            .map(RepositoryNode::getResource)
            .filter(ShareableResource.class::isInstance)
            .map(ShareableResource.class::cast)
            .toList();

        // Deletion runs on a background thread, so true is returned as soon as it is scheduled,
        // before the resources are removed.
        CompletableFuture.runAsync(() -> {
            List<Object> ids = new ArrayList<>();
            List<ShareableResource> toDelete = new ArrayList<>();
            // The skip only works when a parent appears in the list before its child. Its id is
            // added in both branches so that deeper descendants are caught too.
            for (ShareableResource resource : resources) {
                // A resource whose parent is already being deleted goes with its parent
                if (ids.contains(resource.getMetadata().getParentId())) {
                    ids.add(resource.getMetadata().getResourceId());
                }
                else {
                    ids.add(resource.getMetadata().getResourceId());
                    toDelete.add(resource);
                }
            }
            ResourceRegistry.deleteAll(toDelete);
        });
        return true;
    }

    /**
     * Builds the standalone header below the sash, shown only while the preview is expanded. Its
     * label, composite and button each get a different listener for returning to the split view.
     */
    protected void createCollapseHeader(Composite parent) {
        this.previewComposite = new Composite(parent, SWT.BORDER);
        this.previewComposite.setLayout(GridLayoutBuilder.create()
            .columns(2)
            .build());

        this.previewComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 16777216).build());

        this.previewComposite.addMouseListener(new OpenDoubleClickListener(this));

        Label header = new Label(previewComposite, SWT.NONE);
        header.setText(String.format("%s preview", this.queryType.getTitle()));
        header.setLayoutData(LayoutDataBuilder.create().alignment(16384, 16777216).grab(true, false).build());
        header.addMouseListener(new DoubleClickListener(this));

        ToolBar toolberPreview = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(previewComposite);
        ToolItem buttonPreviewExpand = new ToolItem(toolberPreview, SWT.PUSH);
        buttonPreviewExpand.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
        buttonPreviewExpand.addSelectionListener(new SelectionForwarder((this)));
    }

    /**
     * Clears the maximized control so the sash shows both the tree and the preview pane, and hides
     * the standalone header.
     */
    protected void collapsePreview() {
        sashForm.setMaximizedControl(null);

        GridData layoutData = (GridData) previewComposite.getLayoutData();
        layoutData.heightHint = 0;
        // exclude removes the header from the grid layout entirely, and a zero height hint keeps
        // it from taking space; the relayout of sashHost applies both.
        layoutData.exclude = true;
        previewComposite.setVisible(false);

        sashHost.layout(true, true);
    }

    /**
     * Builds the preview pane inside the sash: a bordered header bar with title and expand button,
     * then the QueryPreviewPanel beneath it.
     */
    protected void createExpandHeader(Composite parent) {
        final Composite previewHeader = new Composite(parent, SWT.BORDER);
        previewHeader.setLayout(GridLayoutBuilder.create().marginSize(0,0)
            .spacing(0,0)
            .build());

        previewHeader.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 16777216).build());

        Composite headerBar = new Composite(previewHeader, SWT.NONE);
        headerBar.setLayout(GridLayoutBuilder.create()
            .columns(2)
            .build());

        headerBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 16777216).build());

        headerBar.addMouseListener(new DoubleClickOpenListener(this));

        headerBar.addPaintListener((e) -> {
            // Uses the theme's "smooth-border" colour when available, otherwise system gray, for
            // the single border line drawn on the header bar.
            Color border = Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            SwtUtils.drawBorder(e.gc, headerBar, border, false, true, false, false);
        });

        Label header = new Label(headerBar, SWT.NONE);
        header.setText(String.format("%s preview", this.queryType.getTitle()));
        header.setLayoutData(LayoutDataBuilder.create().alignment(16384, 16777216).grab(true, false).build());
        header.addMouseListener(new EditDoubleClickListener(this));

        ToolBar toolberPreview = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(headerBar);
        ToolItem buttonPreviewExpand = new ToolItem(toolberPreview, SWT.PUSH);
        buttonPreviewExpand.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
        buttonPreviewExpand.addSelectionListener(new EditSelectionListener(this));

        createPreviewPanel(previewHeader);
    }

    /**
     * Maximizes the tree composite, which hides the sash's preview pane, and shows the standalone
     * header below the sash so the preview can be brought back.
     */
    protected void expandPreview() {
        sashForm.setMaximizedControl(treeComposite);

        GridData layoutData = (GridData) previewComposite.getLayoutData();
        layoutData.heightHint = SWT.DEFAULT;
        layoutData.exclude = false;
        previewComposite.setVisible(true);

        sashHost.layout(true, true);
    }

    private void createPreviewPanel(Composite parent) {
        this.previewPanel = new QueryPreviewPanel(parent, context);
    }

    private void setupColumns() {
        TreeViewerColumn titleColumn = createNameColumn();

        TreeViewerColumn statusColumn = null;
        if (FeatureFlags.TEAM_SHARING.isEnabled() && context instanceof BookmarkTab) {
            statusColumn = createStatusColumn();
        }
        createLastModifiedColumn();
        if (FeatureFlags.TEAM_SHARING.isEnabled() && context instanceof BookmarkTab) {
            createModifiedByColumn();
        }
        // On non-Linux platforms the status icons are painted by hand over the tree; on Linux the
        // status column uses BookmarkTreeLabelProvider instead.
        if (FeatureFlags.TEAM_SHARING.isEnabled() && context instanceof BookmarkTab && !Platform2.isLinux()) {
            // statusColumn was created under the same flag and context test, so it is set whenever
            // this branch runs.
            TreeViewerColumn content = statusColumn;
            // Draws each visible row's status icon over the status column
            tree.addPaintListener(event -> {
                if (tree.getItemCount() == 0) {
                    return;
                }
                int itemHeight = tree.getItemHeight();
                int indent = 8;

                // The icon is placed around the middle of the status column. For example, with a
                // 200-pixel title column and a 55-pixel status column, margin is 200 + 27 = 227
                // and x becomes 219.
                final int margin = 0 + titleColumn.getColumn().getWidth() +  (content != null ? content.getColumn().getWidth() / 2 : 0);

                int x = margin - indent;
                Point start = new Point(0, 0);
                int c = 0;
                // Steps one row height at a time from the top, asking the tree which item lies at
                // that point. It stops at the first empty spot or item without data, so only
                // visible rows are painted.
                while (true) {
                    TreeItem item = tree.getItem(start);
                    if (item == null) {
                        break;
                    }
                    TreeNode data = (TreeNode)item.getData();
                    if (data == null) {
                        break;
                    }
                    Image image = getStatusImage(data);

                    if (image != null) {
                        // The y offset is 3 plus one row height per row drawn; with a row height
                        // of 20, the third row's icon goes at y = 43.
                        event.gc.drawImage(image, x, 3 + (itemHeight * c));
                    }
                    c++;
                    start.y += itemHeight;
                }
            });
        }
    }

    private TreeViewerColumn createNameColumn() {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(40));

        column.getColumn().setText(ItemColumn.NAME.getDescription(this.queryType));
        column.setLabelProvider(new QueryLabelProvider(this));
        // The name column sorts alphabetically by node name using String.compareTo, so upper case
        // sorts before lower case.
        addSortColumn(column.getColumn(), (b, b2) -> b.getName().compareTo(b2.getName()));
        return column;
    }

    private TreeViewerColumn createStatusColumn() {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(15));

        column.getColumn().setText(ItemColumn.STATUS.getDescription(this.queryType));
        // A fixed, non-resizable width of 30 pixels on Linux and 55 elsewhere.
        column.getColumn().setWidth(Platform2.isLinux()? 30 : 55);
        column.getColumn().setResizable(false);

        column.setLabelProvider(Platform2.isLinux()? new BookmarkTreeLabelProvider(this) : new TooltipLabelProvider());

        // Turns on JFace column tooltips for the viewer, which the TooltipLabelProvider used off
        // Linux relies on.
        ColumnViewerToolTipSupport.enableFor(viewer);
        return column;
    }

    /**
     * Selectable repository nodes and non-repository nodes get no icon. A ShareableResource with a
     * lockedBy value gets the lock icon, and every other repository node gets the dot.
     */
    public Image getStatusImage(TreeNode element) {
        if (element instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) element;

            if (node.isSelectable()) {
                return null;
            }

            ShareItem resource = node.getResource();

            if (resource instanceof ShareableResource) {
                if (((ShareableResource)resource).getLockedBy() != null) {
                    return IconRegistry2.getIcon(GuiIcon.LockLocked);
                }
            }

            return IconRegistry2.getIcon(GuiIcon.SliderDotEnabled);
        }
        return null;
    }

    private void createLastModifiedColumn() {
        TreeViewerColumn lastModifiedColumn = new TreeViewerColumn(viewer, SWT.NONE);

        columnLayout.setColumnData(lastModifiedColumn.getColumn(), new ColumnWeightData(30));
        lastModifiedColumn.getColumn().setText(ItemColumn.LAST_MODIFIED.getDescription(this.queryType));
        lastModifiedColumn.setLabelProvider(new TargetLabelProvider(this));
        // Compares the modification times of the two items through TimeUtils.compareNullable.
        addSortColumn(lastModifiedColumn.getColumn(), (bookmarkItem, bookmarkItem2) -> TimeUtils.compareNullable(bookmarkItem.getInfo().getModifiedAt(), bookmarkItem2.getInfo().getModifiedAt()));
    }

    private void createModifiedByColumn() {
        TreeViewerColumn dateModifiedColumn = new TreeViewerColumn(viewer, SWT.NONE);
        columnLayout.setColumnData(dateModifiedColumn.getColumn(), new ColumnWeightData(30));
        dateModifiedColumn.getColumn().setText(ItemColumn.LAST_MODIFIED_BY.getDescription(this.queryType));
        dateModifiedColumn.setLabelProvider(new OwnerColumnLabelProvider(this));
        // Nulls sort first, and equal names (including two nulls) return 0. For example, null
        // against "x" gives -1, "x" against null gives 1, otherwise compareTo decides.
        addSortColumn(dateModifiedColumn.getColumn(), (b, b2) -> {
            String user = b.getInfo().getModifiedBy();
            String user2 = b2.getInfo().getModifiedBy();
            if (Objects.equals(user, user2)) {
                return 0;
            }
            if (user == null) {
                return -1;
            } else if (user2 == null) {
                return 1;
            }
            return user.compareTo(user2);
        });
    }

    private void onSelectionChanged(EventObject eventObject) {
        if (eventObject == null) {
            return;
        }
        updatePreview();
    }

    /**
     * With no node or a folder selected, the preview is cleared and selectionHandler is told at
     * once. A repository node's details are loaded first, and the panel is updated later on the UI
     * thread.
     */
    final void updatePreview() {
        if (!AppInfo.checkFeature(tree.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        final TreeNode node = getSelectedNode();

        if (previewPanel != null && (node == null || node instanceof FolderNode)) {
            previewPanel.setViewFormat(LogLanguage.JAVA_JSON);
            previewPanel.setItem(null);
            selectionHandler.accept(node);
        } else if (node instanceof RepositoryNode) {
            ((RepositoryNode) node).loadDetails().thenAccept((historyItem) -> {
                // A null or non-SQL item is shown as JAVA_JSON; only items of the SQL bookmark
                // type get SQL highlighting.
                final LogLanguage lang = historyItem != null && historyItem.getResourceType().equals(SqlBookmark.defaultType()) ? LogLanguage.SQL : LogLanguage.JAVA_JSON;
                SwtUtils.asyncExecIfAlive(tree, () -> {
                    previewPanel.setViewFormat(lang);
                    previewPanel.setItem(historyItem);
                    selectionHandler.accept(node);
                });
            });
        }
    }

    public boolean isEmpty() {
        if (tree == null) {
            return true;
        }
        return tree.getItems().length == 0;
    }

    public Tree getTree() {
        return tree;
    }

    /**
     * Collects the RepositoryNode behind each selected row into a new list; rows with other data
     * are skipped, and an empty list is returned when there is no tree.
     */
    public List<RepositoryNode> selectedBookmarks() {
        if (tree == null) {
            return Collections.emptyList();
        }
        TreeItem[] selection = tree.getSelection();
        List<RepositoryNode> results = new ArrayList<>();
        final TreeItem[] treeItems = selection;
        for (TreeItem selected : treeItems) {
            Object result = selected.getData();
            if (result instanceof RepositoryNode) {
                RepositoryNode bookmarkNode = (RepositoryNode) result;
                results.add(bookmarkNode);
            }
        }
        return results;
    }


    /**
     * Produces the same list as selectedBookmarks, walking the current tree selection in order.
     */
    public List<RepositoryNode> selectedBookmarkItems() {
        if (tree == null) {
            return Collections.emptyList();
        }
        TreeItem[] selection = tree.getSelection();
        List<RepositoryNode> results = new ArrayList<>();
        final TreeItem[] treeItems = selection;
        for (TreeItem selected : treeItems) {
            Object result = selected.getData();
            if (result instanceof RepositoryNode) {
                RepositoryNode bookmarkNode = (RepositoryNode) result;
                results.add(bookmarkNode);
            }
        }
        return results;
    }

    /**
     * Folders and selectable repository nodes expand themselves. Any other node expands its parent
     * instead, so a new entry created next to it becomes visible.
     */
    public void ensureExpanded(TreeNode node) {
        if (node instanceof FolderNode || (node instanceof RepositoryNode && ((RepositoryNode) node).isSelectable())) {
            if (!viewer.getExpandedState(node)) {
                contentProvider.expandNode(node);
            }
        }
        else {
            assert node instanceof RepositoryNode;

            if (!viewer.getExpandedState(node.getParentNode())) {
                contentProvider.expandNode(node.getParentNode());
            }
        }
    }

    /**
     * A single selected folder takes priority; otherwise the first selected repository node is
     * returned, and null if there is none. With several rows selected, folders are never returned.
     */
    public TreeNode getSelectedNode() {
        return getSingleSelectedFolder() != null? getSingleSelectedFolder() :
            selectedBookmarkItems().isEmpty()? null : selectedBookmarkItems().get(0);
    }

    /**
     * Returns a folder only when exactly one row is selected and its data is a FolderNode; any
     * other selection yields null.
     */
    public FolderNode getSingleSelectedFolder() {
        FolderNode folderNode = null;
        if (tree == null) {
            return folderNode;
        }
        TreeItem[] selection = tree.getSelection();
        long items = Arrays.stream(selection).count();
        if (items == 1) {
            final TreeItem[] treeItems = selection;
            for (TreeItem selected : treeItems) {
                Object result = selected.getData();
                if (result instanceof FolderNode) {
                    folderNode = (FolderNode) result;
                }
            }
        }
        return folderNode;
    }

    public void refreshFilterPanel() {
        if (!SwtUtils.isWidgetDisposedOrNull(this.filterPanel)) {
            this.filterPanel.searchNow();
        }
    }

    /**
     * canPaste is true exactly when the filter panel has find text, so any search expands the
     * whole tree. When the text is cleared after such a search, the tree is reset to two levels
     * and the filter view is reapplied.
     */
    private void applyExpandState() {
        if (canPaste()) {
            if (!this.expandedForSearch) {
                this.expandedForSearch = true;
            }
            viewer.expandAll();
        }
        else if (this.expandedForSearch) {
            runWithoutRedraw(() -> {
                viewer.collapseAll();
                viewer.expandToLevel(2);
                treeProvider.applyFilterView();
            });
            this.expandedForSearch = false;
        }
    }

    private void reapplyFilter() {
        runWithoutRedraw(() -> {
            treeProvider.applyFilterView();
        });
    }

    @Override
    public void setState(boolean state, boolean record) {
        this.filterPanel.toggle(state, record);
        this.filterPanel.searchNow();
    }

    @Override
    public int search(String text, boolean caseSensitive, boolean inEdit) {
        String searchText = caseSensitive ? text : text.toLowerCase();
        Stack<TreeNode> nodeStack = new Stack<>();
        nodeStack.addAll(treeProvider.getRootNodes());
        List<RepositoryNode> result = new ArrayList<>();
        while (!nodeStack.isEmpty()) {
            TreeNode node = nodeStack.pop();

            String name = caseSensitive ? node.getName() : node.getName().toLowerCase();
            if (name.contains(searchText) && node instanceof RepositoryNode) {
                result.add((RepositoryNode) node);
            }
            if (!node.getChildNodes().isEmpty()) {
                nodeStack.addAll(node.getChildNodes());
            }
        }

        // The matches themselves are not selected; the selection is cleared and selectionHandler
        // gets null so the preview empties while the filtered tree is shown.
        this.viewer.setSelection(StructuredSelection.EMPTY);
        this.selectionHandler.accept(null);
        applyExpandState();
        return result.size();
    }

    @Override
    public void reset() {
        if (this.filterPanel.hasFindText()) {
            filterPanel.clearFindText();
        }
    }

    @Override
    public boolean hasItem(int index) {
        return true;
    }

    @Override
    public void clear() {
        this.viewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void copy() {
    }

    @Override
    public boolean canPaste() {
        return this.filterPanel.hasFindText();
    }

    @Override
    public String getFilter() {
        return "";
    }

    @Override
    public void attachMenu(Menu menu) {

    }

    /**
     * Refreshes so the filter is applied again; on turning editing off the expansion is also
     * brought in line with the current find text.
     */
    @Override
    public void setEditable(boolean editable) {
        viewer.refresh();
        if (!editable) {
            applyExpandState();
        }
    }

    @Override
    public boolean isEditable() {
        return this.filterPanel.isActive();
    }

    @Override
    public boolean canSelectAll() {
        return viewer.getTree().isDisposed();
    }

    @Override
    protected void onFindReplace() {
        getFilterPanel().searchNow();
    }

    @Override
    public void buildContextMenu(Menu menu, TreeNode node) {
        final TreeSelectionState state = new TreeSelectionState(this, true);
        // Container-specific menu entries apply only when exactly one node is selected and it is a
        // container or a folder.
        final boolean isContainerContext = state.singleSelected && (state.allContainersSelected || state.hasFolderSelected);

        // The node picks the menu-building path for its own type through dispatch to the
        // populator.
        node.dispatch(new ContextMenuPopulator(this, menu, isContainerContext, state));
    }

    @Override
    protected void bindActions(Tree tree, ShortcutTable table) {
        super.bindActions(tree, table);
        // New query is enabled only for a single selection inside a BookmarkTab; telemetry is
        // logged only when a query was actually created.
        table.bind(ShortcutAction2.BOOKMARK_NEW_QUERY)
            .enabledWhen(() -> new TreeSelectionState(this, true).singleSelected && context instanceof BookmarkTab)
            .perform(() -> {
                TreeNode node = getSelectedNode();
                if (node != null) {
                    ensureExpanded(node);

                    boolean created = createIn(node);
                    if (created) {
                        TelemetryLogger.INSTANCE.logBookmarkAdded(getTabType(), ActionLocation.KEYBOARD_SHORTCUT);
                    }
                }
            });

        table.bind(ShortcutAction2.BOOKMARK_NEW_FOLDER)
            .enabledWhen(() -> new TreeSelectionState(this, true).singleSelected)
            .perform(() -> {
                TreeNode node = getSelectedNode();
                final AtomicReference<HistoryItem> ref = new AtomicReference<>();

                if (node != null) {
                    ensureExpanded(node);
                    // ref is read right after addFolder returns, so only a callback that ran by
                    // then with a true flag leads to the refresh of the new folder.
                    QueryFolderDialogs.addFolder(node, tree.getShell(), (BiConsumer<Boolean, FolderItem>) (Boolean t, FolderItem folder) -> {
                        if (t) {
                            ref.set(folder);
                        }
                    });
                    if (ref.get() != null) {
                        refreshSelectionForId(ref.get().getId());
                    }
                }
            });

        table.bind(ShortcutAction2.BOOKMARK_EDIT_QUERY)
            .enabledWhen(() -> {
                TreeSelectionState state = new TreeSelectionState(this, true);
                return state.singleSelected && !state.hasFolderSelected && !state.allContainersSelected;
            })
            .perform(() -> {
                List<RepositoryNode> bookmarkBookmarkNodes = selectedBookmarkItems();
                if (!bookmarkBookmarkNodes.isEmpty()) {
                    // The dialog's future is handed to telemetry, which receives the outcome once
                    // the dialog has closed.
                    TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(getTabType(), ActionLocation.KEYBOARD_SHORTCUT, openItemDialog(bookmarkBookmarkNodes.get(0)));
                }
            });

        table.bind(ShortcutAction2.BOOKMARK_RENAME)
            .enabledWhen(() -> {
                TreeSelectionState state = new TreeSelectionState(this, true);
                return state.singleSelected && !state.hasFolderSelected;
            })
            .perform(() -> {
                List<RepositoryNode> bookmarkBookmarkNodes = selectedBookmarkItems();
                if (!bookmarkBookmarkNodes.isEmpty()) {
                    TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(getTabType(), ActionLocation.KEYBOARD_SHORTCUT, renameItem(bookmarkBookmarkNodes.get(0)));
                }
            });

        table.bind(ShortcutAction2.BOOKMARK_DELETE)
            .enabledWhen(() -> {
                TreeSelectionState state = new TreeSelectionState(this, true);
                // Inside a BookmarkTab whole containers may be deleted; elsewhere any selected
                // container disables delete.
                if (context instanceof BookmarkTab) {
                    return state.anySelected && !state.hasFolderSelected;
                }
                else {
                    return state.anySelected && !state.hasFolderSelected && !state.hasContainerSelected;
                }
            })
            .perform(() -> {
                if (selectedBookmarkItems().isEmpty()) {
                    return;
                }
                // After a delete is confirmed and scheduled, selection moves to the root, since
                // the deleted rows are about to disappear.
                if (deleteSelected()) {
                    selectRoot();
                }
            });

        table.bind(ShortcutAction2.BOOKMARK_DUPLICATE)
            .enabledWhen(() -> {
                TreeSelectionState state = new TreeSelectionState(this, true);
                return state.anySelected && !state.hasFolderSelected && context instanceof BookmarkTab;
            })
            .perform(this::duplicateSelected);
    }

    /**
     * Any context that is not a TabType, such as a BookmarkTab, is reported as the bookmark
     * manager.
     */
    final TabType getTabType() {
        return this.context instanceof TabType ? (TabType) this.context : TabType.BOOKMARK_MANAGER;
    }

    /**
     * Repeats the tail of selectNode without changing the selection: refresh the preview, relayout
     * a BookmarkTab, and notify changeHandler.
     */
    final void refreshAfterChange() {
        updatePreview();

        if (this.context instanceof BookmarkTab) {
            ((BookmarkTab)context).layout(true, true);
        }

        this.changeHandler.accept(new TreeSelectionState(this, true));
    }

    /**
     * Selects the shared folder with the given id, or the local root when the id is null or no
     * such folder is shown.
     */
    public void selectFolder(String folderId) {
        TreeNode folder = null;
        if (folderId != null && hasTreeProvider()) {
            // Only root-level shared folders are searched, matching by the hex string of the
            // shared item's id.
            folder = ((List<TreeNode>) treeProvider.getRootNodes()).stream()
                .filter(SharedFolderNode.class::isInstance)
                .filter(node -> folderId.equals(((SharedFolderNode) node).getSharedItem().getId().toHexString()))
                .findFirst()
                .orElse(null);
        }
        if (folder == null) {
            selectRoot();
        }
        else {
            selectNode(folder);
        }
    }
}
