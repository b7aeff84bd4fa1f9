package app.eldanex.gui;

import static app.utils.AppFeature.AGGREGATION_EDITOR;
import static app.utils.AppFeature.COLLECTION_TAB;
import static app.utils.AppFeature.COPY_CONNECTION_TREE_ITEMS;
import static app.utils.AppFeature.INTELLISHELL;
import static app.utils.AppFeature.SQL_QUERY;
import static t3.utils.shortcuts.ShortcutAction.GENERAL_COLLAPSE;
import static t3.utils.shortcuts.ShortcutAction.GENERAL_COLLAPSE_RECURSIVELY;
import static t3.utils.shortcuts.ShortcutAction.GENERAL_EXPAND;
import static t3.utils.shortcuts.ShortcutAction.GENERAL_EXPAND_RECURSIVELY;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_COLLECTION_CLEAR;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_COLLECTION_COPY;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_COLLECTION_DROP;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DATABASE_COPY_DATABASES;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DATABASE_DROP;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_DATABASE_PASTE_DATABASES;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_GRIDFS_COPY;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_GRIDFS_DROP;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_INDEX_COPY;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_INDEX_DROP;
import static t3.utils.shortcuts.ShortcutAction.MAIN_MENU_INDEX_EDIT;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.eldanex.gui.database.ConnectionEventListener;
import t3.eldanex.gui.function.StoredFunctionsPanel;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.DragTypes;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import app.utils.gui.ValueEditorHost;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.settings.ids.ToolbarIds;
import t3.utils.shortcuts.ShortcutAction;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.state.ComponentState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TreeSelectionUtil;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.CollectionHistoryNode;
import t3.utils.treeview.CollectionNode;
import t3.utils.treeview.CollectionNode2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.CollectionRef;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexGroupNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.PlaceholderNode;
import t3.utils.treeview.ReplicaSetNode;
import t3.utils.treeview.RolesNode;
import t3.utils.treeview.SummaryNode;
import t3.utils.treeview.TreeNode;
import t3.utils.treeview.groups.BucketsGroupNode;
import t3.utils.treeview.groups.CollectionsGroupNode;
import t3.utils.treeview.groups.FunctionsGroupNode;
import t3.utils.treeview.groups.GroupNode;
import t3.utils.treeview.groups.SystemCollectionsGroupNode;
import t3.utils.treeview.groups.ViewsGroupNode;

/**
 * Tree view of the open connections.
 */
public final class ConnectionTreeView extends BaseNode implements StatefulObject {

    final AppWindow appWindow;

    private ExplorerSelection clipboard = new ExplorerSelection();

    /**
     * Tree item whose stats popup is currently shown, if any.
     */
    private TreeNode statsItem = null;

    /**
     * Popup currently showing the stats of {@code statsItem}, if any.
     */
    ValueEditorHost statsPopup = null;

    private final String edition = AppProperties.getInstance().getIdFormat(ToolbarIds.GlobalToolbar);

    Image annotationImage = IconRegistry2.getIcon(ThemeSettings.current.isDark() ? GuiIcon.ElementAnnotation : Platform2.isMac() ? GuiIcon.ElementAnnotationMac : GuiIcon.ElementAnnotationWin);
    Rectangle annotationBounds = annotationImage.getBounds();

    private Set<ConnectionEventListener> selectedNodes = new LinkedHashSet<>();
    private Set<ConnectionEventListener> checkedNodes = new LinkedHashSet<>();
    private Set<ConnectionEventListener> connectionListeners = new LinkedHashSet<>();
    private final Set<ConnectionEventListener> objectListeners = new LinkedHashSet<>();

    private final String connectionTreeSource = "connectionTree";
    private static final String openConnectionsTreeKey = "OpenConnectionsTree";


    /**
     * Connection listeners are kept in two sets, and removeConnectionListener must remove from
     * both. The LinkedHashSets keep registration order and ignore duplicates.
     */
    public void addConnectionListener(ConnectionEventListener listener) {
        connectionListeners.add(listener);
        objectListeners.add(listener);
    }

    public void addNodeSelectionListener(ConnectionEventListener listener) {
        selectedNodes.add(listener);
    }

    public void addNodeCheckListener(ConnectionEventListener listener) {
        checkedNodes.add(listener);
    }

    public void removeNodeSelectionListener(ConnectionEventListener listener) {
        selectedNodes.remove(listener);
    }

    public void removeNodeCheckListener(ConnectionEventListener listener) {
        checkedNodes.remove(listener);
    }

    public void removeConnectionListener(ConnectionEventListener listener) {
        connectionListeners.remove(listener);
        objectListeners.remove(listener);
    }


    /**
     * If stored state exists, StatefulObject.instantiate builds the view through the private
     * (TreeState, KeyValues) constructor. The keys "parent" and "appWindow" must match the ones
     * that constructor reads.
     */
    public static ConnectionTreeView getOrCreate(Composite parent, AppWindow appWindow) {
        ComponentState state = StateManager.getInstance().getState(openConnectionsTreeKey);
        KeyValues values = new KeyValues("parent", parent, "appWindow", appWindow);
        ConnectionTreeView view = (ConnectionTreeView) StatefulObject.instantiate(ConnectionTreeView.class, state, values);
        if (view == null) {
            // no stored state: create a fresh view
            view = new ConnectionTreeView(parent, appWindow);
            view.initializeState();
        }
        return view;
    }

    /**
     * Builds the widget first and then applies the saved state, so restoreState always works on a
     * fully wired tree.
     */
    private ConnectionTreeView(TreeState state, KeyValues values) {
        this((Composite) values.get2("parent"), (AppWindow) values.get2("appWindow"));
        restoreState(state);
    }

    /**
     * Listeners are attached in the constructor. Every instance, whether new or restored, handles
     * keys, mouse, focus, drag and paint the same way.
     */
    private ConnectionTreeView(Composite parent, AppWindow appWindow) {
        super(parent);
        // This key/value pair tags the tree widget with a component id.
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
        this.appWindow = appWindow;

        ShortcutTable menuBindings = createMenuBindings();
        ShortcutListeners.attachKeyListeners(tree, menuBindings);
        tree.addTreeListener(new TreeExpandCollapseListener(this));
        tree.addMouseListener(new TreeMouseListener(this));
        tree.addFocusListener(new OwnerFocusListener(this));

        tree.addSelectionListener(new TreeSelectionHandler(this));

        tree.addMouseTrackListener(new TreeHoverListener(this));

        tree.addMouseMoveListener(
                (e) -> {
                    final TreeItem item = tree.getItem(new Point(e.x, e.y));
                    final Object data = item == null ? null : item.getData();

                    // Identity comparison. Moving onto empty space gives data == null, and that
                    // closes the popup unless no popup is open, in which case statsItem is also
                    // null.
                    if (statsItem != data) {
                        // the pointer left the item whose stats are shown: close the popup, if any
                        closeStatsPopup();
                    }
                }
        );

        viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() },
                new DragSourceListener2(this, DragTypes.DRAG_QB, ConnectionTreeView.this::getSelectedItems));

        tree.addListener(SWT.PaintItem, (Event event) -> {
            final Object data = event.item.getData();
            if (data instanceof TreeNode && ((TreeNode) data).getOptions() != null) {
                // The annotation icon is drawn just past the item's text. Linux gets an extra 15
                // pixels of offset that the other platforms do not.
                int xPos = event.x + event.width + (Platform2.isLinux() ? 15 : 0);
                // Centres the icon vertically. The Math.max clamp keeps it at the item's top edge
                // when the icon is taller than the row. For example, a row height of 20 and an
                // icon height of 16 give an offset of 2.
                int yPos = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
                event.gc.drawImage(annotationImage, xPos, yPos);
            }
        });

        // On macOS, scrolling by scrollbar or wheel triggers a full redraw and closes the stats
        // popup, so the annotation icons and the popup do not stay at stale positions.
        if (Platform2.isMac()) {
            ScrollBar bar = tree.getVerticalBar();
            if (bar != null) {
                bar.addListener(SWT.Selection, this::redrawOnEvent);
            }

            bar = tree.getHorizontalBar();
            if (bar != null) {
                bar.addListener(SWT.Selection, this::redrawOnEvent);
            }

            tree.addListener(SWT.MouseVerticalWheel, this::redrawOnEvent);
        }

        // Runs last, after the tree and its listeners are in place.
        appWindow.enableAllActions();
    }

    private void redrawOnEvent(Event event) {
        closeStatsPopup();
        tree.redraw();
    }

    private ShortcutTable createMenuBindings() {
        final ShortcutTable bindings = new ShortcutTable();

        // Several bindings share one shortcut, such as MAIN_MENU_COLLECTION_DROP or
        // MAIN_MENU_COLLECTION_COPY. Their when() guards test different node types for the first
        // selected item, and that type decides which action runs.
        bindings
                .forBinding(MAIN_MENU_COLLECTION_DROP)
                .when(() -> getFirstSelected() instanceof CollectionNode3)
                .run(appWindow::deleteSelectedCollections);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_DROP)
                .when(() -> getFirstSelected() instanceof CollectionNode2)
                .run(appWindow::deleteSelectedIndexes);
        bindings
                .forBinding(MAIN_MENU_DATABASE_DROP)
                .when(() -> getFirstSelected() instanceof DatabaseNode)
                .run(appWindow::deleteSelectedDatabases);
        bindings
                .forBinding(MAIN_MENU_INDEX_DROP)
                .when(() -> getFirstSelected() instanceof IndexNode)
                .run(appWindow::deleteSelection);
        bindings
                .forBinding(MAIN_MENU_GRIDFS_DROP)
                .when(() -> getFirstSelected() instanceof BucketNode)
                .run(appWindow::dropSelectedBuckets);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_CLEAR)
                .run(this::clearCollection);

        // The refresh-all shortcut reloads only the selected item.
        bindings
                .forBinding(ShortcutAction.CONNECTION_TREE_REFRESH_ALL)
                .run(this::reloadSelectedItem);
        // The refresh-selected-item shortcut runs the first action the selection's menu allows, in
        // this order: open, edit, drop, reload. If none is allowed, it does nothing.
        bindings
                .forBinding(ShortcutAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM)
                .run(() -> {
                    final OptionFlags menuState = getMenuForSelection();
                    if (menuState.canOpen) {
                        openSelectedItem();
                    } else if (menuState.canEdit) {
                        editSelectedItem();
                    } else if (menuState.canDrop) {
                        dropSelectedItem();
                    } else if (menuState.canReload) {
                        reloadSelectedNode();
                    }
                });
        bindings
                .forBinding(MAIN_MENU_DATABASE_COPY_DATABASES)
                .when(() -> ((getFirstSelected() instanceof DatabaseNode) && buildCollectionMenuState().canCopyDatabases))
                .run(this::copyDatabases);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionsGroupNode) && computeDatabaseState().canCopy))
                .run(this::copyCollectionsFrom);
        bindings
                .forBinding(MAIN_MENU_GRIDFS_COPY)
                .when(() -> ((getFirstSelected() instanceof BucketsGroupNode) && computeBucketState().canCopy))
                .run(this::copyBucketsFrom);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof ViewsGroupNode) && computeViewState().canCopy))
                .run(this::copyViewsFrom);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionNode) && computeCollectionsState().canCopy))
                .run(this::copySystemCollections);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionNode3) && buildTableMenuState().canCopy))
                .run(this::copyCollections);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionNode2) && buildSequenceMenuState().canCopy))
                .run(this::copyViews);
        bindings
                .forBinding(MAIN_MENU_INDEX_COPY)
                .when(() -> ((getFirstSelected() instanceof IndexNode) && computeObjectState().canCopy))
                .run(this::copyIndexes);
        bindings
                .forBinding(MAIN_MENU_GRIDFS_COPY)
                .when(() -> ((getFirstSelected() instanceof BucketNode) && buildBucketMenuState().canCopy))
                .run(this::copyBuckets);

        bindings
                .forBinding(ShortcutAction.CONNECTION_TREE_COPY_NAME)
                .run(this::copyNames);
        bindings
                .forBinding(MAIN_MENU_DATABASE_PASTE_DATABASES)
                .run(this::pasteConnectionItems);
        // The disconnect shortcut is bound to refreshSelection.
        bindings
                .forBinding(ShortcutAction.CONNECTION_TREE_DISCONNECT)
                .run(this::refreshSelection);

        bindings
                .forBinding(GENERAL_EXPAND)
                .run(() -> TreeSelectionUtil.expandSelection(viewer, false));
        bindings
                .forBinding(GENERAL_EXPAND_RECURSIVELY)
                .run(() -> TreeSelectionUtil.expandSelection(viewer, true));
        bindings
                .forBinding(GENERAL_COLLAPSE)
                .run(() -> TreeSelectionUtil.collapseSelection(viewer, false));
        bindings
                .forBinding(GENERAL_COLLAPSE_RECURSIVELY)
                .run(() -> TreeSelectionUtil.collapseSelection(viewer, true));

        bindings
                .forBinding(MAIN_MENU_INDEX_EDIT)
                .when(() -> getFirstSelected() instanceof IndexNode)
                .run(appWindow::startSelectedItem);

        return bindings;
    }

    /**
     * Returns false for an empty list. Otherwise it stops at the first available index.
     */
    static boolean anyAvailable(List<IndexNode> nodes) {
        for (IndexNode node : nodes) {
            if (node.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the first menu entry the default. It does nothing if the menu is null, disposed or
     * empty.
     */
    private static void setDefaultMenuItem(Menu popupMenu) {
        if (SwtUtils.isWidgetDisposedOrNull(popupMenu))
            return;
        if (popupMenu.getItemCount() == 0)
            return;
        popupMenu.setDefaultItem(popupMenu.getItem(0));
    }

    /**
     * State is saved after the refresh and the tool update, so the stored state matches what is
     * shown.
     */
    public void refreshAndFocus(boolean focus) {
        this.viewer.refresh();
        if (focus) {
            this.viewer.getTree().setFocus();
        }

        this.openTool();

        saveOwnState();
    }

    private void handleMouseSelect(MouseEvent event) {
        final TreeItem item = tree.getItem(new Point(event.x, event.y));
        if (item == null) {
            if (statsItem != null) {
                closeStatsPopup();
            }
            return;
        }
        final Object data = item.getData();

        // Clicking again on the item whose stats are already shown keeps the popup open instead of
        // rebuilding it.
        if (statsItem == data) {
            return;
        }

        // Only one stats popup exists at a time. Its close callback clears statsItem and
        // statsPopup before a new pair is set below.
        closeStatsPopup();

        if (data instanceof TreeNode) {
            final TreeNode treeNode = (TreeNode) data;

            // Only nodes with children get a stats popup. Clicking any other node just closes the
            // current popup.
            if (treeNode.hasChildren()) {

                // Captured before the popup is created, because creating it can change which
                // control has focus.
                Control focusControl = tree.getDisplay().getFocusControl();

                statsItem = treeNode;
                statsPopup =
                        new ValueEditorHost(
                                tree.toDisplay(event.x, event.y), tree.getShell(), tree,
                                () -> loadStats(true), // on Refresh
                                () -> { // on Close
                                    // Runs whenever the popup closes, whether the user closed it
                                    // or closeStatsPopup was called. This leaves statsItem null,
                                    // so the next hover or click starts fresh.
                                    statsItem = null;
                                    statsPopup = null;
                                },
                                true, true, null);

                statsPopup.setText("Retrieving stats ...");
                statsPopup.setVisible(true);

                loadStats(false);
                // On Linux, opening the popup can take focus away from the control that had it.
                // Focus is handed back, and runIfNotPending keeps a second restore from being
                // queued while one is still waiting.
                if (Platform2.isLinux() && (focusControl != null)) {
                    SwtUtils.runIfNotPending(focusControl, (Runnable) focusControl::setFocus);
                }
            }
        }
    }


    private void loadStats(boolean force) {
        // Keeps the popup that this request was made for. A later request may replace statsPopup,
        // and a result that arrives late must not be written into the newer popup.
        final ValueEditorHost popup = statsPopup;

        // Stats arrive through a callback that may run off the UI thread. The tree can already be
        // disposed by then, so the result is dropped before anything touches the display.
        statsItem.loadStats((Consumer<StyledString>) text -> {
            if (tree.isDisposed()) {
                return;
            }

            tree.getDisplay().asyncExec(() -> {
                // ignore results meant for a popup that has since been replaced
                if (statsPopup != popup) {
                    return;
                }

                // Even when it is still the current popup, it can be disposed between scheduling
                // and running, so it is checked again on the UI thread.
                if (statsPopup != null && !statsPopup.isDisposed()) {
                    statsPopup.setStyledText(text);
                }
            });
        }, force);
    }

    public void closeStatsPopup() {
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    /**
     * Paste depends on the type of the first selected node and on what the clipboard holds. Each
     * target type first checks its own menu state's canPaste and returns quietly if paste is not
     * allowed.
     */
    public void pasteConnectionItems() {
        if (!AppInfo.isAllowed(tree.getShell(), COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        TelemetryLogger.INSTANCE.logCopyAndPasteItemBetweenConnections();

        final Object selected = getFirstSelected();
        if (selected == null) {
            return;
        }

        if (selected instanceof ConnectionNode) {
            if (!buildConnectionMenuState().canPaste) {
                return;
            }
            ConnectionNode targetConnection = (ConnectionNode) selected;
            // When databases are on the clipboard and pasted onto a connection, the user confirms
            // first if either the source or the target has users in a database of the same name.
            // The check stops at the first database with users.
            if (clipboard.hasCollectionsViewsBuckets()) {
                boolean hasUsers = false;
                for (DatabaseNode dbNode : (LinkedList<DatabaseNode>) clipboard.collectionsViewsBuckets) {
                    boolean sourceHasUsers = hasUsers(dbNode.getConnection(), dbNode.getName());
                    boolean targetHasUsers = hasUsers(targetConnection.getConnection(), dbNode.getName());
                    if (sourceHasUsers || targetHasUsers) {
                        hasUsers = true;
                        break;
                    }
                }
                if (hasUsers && !MessageDialogs.confirm(AppWindow.getShell(), "Copy Databases",
                        "Please note that users and roles will not be copied.",
                        "CopyDataBasesBetweenServersWithoutUsersAndRoles")) {
                    return;
                }
                appWindow.copyDatabases(targetConnection, clipboard.collectionsViewsBuckets);
                return;
            }
            if (clipboard.hasCollections()) {
                appWindow.copyCollectionsToTarget(clipboard.collections, targetConnection);
            }
        } else if (selected instanceof DatabaseNode) {
            DatabaseNode targetDatabase = (DatabaseNode) selected;
            if (!buildCollectionMenuState().canPaste) {
                return;
            }
            if (clipboard.hasCollectionsViewsBuckets()) {
                // Pasting onto a database copies only the first database on the clipboard, and an
                // empty option holder is passed. The else-if chain means only the first matching
                // kind of clipboard content is pasted.
                appWindow.copyDatabaseInto((DatabaseNode) clipboard.collectionsViewsBuckets.getFirst(), targetDatabase, LazyOptionalHolder.createEmpty());
            } else if (clipboard.hasCollections()) {
                appWindow.copyIntoTarget(clipboard.collections, null, targetDatabase);
            } else if (clipboard.hasBuckets()) {
                pasteGridFsFiles(targetDatabase);
            } else if (clipboard.hasViews()) {
                appWindow.copyIntoTarget(null, clipboard.views, targetDatabase);
            } else if (clipboard.hasSystemCollections()) {
                appWindow.copyIntoTarget(clipboard.systemCollections, null, targetDatabase);
            }
        } else if (selected instanceof CollectionsGroupNode) {
            DatabaseNode targetDatabase = ((CollectionsGroupNode) selected).getDatabase();
            if (!(computeDatabaseState().canPaste)) {
                return;
            }
            if (clipboard.hasCollections()) {
                appWindow.copyIntoTarget(clipboard.collections, null, targetDatabase);
            }
        } else if (selected instanceof BucketsGroupNode) {
            DatabaseNode targetDatabase = ((BucketsGroupNode) selected).getDatabase();
            if (!(computeBucketState().canPaste)) {
                return;
            }
            if (clipboard.hasBuckets()) {
                pasteGridFsFiles(targetDatabase);
            }
        } else if (selected instanceof ViewsGroupNode) {
            DatabaseNode targetDatabase = ((ViewsGroupNode) selected).getDatabase();
            if (!(computeViewState().canPaste)) {
                return;
            }
            if (clipboard.hasViews()) {
                appWindow.copyIntoTarget(null, clipboard.views, targetDatabase);
            }
        } else if (selected instanceof SystemCollectionsGroupNode) {
            DatabaseNode targetDatabase = ((SystemCollectionsGroupNode) selected).getDatabase();
            if (!(computeSystemCollectionsState().canPaste)) {
                return;
            }
            if (clipboard.hasSystemCollections()) {
                appWindow.copyIntoTarget(clipboard.systemCollections, null, targetDatabase);
            }
        } else if (selected instanceof CollectionNode3) {
            CollectionNode3 targetCollection = (CollectionNode3) selected;
            if (!buildTableMenuState().canPaste) {
                return;
            }
            // On a collection, indexes take precedence over collections. The target's current
            // index names are passed with the reference.
            if (clipboard.hasIndexes()) {
                appWindow.copyIndexes(clipboard.indexes, new CollectionRef(targetCollection.getConnection(), targetCollection.getDatabaseName(), targetCollection.getName(), appWindow.listIndexNames(targetCollection)));
                TelemetryLogger.INSTANCE.logIndexPaste();
                TreeSelectionUtil.expandSelection(viewer, false);
            } else {
                appWindow.copyCollections(clipboard.collections, targetCollection);
            }
        } else if (selected instanceof IndexGroupNode) {
            CollectionNode3 targetCollection = ((IndexGroupNode) selected).getCollection();
            if (!buildIndexGroupMenuState().canPaste) {
                return;
            }
            if (clipboard.hasIndexes()) {
                appWindow.copyIndexes(clipboard.indexes, new CollectionRef(targetCollection.getConnection(), targetCollection.getDatabaseName(), targetCollection.getName(), appWindow.listIndexNames(targetCollection)));
                TelemetryLogger.INSTANCE.logIndexPaste();
            } else {
                appWindow.copyCollections(clipboard.collections, targetCollection);
                TreeSelectionUtil.expandSelection(viewer, false);
            }
        }
    }

    /**
     * Missing arguments or a failed lookup count as having no users. The failure is only logged,
     * so a lookup error never blocks the paste.
     */
    private boolean hasUsers(Connection3 connection, String databaseName) {
        if (connection == null || databaseName == null) {
            return false;
        }
        try {
            List users = appWindow.getConnectionManager().getUserService().getUsers(connection, databaseName);
            return users != null && !users.isEmpty();
        } catch (Exception e) {
            Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", connection, databaseName) + e);
            return false;
        }
    }

    /**
     * Each GridFS bucket is copied as its "<name>.files" and "<name>.chunks" collections. A bucket
     * is skipped unless both are found, and nothing is copied if no bucket qualifies.
     */
    private void pasteGridFsFiles(DatabaseNode targetDatabase) {
        List<CollectionNode3> targetCollections = new ArrayList<>();
        for (BucketNode bucket : (List<BucketNode>) clipboard.buckets) {
            CollectionNode3 files = bucket.getDatabase().findCollection(bucket.getName() + ".files");
            CollectionNode3 chunks = bucket.getDatabase().findCollection(bucket.getName() + ".chunks");
            if (files != null && chunks != null) {
                targetCollections.add(files);
                targetCollections.add(chunks);
            }
        }
        if (!targetCollections.isEmpty()) {
            appWindow.copyIntoTarget(targetCollections, null, targetDatabase);
        }
    }

    private void clearCollection() {
        if (getFirstSelected() instanceof CollectionNode3) {
            appWindow.deleteSelectedDocuments();
        }
    }

    /**
     * Returns null when the selection is not a stored function, a functions group or a summary
     * node.
     */
    public StoredFunctionsPanel getEditTarget() {
        final Object selected = getFirstSelected();
        if (selected instanceof CollectionNode) {
            CollectionNode collectionNode = (CollectionNode) selected;
            if (collectionNode.isStoredFunction()) {
                return appWindow.openStoredFunction(collectionNode);
            }
        } else if (selected instanceof FunctionsGroupNode || selected instanceof SummaryNode) {
            return appWindow.openStoredFunction(selected);
        }
        return null;
    }


    @Override
    public void openFirstSelected() {
        final Object selected = getFirstSelected();
        if (selected == null) return;
        openObject(selected);
    }

    @Override
    protected void openObject(final Object selected) {
        if (selected == null) return;

        if (selected instanceof CollectionNode) {
            CollectionNode col = (CollectionNode) selected;
            if (col.isStoredFunction()) {
                appWindow.openStoredFunction(selected);
                return;
            } else if (col.isSystemUsers() && AppInfo.isAllowed(AppFeature.USERS_TAB)) {
                int result = MessageDialogs.showOptionDialog(AppWindow.getShell(), "User Management",
                        "MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it is highly recommended to use "
                        + AppInfo.getProductName() + "'s dedicated Users Tab to manage your users.",
                        2, "system.users.direct_hotfix", new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL}, 0, 2);
                if (result == 0) {
                    appWindow.openUsersTab(col.getConnection(), col.getDatabaseName(), null);
                    return;
                } else if (result != 1) {
                    return;
                }
            } else if (col.isSystemRoles() && AppInfo.isAllowed(AppFeature.ROLES_TAB)) {
                int result = MessageDialogs.showOptionDialog(AppWindow.getShell(), "Role Management",
                        "MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it is highly recommended to use "
                        + AppInfo.getProductName() + "'s dedicated Roles Tab to manage your roles.",
                        2, "system.users.direct_hotfix",
                        new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL}, 0, 2);
                if (result == 0) {
                    appWindow.openRolesTab(col.getConnection(), col.getDatabaseName(), null);
                    return;
                } else if (result != 1) {
                    return;
                }
            }
            // If no viewer is allowed for the current mode, control falls through to IntelliShell
            // at the end of the method.
            if (dispatchByMode(col)) {
                return;
            }
        } else if (selected instanceof CollectionNode3) {
            if (dispatchByMode((CollectionNode3) selected)) {
                return;
            }
        } else if (selected instanceof CollectionNode2) {
            if (dispatchByMode((CollectionNode2) selected)) {
                return;
            }
        } else if (selected instanceof DatabaseNode
                || selected instanceof ConnectionNode
                || selected instanceof ReplicaSetNode
                || selected instanceof GroupNode) {
            viewer.setExpandedState(selected, true);
            return;
        } else if (selected instanceof IndexNode) {
            appWindow.refreshEditorPart(selected);
            return;
        } else if (selected instanceof IndexGroupNode) {
            appWindow.openItemTab(selected);
            return;
        } else if (selected instanceof CollectionHistoryNode) {
            CollectionHistoryNode historyNode = (CollectionHistoryNode) selected;
            appWindow.openCollectionHistory(historyNode.getCollection());
            return;
        } else if (selected instanceof HostNode) {
            openNodeInIntelliShell(selected);
            return;
        } else if (selected instanceof BucketNode && AppInfo.isAllowed(AppFeature.GRIDFS_TAB)) {
            openNode(selected);
            return;
        } else if (selected instanceof SummaryNode) {
            showSelectedNames();
            return;
        } else if (selected instanceof ObjectNode && AppInfo.isAllowed(AppFeature.USERS_TAB)) {
            appWindow.openUsersTabForSelection();
            return;
        } else if (selected instanceof RolesNode && AppInfo.isAllowed(AppFeature.ROLES_TAB)) {
            appWindow.openRolesTabForSelection();
            return;
        } else if (selected instanceof PlaceholderNode) {
            return;
        }
        // Fallback for any node type not handled above, and for nodes whose feature is not
        // allowed.
        openNodeInIntelliShell(selected);
    }

    /**
     * Opens the node in the default collection view type. Returns false when that view's feature
     * is not allowed, or, in the default case, when the node is neither a CollectionNode3 nor a
     * CollectionNode2, so the caller can fall back.
     */
    private boolean dispatchByMode(TreeNode node) {
        switch (AppProperties.getInstance().getDefaultCollectionViewType()) {
            case INTELLISHELL:
                if (AppInfo.isAllowed(INTELLISHELL)) {
                    openNodeInIntelliShell(node);
                    return true;
                }
                break;
            case AGGREGATION_BUILDER:
                if (AppInfo.isAllowed(AGGREGATION_EDITOR)) {
                    openAggregationEditor(connectionTreeSource);
                    return true;
                }
                break;
            case SQL:
                if (AppInfo.isAllowed(SQL_QUERY)) {
                    runSql(connectionTreeSource);
                    return true;
                }
                break;
            default:
                if (AppInfo.isAllowed(COLLECTION_TAB)) {
                    if (node instanceof CollectionNode3) {
                        openCollectionNode((CollectionNode3) node, connectionTreeSource);
                        return true;
                    } else if (node instanceof CollectionNode2) {
                        openView((CollectionNode2) node);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

}
