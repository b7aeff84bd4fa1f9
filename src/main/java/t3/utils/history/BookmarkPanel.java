/*
 * A query-dialog tab for saved bookmarks: it builds an action bar, a filter row and a bookmark
 * tree, and turns the tree's selection into load, apply, edit, delete and refresh actions. Most
 * actions read the current tree selection, check it with validateSingleSelection and close the
 * dialog. They then load the node's details asynchronously and pass the resulting item to one of
 * two apply handlers. The constructor wraps both handlers so they run later on the display thread.
 * createPanel must run before any action, because it creates the toolbar and tree that every
 * action reads.
 */
package t3.utils.history;

import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.SwtUtils.asyncExecOnDisplay;
import static t3.utils.widgets.SwtUtils.createSeparator;
import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;
import static t3.utils.widgets.SwtUtils.syncExecIfAlive;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.actions.TreeSelectionState;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.connections.tree.RepositoryNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.NamedItem;
import app.utils.gui.FilterPanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.querydialog.EditQueryDialog;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;

public class BookmarkPanel implements QuerySubTab {
    private final QueryController controller;
    private Composite rootComposite;
    private ActionToolbar actionToolBar;
    private final TabType tabType;
    private final NamedItem queryType;
    private Composite actionArea;
    public t3.eldanex.gui.actions.BookmarkPanel bookmarkTable;
    private final ResourceRegistry bookmarkStore;
    /**
     * Called with true as the second argument by every path in this class, for both the primary
     * and the alternate handler.
     */
    private final BiConsumer<HistoryItem, Boolean> onApply;
    private final BiConsumer<HistoryItem, Boolean> onApplyAlternate;

    public BookmarkPanel(
            QueryController controller,
            TabType tabType,
            ResourceRegistry bookmarkStore,
            BiConsumer<HistoryItem, Boolean> applyHandler,
            BiConsumer<HistoryItem, Boolean> applyAlternateHandler) {
        this.controller = controller;
        this.tabType = tabType;
        this.bookmarkStore = bookmarkStore;
        // Wrapping here means whatever thread completes loadDetails only posts the call, and the
        // caller's handler itself runs later on the display thread.
        this.onApply = (item, saveSelected) -> asyncExecOnDisplay(() -> applyHandler.accept(item, saveSelected));
        this.onApplyAlternate = (item, saveSelected) -> asyncExecOnDisplay(() -> applyAlternateHandler.accept(item, saveSelected));
        this.queryType = TabType.getQueryType(tabType);
    }

    @Override
    public NamedItem getQueryType() {
        return queryType;
    }

    @Override
    public Composite createPanel(final Composite parent) {
        rootComposite = new Composite(parent, SWT.NONE);
        rootComposite.setLayout(GridLayoutBuilder.withoutSpacing().build());

        // The action bar is filled by layoutPanel; it has to exist before the tree is built,
        // because the tree's selection callback updateButtons writes to actionToolBar.
        actionArea = new Composite(rootComposite, SWT.NONE);
        actionArea.setLayoutData(create().grab(true, false).build());
        actionArea.setLayout(GridLayoutBuilder.withoutSpacing()
                .marginSize(8, 5).build());

        layoutPanel(actionArea);

        // Separation between header buttons and content
        createSeparator(rootComposite);

        final Composite filterArea = new Composite(rootComposite, SWT.NONE);
        filterArea.setLayoutData(create().grab(true, false).build());
        // With team sharing enabled the filter row gets two columns, otherwise one; the tree
        // widget fills this row itself.
        filterArea.setLayout(GridLayoutBuilder.create()
                .columns(FeatureFlags.TEAM_SHARING.isEnabled() ? 2 : 1).marginSize(8, 8).spacing(-1, 0).build());

        final Composite listArea = new Composite(rootComposite, SWT.NONE);
        listArea.setLayoutData(create().grab(true, true).build());
        listArea.setLayout(GridLayoutBuilder.withoutSpacing()
                .margins(8, 8, 0, 8).spacing(0, 8).build());

        createBookmarkTable(filterArea, listArea);

        // Posted rather than called directly, so the first search runs once this method has
        // returned and the panel is in place.
        asyncExecOnDisplay(this::openFind);

        return rootComposite;
    }

    private void createBookmarkTable(final Composite filterArea, final Composite listArea) {
        // The callbacks, in order: node events are ignored, selection changes update the toolbar,
        // double clicks apply the item, and the last one runs onSetDefault.
        this.bookmarkTable = new t3.eldanex.gui.actions.BookmarkPanel(
                tabType,
                listArea,
                filterArea,
                node -> {},
                this::updateButtons,
                this::onDoubleClick,
                v -> this.onSetDefault());
    }

    public void onDoubleClick(Object object) {
        if (onApply == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        // A double-clicked folder is refused with an error dialog before the selection is even
        // read.
        if (object instanceof FolderItem) {
            MessageDialogs.showError(rootComposite.getShell(),
                    "Failed Operation",
                    String.format("Please make sure you have selected a %s.", queryType));
            return;
        }

        List<RepositoryNode> items = getSelectedItems();
        // A true result means the selection check failed, so nothing is loaded.
        if (validateSingleSelection(rootComposite, items)) {
            return;
        }

        // The dialog closes before the details load, so the apply handler runs after the dialog is
        // gone.
        controller.closeDialog();

        final RepositoryNode selected = items.get(0);
        selected.loadDetails()
                .thenAccept(item -> {
                    TelemetryLogger.INSTANCE.logBookmarkApplied(tabType, BookmarkOrigin.QUERY_HISTORY_DOUBLE_CLICK);
                    onApply.accept(item, true);
                });
    }

    private void updateButtons(final TreeSelectionState selection) {
        // Edit and load need exactly one selected item and no folder in the selection; clear also
        // allows several items but no folder and no container. For example, two bookmarks selected
        // disable edit and load but enable clear.
        final boolean anyQueryLike = selection.singleSelected && !selection.hasFolderSelected;

        this.actionToolBar.setPrimaryEnabled(anyQueryLike && !selection.allContainersSelected);
        this.actionToolBar.setSecondaryEnabled(anyQueryLike && !selection.allContainersSelected);
        this.actionToolBar.setClearEnabled(selection.anySelected && !selection.hasFolderSelected && !selection.hasContainerSelected);
    }

    @Override
    public void layoutPanel(Composite filterArea) {
        // Add the action toolbar
        actionToolBar = new ActionToolbar(
                filterArea,
                ToolbarMode.BOOKMARK,
                tabType,
                v -> onEditClick(),
                v -> onLoadClick(),
                v -> onDeleteClick(),
                v -> onRefreshClick());
    }

    private void onDeleteClick() {
        onRemove();
    }

    private void onEditClick() {
        editBookmark()
                .thenAccept(state ->
                        TelemetryLogger.INSTANCE.logBookmarkEdited(tabType, ActionLocation.QUERIES_EDIT_BUTTON, state));
    }

    public void onLoadClick() {
        onSetDefault();
    }

    private void onRefreshClick() {
        // The tree is reloaded only once createPanel has built it; the application window is
        // refreshed and the dialog closed in every case.
        if (bookmarkTable != null) {
            bookmarkTable.refresh();
        }
        AppWindow.getInstance().refresh();
        controller.closeDialog();
    }

    @Override
    public void setToolbarEnabled(boolean enable) {
    }

    @Override
    public void openFind() {
        if (bookmarkTable == null) {
            return;
        }

        final FilterPanel filterPanel = bookmarkTable.getFilterPanel();
        // Searching with the current filter text fills the tree when the panel opens.
        if (!isWidgetDisposedOrNull(filterPanel)) {
            filterPanel.searchNow();
        }
    }

    public List<RepositoryNode> getSelectedItems() {
        if (bookmarkTable != null) {
            return bookmarkTable.selectedBookmarkItems();
        }
        // Before createPanel builds the tree there is no selection, and the empty list makes the
        // selection checks and the empty-list guard in onRemove stop early.
        return Collections.emptyList();
    }

    @Override
    public void onOpen() {
        List<RepositoryNode> items = getSelectedItems();
        if (validateSingleSelection(rootComposite, items)) {
            return;
        }

        // rejectFolder shows its own error dialog whenever it returns true.
        if (rejectFolder(rootComposite, items.get(0))) {
            return;
        }

        controller.closeDialog();

        final RepositoryNode item = items.get(0);
        item.loadDetails()
                .thenAccept(s -> {
                    // The item is applied with saveSelected true, and the event is logged as
                    // coming from the load button.
                    TelemetryLogger.INSTANCE.logBookmarkApplied(tabType, BookmarkOrigin.QUERY_HISTORY_LOAD_BUTTON);
                    onApply.accept(s, true);
                });
    }

    @Override
    public void onSetDefault() {
        if (onApplyAlternate == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        List<RepositoryNode> items = getSelectedItems();
        if (validateSingleSelection(rootComposite, items)) {
            return;
        }

        controller.closeDialog();

        var item = items.get(0);
        item.loadDetails()
                .thenAccept(s -> {
                    onApplyAlternate.accept(s, true);
                });
    }

    @Override
    public void onRemove() {
        List<RepositoryNode> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        // Nothing runs if the user declines the confirmation for the given number of items.
        if (!confirmDelete(rootComposite, items.size())) {
            return;
        }

        // Saving runs off the display thread; the tree reloads on the display thread once the
        // save finishes.
        CompletableFuture.runAsync(() -> {
            // Only nodes whose resource is a ShareableResource reach saveAll; any other node in
            // the selection is dropped from the list.
            ResourceRegistry.saveAll(items.stream()
                    .map(ContainerNode::getResource)
                    .filter(ShareableResource.class::isInstance)
                    .map(ShareableResource.class::cast)
                    .toList());
        }).thenRun(() -> asyncExecOnDisplay(() ->
                bookmarkTable.reloadContent()));
    }

    @Override
    public void onClearAll() {
    }

    private boolean rejectFolder(final Composite parent, final RepositoryNode item) {
        // A selectable node counts as rejected: an error dialog opens and the caller stops.
        if (item.isSelectable()) {
            MessageDialogs.showError(parent.getShell(),
                    "Failed Operation",
                    String.format("Please make sure you have selected a valid %s to load.",
                            getQueryType()));
            return true;
        }
        return false;
    }

    /**
     * Completes with the outcome of editing the single selected bookmark. Selection and resource
     * checks finish the future at once, and SQL bookmarks also need the SQL query feature.
     * Otherwise it loads the details, opens the edit dialog on the display thread and waits for it
     * to close, then builds the result from the dialog's return code and its deleted flag.
     */
    CompletableFuture<BookmarkState> editBookmark() {
        List<RepositoryNode> selected = getSelectedItems();
        if (validateSingleSelection(rootComposite, selected)) {
            return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_SELECTION_FAILURE);
        }

        final RepositoryNode node = selected.get(0);
        final ShareItem item = node.getResource();
        if (item == null) {
            return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_NOT_SAVED);
        }

        // A SQL bookmark is only edited when checkFeature allows it; otherwise the future
        // completes as not saved and no dialog opens.
        if (SqlBookmark.defaultType().equals(item.getMetadata().getSpecificType())) {
            if (!AppInfo.checkFeature(rootComposite.getShell(), AppFeature.SQL_QUERY)) {
                return CompletableFuture.completedFuture(BookmarkState.BOOKMARK_NOT_SAVED);
            }
        }

        TelemetryLogger.INSTANCE.logEditBookmarkOpened(tabType, ActionLocation.QUERIES_EDIT_BUTTON);

        return node.loadDetails()
                .thenApply(q -> {
                    // The dialog and its return code are made inside a display-thread lambda, so
                    // they are passed out through these holders.
                    final AtomicReference<EditQueryDialog> dialog = new AtomicReference<>();
                    final AtomicInteger result = new AtomicInteger();
                    syncExecIfAlive(rootComposite, (Runnable) () -> {
                        dialog.set(new EditQueryDialog(rootComposite.getShell(), q));
                        result.set(dialog.get().open());
                    });

                    // Any return code except 1, on a bookmark that was not deleted, reselects the
                    // bookmark's parent folder and passes on the dialog's own result. For example,
                    // code 0 with no deletion selects the folder and returns getResult(); code 1
                    // falls through.
                    if (result.get() != 1 && !dialog.get().isDeleted()) {
                        syncExecIfAlive(rootComposite, (Runnable) () ->
                                this.bookmarkTable.selectFolder(q.getParentIdString()));
                        return dialog.get().getResult();
                    }

                    syncExecIfAlive(rootComposite, (Runnable) () -> {
                        // After a deletion or a return code of 1, the root is selected only if the
                        // tree is now empty.
                        if (this.bookmarkTable.isEmpty()) {
                            this.bookmarkTable.selectRoot();
                        }
                    });

                    return dialog.get().isDeleted() ? BookmarkState.BOOKMARK_DELETED : BookmarkState.BOOKMARK_NOT_SAVED;
                });
    }

    @Override
    public void onNew() {

    }

    @Override
    public void onActivate() {
    }
}
