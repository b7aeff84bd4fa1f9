/*
 * Shows the open connections as a tree and decides, for whatever is selected, which actions apply
 * and then hands them to the application window. The constructor wires mouse, key, focus, drag and
 * paint listeners onto the tree that BaseNode builds. Each node type has a state method that fills
 * an OptionFlags from the selection; the context menu builders (populateMenu and its add...Menu
 * helpers), the keyboard bindings, copySelected and copyNames all read those flags. An internal
 * ExplorerSelection acts as the copy buffer: copy methods replace it, and paste methods and menu
 * states read it. Registered listener sets hear about connection, database and collection changes,
 * and the expanded connection nodes are saved and restored through StatefulObject.
 */
package app.eldanex.gui;

import static app.utils.AppFeature.AGGREGATION_EDITOR;
import static app.utils.AppFeature.COLLECTION_TAB;
import static app.utils.AppFeature.COPY_CONNECTION_TREE_ITEMS;
import static app.utils.AppFeature.INTELLISHELL;
import static app.utils.AppFeature.SQL_QUERY;
import static app.utils.actions.ShortcutAction2.GENERAL_COLLAPSE;
import static app.utils.actions.ShortcutAction2.GENERAL_COLLAPSE_RECURSIVELY;
import static app.utils.actions.ShortcutAction2.GENERAL_EXPAND;
import static app.utils.actions.ShortcutAction2.GENERAL_EXPAND_RECURSIVELY;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_COLLECTION_CLEAR;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_COLLECTION_COPY;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_COLLECTION_DROP;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_DATABASE_COPY_DATABASES;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_DATABASE_DROP;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_DATABASE_PASTE_DATABASES;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_GRIDFS_COPY;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_GRIDFS_DROP;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_INDEX_COPY;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_INDEX_DROP;
import static app.utils.actions.ShortcutAction2.MAIN_MENU_INDEX_EDIT;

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
import app.utils.DragDataRegistry;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import app.utils.gui.ValueEditorHost;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.Experiment;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TreeSelectionUtil;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.BaseNode;
import app.eldanex.gui.FilteredTreeViewer;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.CollectionHistoryNode;
import t3.utils.treeview.CollectionNode;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.CollectionRef;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexGroupNode;
import t3.utils.treeview.TreeItemData;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.PlaceholderNode;
import t3.utils.treeview.ReplicaSetNode;
import t3.utils.explorer.node.RolesNode;
import t3.utils.treeview.FunctionItem;
import t3.utils.treeview.TreeNode;
import t3.utils.explorer.node.GridFsBucketsNode;
import t3.utils.explorer.node.CollectionsNode;
import t3.utils.explorer.node.FunctionsNode;
import t3.utils.explorer.node.SystemNode;
import t3.utils.explorer.node.ViewsNode;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.math3.util.Pair;
import app.task.ui.TaskType;
import app.task2.ExportTask;
import app.utils.ArrayUtils2;
import app.utils.CollectionStats;
import app.utils.FeatureFlags;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.search.SearchTabOpener;
import t3.eldanex.gui.intellishell.ShellLaunchConfig;
import t3.utils.export.gui.wizard.MultiSourceWizard;
import t3.utils.export.gui.wizard.SourceListWizard;
import t3.utils.export.wizard.ExportWizardDialog;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.gui.wizard.DialogHelper;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.DatabaseChildNode;
import t3.utils.treeview.RoleNode;
import t3.utils.explorer.node.UsersNode;
import t3.utils.dock.tabs.TabContainer;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.connman.Connection4;
import t3.utils.connman.version.ServerVersion;
import app.utils.gui.ActionMenuItem;
import app.utils.settings.AppTab;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import org.eclipse.swt.events.SelectionListener;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.role.RoleType;
import app.utils.TextUtils2;
import java.util.Arrays;
import java.util.Iterator;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import com.mongodb.connection.ClusterConnectionMode;
import java.util.Collection;
import java.util.Collections;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import app.eldanex.gui.index.IndexEvent;
import app.eldanex.gui.index.IndexNotifier;
import app.utils.Clipboard2;
import app.utils.ComputingMap;
import app.utils.connman.ConnectionUriDialog;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.treeview.IndexRef;
import t3.utils.treeview.ServerTreeContentProvider;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.TimeUnit;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import t3.eldanex.gui.function.FunctionDialogs;
import t3.eldanex.gui.copyusers.PasswordEditor;
import t3.eldanex.gui.ac.roles.RolesPanel;
import t3.eldanex.gui.ac.roles.DialogMode;
import app.utils.NestedMap;
import t3.utils.role.RoleEntry;
import t3.utils.role.Role;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.NoteEditDialog;
import t3.utils.treeview.StarredItemNode;
import t3.utils.treeview.StarredNode;
import app.utils.state.AppState;

/**
 * Tree view of the open connections.
 */
public final class ConnectionTreeView extends BaseNode implements StatefulObject {

    /**
     * Window that carries out nearly every action; this view mostly picks the target from the
     * selection and delegates to it.
     */
    final AppWindow appWindow;

    /** The tree widget, its viewer and the view's top control, as set up by BaseNode. */
    final Tree tree;
    final FilteredTreeViewer viewer;
    final Control control;

    /**
     * Copy buffer for tree items, separate from the system clipboard. Each copy method replaces it
     * with a new instance before filling one of its lists, so a new copy always drops the previous
     * one. Paste methods and the menu states read which lists are filled. Names, aliases and notes
     * go to the system clipboard through Clipboard2 instead.
     */
    private ExplorerSelection clipboard = new ExplorerSelection();

    /**
     * Tree item whose stats popup is currently shown, if any.
     */
    private TreeNode statsItem = null;

    /**
     * Popup currently showing the stats of {@code statsItem}, if any.
     */
    ValueEditorHost statsPopup = null;

    /**
     * Toolbar group read once from the application properties for the GlobalToolbar experiment.
     * Several menu builders compare it with "B" to choose between hiding an item and showing it
     * disabled with a tooltip.
     */
    private final String edition = AppProperties.getInstance().getToolbarGroup(Experiment.GlobalToolbar);

    /**
     * Icon drawn after the label of any node that has a note. The dark theme gets one icon;
     * otherwise the choice depends on whether the platform is a Mac.
     */
    Image annotationImage = IconRegistry2.getIcon(ThemeSettings.instance.isDarkTheme() ? GuiIcon.ElementAnnotation : Platform2.isMac() ? GuiIcon.ElementAnnotationMac : GuiIcon.ElementAnnotationWin);
    /**
     * Bounds are cached once so the PaintItem listener can centre the icon vertically without
     * asking for them on every paint.
     */
    Rectangle annotationBounds = annotationImage.getBounds();

    /**
     * Despite their names, these four sets hold listeners, not tree nodes. selectedNodes and
     * checkedNodes both hear notifyListeners and disposeViewsFor. connectionListeners hears index
     * creation and objectListeners hears collection changes. LinkedHashSet keeps notification in
     * registration order and ignores a duplicate registration.
     */
    private Set<ConnectionEventListener> selectedNodes = new LinkedHashSet<>();
    private Set<ConnectionEventListener> checkedNodes = new LinkedHashSet<>();
    private Set<ConnectionEventListener> connectionListeners = new LinkedHashSet<>();
    private final Set<ConnectionEventListener> objectListeners = new LinkedHashSet<>();

    /**
     * Tab name passed when a collection or view is opened through the default-action path
     * (dispatchByMode).
     */
    private final String connectionTreeSource = "connectionTree";
    /**
     * Key under which the StateManager stores this view's state; newStateId returns the same text.
     */
    private static final String openConnectionsTreeKey = "OpenConnectionsTree";


    /**
     * Tabs that show a connection's data register here: they are told when the open connections
     * change and when a database is removed (see notifyListeners and disposeViewsFor). The
     * LinkedHashSets keep registration order and ignore duplicates.
     */
    public void register(ConnectionEventListener listener) {
        selectedNodes.add(listener);
    }

    public void unregister(ConnectionEventListener listener) {
        selectedNodes.remove(listener);
    }

    /**
     * Listeners added here get the same notifications as those added through register:
     * open-connection changes and database removal.
     */
    public void addNodeCheckListener(ConnectionEventListener listener) {
        checkedNodes.add(listener);
    }

    public void removeNodeCheckListener(ConnectionEventListener listener) {
        checkedNodes.remove(listener);
    }

    /**
     * Collection listeners are told about created indexes and changed collections. They are kept
     * in two sets, and unregisterCollectionListener must remove from both.
     */
    public void registerCollectionListener(ConnectionEventListener listener) {
        connectionListeners.add(listener);
        objectListeners.add(listener);
    }

    public void unregisterCollectionListener(ConnectionEventListener listener) {
        connectionListeners.remove(listener);
        objectListeners.remove(listener);
    }


    /**
     * Entry point for building the view. StatefulObject.instantiate gets the stored state and the
     * parent and window as key values; the package constructor below takes the same two keys. When
     * no view comes back, a fresh one is built and activated. The restored path does not call
     * activate here.
     */
    public static ConnectionTreeView getOrCreate(Composite parent, AppWindow appWindow) {
        AppState state = StateManager.getInstance().getState(openConnectionsTreeKey);
        KeyValues values = new KeyValues("parent", parent, "appWindow", appWindow);
        // A null result means there was no stored state or it could not be turned into a view;
        // both cases fall through to a new view.
        ConnectionTreeView view = (ConnectionTreeView) StatefulObject.instantiate(ConnectionTreeView.class, state, values);
        if (view == null) {
            // no stored state: create a fresh view
            view = new ConnectionTreeView(parent, appWindow);
            view.activate();
        }
        return view;
    }

    /**
     * Construction from saved state: the full widget setup runs first, so every listener is in
     * place before restoreState adds connection nodes and starts connecting them.
     */
    ConnectionTreeView(TreeState state, KeyValues values) {
        this((Composite) values.get("parent"), (AppWindow) values.get("appWindow"));
        restoreState(state);
    }

    /**
     * Takes the tree, viewer and top control that BaseNode's constructor created, then attaches
     * behaviour. The window reference is set before createMenuBindings, whose actions refer to it.
     */
    private ConnectionTreeView(Composite parent, AppWindow appWindow) {
        super(parent);
        this.tree = resultTree;
        this.viewer = treeViewer;
        this.control = getControl();
        // Tags the tree widget with a fixed key and value so other code can find this component by
        // its data.
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
        this.appWindow = appWindow;

        // Key bindings are built once; each binding checks its own condition against the selection
        // at the moment the key is pressed.
        ShortcutTable menuBindings = createMenuBindings();
        ShortcutListeners.attachKeyListeners(tree, menuBindings);
        // The listener objects get this view so they can call back into it; the mouse listener,
        // for example, leads to handleMouseSelect.
        tree.addTreeListener(new TreeExpandCollapseListener(this));
        tree.addMouseListener(new TreeMouseListener(this));
        tree.addFocusListener(new OwnerFocusListener(this));

        tree.addSelectionListener(new OpenToolListener(this));
        // Any selection, by click, keys or program, sets the menu entries that act on it.
        getTreeViewer().addSelectionChangedListener(_ -> appWindow.enableAllActions());

        tree.addMouseTrackListener(new TreeHoverListener(this));

        // Closes the stats popup as soon as the pointer moves over a different item or over empty
        // space. Items are compared by their data objects, so moving within the same item keeps
        // the popup open.
        tree.addMouseMoveListener(
                (e) -> {
                    final TreeItem item = tree.getItem(new Point(e.x, e.y));
                    final Object data = item == null ? null : item.getData();

                    if (statsItem != data) {
                        // the pointer left the item whose stats are shown: close the popup, if any
                        closeStatsPopup();
                    }
                }
        );

        // Drag offers text, either copied or moved. The data comes from getSelectedNodes each time
        // a drag starts, so it always reflects the current selection.
        viewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() },
                new DragSourceListener2(this, DragDataRegistry.DRAG_QB, ConnectionTreeView.this::getSelectedNodes));

        // Draws the note icon after the item's text. Example: an item at x=40 with text width 100
        // gets the icon at x=140, or 155 on Linux. With a row height of 20 and an icon height of
        // 16 the icon goes at y+2. Math.max keeps a taller icon from being drawn above the row.
        tree.addListener(SWT.PaintItem, (Event event) -> {
            final Object data = event.item.getData();
            if (data instanceof TreeNode && ((TreeNode) data).getNote() != null) {
                int xPos = event.x + event.width + (Platform2.isLinux() ? 15 : 0);
                int yPos = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
                event.gc.drawImage(annotationImage, xPos, yPos);
            }
        });

        // On a Mac, scrolling by scroll bar or wheel also closes the stats popup and forces a full
        // redraw, through redrawOnEvent.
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

        // Sets the enabled state of the window's actions once at startup, before any selection
        // event has done so.
        appWindow.enableAllActions();
    }

    /**
     * Shared handler for the Mac scroll events: the popup would no longer sit at its item after a
     * scroll, so it is closed, and the tree is repainted.
     */
    private void redrawOnEvent(Event event) {
        closeStatsPopup();
        tree.redraw();
    }

    /**
     * Builds the keyboard bindings. One shortcut may be bound several times with different
     * when-conditions; the type of the first selected node and the matching menu state decide
     * which action fits. For example, the collection-copy key is bound for collection groups, view
     * groups, system collections, collections and views, and each binding checks the copy flag of
     * that node type's menu state, so the key copies only where the menu would offer Copy.
     */
    private ShortcutTable createMenuBindings() {
        final ShortcutTable bindings = new ShortcutTable();

        bindings
                .forBinding(MAIN_MENU_COLLECTION_DROP)
                .when(() -> getFirstSelected() instanceof CollectionNode3)
                .run(appWindow::deleteSelectedCollections);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_DROP)
                .when(() -> getFirstSelected() instanceof ViewNode)
                .run(appWindow::dropSelectedViews);
        bindings
                .forBinding(MAIN_MENU_DATABASE_DROP)
                .when(() -> getFirstSelected() instanceof DatabaseNode)
                .run(appWindow::deleteSelectedDatabases);
        bindings
                .forBinding(MAIN_MENU_INDEX_DROP)
                .when(() -> getFirstSelected() instanceof IndexNode)
                .run(appWindow::dropSelectedIndexes);
        bindings
                .forBinding(MAIN_MENU_GRIDFS_DROP)
                .when(() -> getFirstSelected() instanceof BucketNode)
                .run(appWindow::dropSelectedBuckets);
        // No when-condition here; clearCollection itself returns unless the first selected node is
        // a CollectionNode3.
        bindings
                .forBinding(MAIN_MENU_COLLECTION_CLEAR)
                .run(this::clearCollection);

        // Refresh-all runs reloadSelectedItem, which passes the first selected node's connection,
        // or null when nothing is selected, to the connection manager's refreshAll.
        bindings
                .forBinding(ShortcutAction2.CONNECTION_TREE_REFRESH_ALL)
                .run(this::reloadSelectedItem);
        // The refresh-selected-item shortcut runs the first action the selection's menu allows, in
        // this order: open, edit, reload. If none is allowed, it does nothing.
        bindings
                .forBinding(ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM)
                .run(() -> {
                    final OptionFlags menuState = getMenuForSelection();
                    if (menuState.canOpen) {
                        openSelectedItem();
                    } else if (menuState.canEdit) {
                        editSelectedItem();
                    } else if (menuState.canReload) {
                        openSelectedItem();
                    }
                });
        // The database copy needs a DatabaseNode first and a database menu state whose selection
        // holds only databases; through withCapabilities, canCopyDatabases is the
        // showCopyDatabases flag.
        bindings
                .forBinding(MAIN_MENU_DATABASE_COPY_DATABASES)
                .when(() -> ((getFirstSelected() instanceof DatabaseNode) && buildCollectionMenuState().canCopyDatabases))
                .run(this::copyDatabases);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionsNode) && computeDatabaseState().copyItem))
                .run(this::copyCollectionsFrom);
        bindings
                .forBinding(MAIN_MENU_GRIDFS_COPY)
                .when(() -> ((getFirstSelected() instanceof GridFsBucketsNode) && computeBucketState().copyItem))
                .run(this::copyBucketsFrom);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof ViewsNode) && computeViewState().copyItem))
                .run(this::copyViewsFrom);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionNode) && buildFunctionMenuState().canCopy))
                .run(this::copySystemCollections);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof CollectionNode3) && buildTableMenuState().canCopy))
                .run(this::copyCollections);
        bindings
                .forBinding(MAIN_MENU_COLLECTION_COPY)
                .when(() -> ((getFirstSelected() instanceof ViewNode) && buildDatabaseMenuState().canCopy))
                .run(this::copyViews);
        bindings
                .forBinding(MAIN_MENU_INDEX_COPY)
                .when(() -> ((getFirstSelected() instanceof IndexNode) && computeObjectState().copyItem))
                .run(this::copyIndexes);
        bindings
                .forBinding(MAIN_MENU_GRIDFS_COPY)
                .when(() -> ((getFirstSelected() instanceof BucketNode) && buildBucketMenuState().canCopy))
                .run(this::copyBuckets);

        bindings
                .forBinding(ShortcutAction2.CONNECTION_TREE_COPY_NAME)
                .run(this::copyNames);
        // Paste has no when-condition; pasteConnectionItems checks the feature, the target type
        // and that type's paste flag itself.
        bindings
                .forBinding(MAIN_MENU_DATABASE_PASTE_DATABASES)
                .run(this::pasteConnectionItems);
        // The disconnect shortcut is bound to disconnectSelected.
        bindings
                .forBinding(ShortcutAction2.CONNECTION_TREE_DISCONNECT)
                .run(this::disconnectSelected);

        // TreeSelectionUtil receives false for one level and true for the whole subtree, for both
        // expanding and collapsing.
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
                .run(appWindow::editSelectedIndex);

        return bindings;
    }

    /**
     * True as soon as one index is not unavailable; an empty list gives false.
     */
    static boolean anyAvailable(List<IndexNode> nodes) {
        for (IndexNode node : nodes) {
            if (!node.isUnavailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the menu's first item its default. A null, disposed or empty menu is left alone.
     */
    private static void setDefaultMenuItem(Menu popupMenu) {
        if (SwtUtils.isWidgetDisposedOrNull(popupMenu))
            return;
        if (popupMenu.getItemCount() == 0)
            return;
        popupMenu.setDefaultItem(popupMenu.getItem(0));
    }

    /**
     * Refreshes the viewer, optionally gives the tree focus, resets the tool state through
     * openTool and then saves the view's state. The save comes last so it records the tree as
     * refreshed. restoreState calls this once for every restored connection.
     */
    public void refreshAndFocus(boolean focus) {
        this.viewer.refresh();
        if (focus) {
            this.viewer.getTree().setFocus();
        }

        this.openTool();

        saveOwnState();
    }

    /**
     * Click handler for the stats popup. A click on empty space closes any popup. A click on the
     * item whose stats are already shown does nothing. Any other click closes the current popup
     * and, if the new node has details, opens one at the click point showing a placeholder text
     * until loadStats fills it.
     */
    void handleMouseSelect(MouseEvent event) {
        final TreeItem item = tree.getItem(new Point(event.x, event.y));
        if (item == null) {
            if (statsItem != null) {
                closeStatsPopup();
            }
            return;
        }
        final Object data = item.getData();

        if (statsItem == data) {
            return;
        }

        closeStatsPopup();

        if (data instanceof TreeNode) {
            final TreeNode treeNode = (TreeNode) data;

            // Only nodes with details get a stats popup. Clicking any other node just closes the
            // current popup.
            if (treeNode.hasDetails()) {

                // Focus is read before the popup opens. On Linux it is handed back to that control
                // afterwards, queued so it is not requested twice.
                Control focusControl = tree.getDisplay().getFocusControl();

                statsItem = treeNode;
                // The popup is placed at the click point in display coordinates. Its refresh
                // action reloads with force=true, and its close action clears both fields so the
                // next click starts over.
                statsPopup =
                        new ValueEditorHost(
                                tree.toDisplay(event.x, event.y), tree.getShell(), tree,
                                () -> loadStats(true), // on Refresh
                                () -> { // on Close
                                    statsItem = null;
                                    statsPopup = null;
                                },
                                true, true, null);

                statsPopup.setText("Retrieving stats ...");
                statsPopup.setVisible(true);

                // The first load is not forced, so the node may answer from data it already holds.
                loadStats(false);
                if (Platform2.isLinux() && (focusControl != null)) {
                    SwtUtils.runIfNotPending(focusControl, (Runnable) focusControl::setFocus);
                }
            }
        }
    }


    /**
     * Fetches the tooltip text of statsItem and shows it in the popup. The popup at call time is
     * captured, so a late answer can be matched against the popup that asked for it. The callback
     * posts the update with asyncExec so the widget is touched on the UI thread. statsItem must be
     * set when this is called; both callers run only while a popup is open.
     */
    private void loadStats(boolean force) {
        final ValueEditorHost popup = statsPopup;

        statsItem.fetchToolTipText((Consumer<StyledString>) text -> {
            // Checked before asyncExec because SWT throws when a disposed widget's display is
            // requested.
            if (tree.isDisposed()) {
                return;
            }

            tree.getDisplay().asyncExec(() -> {
                // ignore results meant for a popup that has since been replaced
                if (statsPopup != popup) {
                    return;
                }

                if (statsPopup != null && !statsPopup.isDisposed()) {
                    statsPopup.setStyledText(text);
                }
            });
        }, force);
    }

    /**
     * Closes the popup, if one is open. The fields are not cleared here.
     */
    public void closeStatsPopup() {
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    /**
     * Pastes the copy buffer into the first selected node. The feature check comes first, then
     * telemetry is logged even if nothing ends up pasted. The target type chooses what may be
     * pasted, and every branch checks that type's paste flag again, so the shortcut cannot paste
     * where the context menu would not offer Paste. Only one kind of content is pasted per call.
     */
    public void pasteConnectionItems() {
        if (!AppInfo.checkFeature(tree.getShell(), COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        TelemetryLogger.INSTANCE.logCopyAndPasteItemBetweenConnections();

        final Object selected = getFirstSelected();
        if (selected == null) {
            return;
        }

        // Server target: copied databases take precedence over copied collections; the return
        // after the database copy keeps both from being pasted together.
        if (selected instanceof ConnectionNode) {
            if (!buildSequenceMenuState().canPaste) {
                return;
            }
            ConnectionNode targetConnection = (ConnectionNode) selected;
            if (clipboard.hasCollectionsViewsBuckets()) {
                boolean hasUsers = false;
                // Checks each copied database by name on both its own connection and the target
                // connection, and stops at the first database that has users on either side.
                // Example: copying "sales", where the target has a "sales" database with users,
                // ends the loop with hasUsers true.
                for (DatabaseNode dbNode : (LinkedList<DatabaseNode>) clipboard.collectionsViewsBuckets) {
                    boolean sourceHasUsers = hasUsers(dbNode.getConnection(), dbNode.getName());
                    boolean targetHasUsers = hasUsers(targetConnection.getConnection(), dbNode.getName());
                    if (sourceHasUsers || targetHasUsers) {
                        hasUsers = true;
                        break;
                    }
                }
                // Users and roles are not copied, so the user must confirm when either side has
                // users. The dialog is keyed so it can be remembered; if the user cancels, nothing
                // is pasted.
                if (hasUsers && !MessageDialogs.confirmOkCancelOnce(AppWindow.getShell(), "Copy Databases",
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
            // Database target. Content is chosen in this order: copied databases, then
            // collections, then GridFS buckets, then views, then system collections, and only the
            // first kind that is present is pasted.
            DatabaseNode targetDatabase = (DatabaseNode) selected;
            if (!buildCollectionMenuState().canPaste) {
                return;
            }
            if (clipboard.hasCollectionsViewsBuckets()) {
                // Only the first copied database is merged into the target, even when several were
                // copied.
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
        } else if (selected instanceof CollectionsNode) {
            // The group nodes below (collections, buckets, views, system) all resolve to their
            // owning database, and each pastes only the kind of item that matches it.
            DatabaseNode targetDatabase = ((CollectionsNode) selected).getDatabase();
            if (!(computeDatabaseState().pasteItem)) {
                return;
            }
            if (clipboard.hasCollections()) {
                appWindow.copyIntoTarget(clipboard.collections, null, targetDatabase);
            }
        } else if (selected instanceof GridFsBucketsNode) {
            DatabaseNode targetDatabase = ((GridFsBucketsNode) selected).getDatabase();
            if (!(computeBucketState().pasteItem)) {
                return;
            }
            if (clipboard.hasBuckets()) {
                pasteGridFsFiles(targetDatabase);
            }
        } else if (selected instanceof ViewsNode) {
            DatabaseNode targetDatabase = ((ViewsNode) selected).getDatabase();
            if (!(computeViewState().pasteItem)) {
                return;
            }
            if (clipboard.hasViews()) {
                appWindow.copyIntoTarget(null, clipboard.views, targetDatabase);
            }
        } else if (selected instanceof SystemNode) {
            DatabaseNode targetDatabase = ((SystemNode) selected).getDatabase();
            if (!(computeCollectionsState().pasteItem)) {
                return;
            }
            if (clipboard.hasSystemCollections()) {
                appWindow.copyIntoTarget(clipboard.systemCollections, null, targetDatabase);
            }
        } else if (selected instanceof CollectionNode3) {
            // Collection target: copied indexes are pasted onto it, with the collection's current
            // index names passed along in the CollectionRef. If no indexes were copied, the copied
            // collections are pasted into it instead.
            CollectionNode3 targetCollection = (CollectionNode3) selected;
            if (!buildTableMenuState().canPaste) {
                return;
            }
            if (clipboard.hasIndexes()) {
                appWindow.copyIndexes(clipboard.indexes, new CollectionRef(targetCollection.getConnection(), targetCollection.getDatabaseName(), targetCollection.getName(), appWindow.listIndexNames(targetCollection)));
                TelemetryLogger.INSTANCE.logIndexPaste();
                TreeSelectionUtil.expandSelection(viewer, false);
            } else {
                appWindow.copyCollections(clipboard.collections, targetCollection);
            }
        } else if (selected instanceof IndexGroupNode) {
            // Index folder target: handled the same way as a collection, using the folder's owning
            // collection.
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
     * Returns false for a null connection or database name, and also when the lookup fails; the
     * failure is only logged, so a failed lookup neither blocks the paste nor triggers the
     * warning.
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
     * A GridFS bucket is pasted as its two backing collections, found in the source bucket's
     * database: bucket "fs" is copied as "fs.files" and "fs.chunks". A bucket missing either
     * collection is skipped, and nothing is pasted when no bucket qualifies.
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

    /**
     * Clearing is delegated to the window, which works on the selection itself; this only checks
     * the first node's type.
     */
    private void clearCollection() {
        if (getFirstSelected() instanceof CollectionNode3) {
            appWindow.clearSelectedCollections();
        }
    }

    /**
     * Opens the stored-function editor for a system JS collection, the functions group or a single
     * function, and returns the editor. Any other selection returns null, and the callers then do
     * nothing.
     */
    public StoredFunctionsPanel getEditTarget() {
        final Object selected = getFirstSelected();
        if (selected instanceof CollectionNode) {
            CollectionNode collectionNode = (CollectionNode) selected;
            if (collectionNode.isSystemJs()) {
                return appWindow.openStoredFunction(collectionNode);
            }
        } else if (selected instanceof FunctionsNode || selected instanceof FunctionItem) {
            return appWindow.openStoredFunction(selected);
        }
        return null;
    }


    /** BaseNode's abstract "open the first selected item" hook (declared there as sU()). */
    @Override
    public void sU() {
        openFirstSelected();
    }

    /** BaseNode calls this when a search result is clicked: the object is opened. */
    @Override
    protected void onSelectionChanged(Object selected) {
        openObject(selected);
    }

    /**
     * Entry from the open-first-selected hook; nothing happens with an empty selection.
     */
    public void openFirstSelected() {
        final Object selected = getFirstSelected();
        if (selected == null) return;
        openObject(selected);
    }

    /**
     * Default action for a node, used by double-click, Enter and search results. Containers such
     * as databases and connections are expanded. Collections and views open in the user's default
     * view through dispatchByMode. Special nodes open their own tabs. Anything not handled, or a
     * node whose tab feature is not allowed, falls through to IntelliShell at the end.
     */
    protected void openObject(final Object selected) {
        if (selected == null) return;

        if (selected instanceof CollectionNode) {
            CollectionNode col = (CollectionNode) selected;
            if (col.isSystemJs()) {
                appWindow.openStoredFunction(selected);
                return;
            } else if (col.isSystemUsers() && AppInfo.isFeatureAllowed(AppFeature.USERS_TAB)) {
                int result = MessageDialogs.showRememberedMessage(AppWindow.getShell(), "User Management",
                        "MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it is highly recommended to use "
                        + AppInfo.getName() + "'s dedicated Users Tab to manage your users.",
                        2, "system.users.direct_hotfix", new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL}, 0, 2);
                if (result == 0) {
                    appWindow.openUsersTab(col.getConnection(), col.getDatabaseName(), null);
                    return;
                } else if (result != 1) {
                    return;
                }
            } else if (col.isSystemRoles() && AppInfo.isFeatureAllowed(AppFeature.ROLES_TAB)) {
                int result = MessageDialogs.showRememberedMessage(AppWindow.getShell(), "Role Management",
                        "MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it is highly recommended to use "
                        + AppInfo.getName() + "'s dedicated Roles Tab to manage your roles.",
                        2, "system.users.direct_hotfix",
                        new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL}, 0, 2);
                if (result == 0) {
                    appWindow.openRolesTab(col.getConnection(), col.getDatabaseName(), null);
                    return;
                } else if (result != 1) {
                    return;
                }
            }
            // When the default view cannot be used, execution continues to the IntelliShell
            // fallback at the end of the method.
            if (dispatchByMode(col)) {
                return;
            }
        } else if (selected instanceof CollectionNode3) {
            if (dispatchByMode((CollectionNode3) selected)) {
                return;
            }
        } else if (selected instanceof ViewNode) {
            if (dispatchByMode((ViewNode) selected)) {
                return;
            }
        } else if (selected instanceof DatabaseNode
                || selected instanceof ConnectionNode
                || selected instanceof ReplicaSetNode
                || selected instanceof t3.utils.explorer.node.TreeNode) {
            // Container nodes are only expanded; their children are what gets opened.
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
        } else if (selected instanceof BucketNode && AppInfo.isFeatureAllowed(AppFeature.GRIDFS_TAB)) {
            openNode(selected);
            return;
        } else if (selected instanceof FunctionItem) {
            showSelectedNames();
            return;
        } else if (selected instanceof ObjectNode && AppInfo.isFeatureAllowed(AppFeature.USERS_TAB)) {
            appWindow.openUsersTabForSelection();
            return;
        } else if (selected instanceof RolesNode && AppInfo.isFeatureAllowed(AppFeature.ROLES_TAB)) {
            appWindow.openRolesTabForSelection();
            return;
        } else if (selected instanceof PlaceholderNode) {
            // Placeholder rows exist only while content loads; they have no action.
            return;
        }
        // Also reached by collections and views whose default view is not allowed, and by buckets,
        // users and roles nodes whose tab feature is missing.
        openNodeInIntelliShell(selected);
    }

    /**
     * Opens the node in the default collection view type. Returns false when that view's feature
     * is not allowed, or, in the default case, when the node is neither a CollectionNode3 nor a
     * ViewNode, so the caller can fall back.
     */
    private boolean dispatchByMode(TreeNode node) {
        // Reads the default view type from the properties on every call. The aggregation and SQL
        // branches ignore the node argument and act on the current sole selection, so the node is
        // expected to be the selected one.
        switch (AppProperties.getInstance().getDefaultCollectionViewType()) {
            case INTELLISHELL:
                if (AppInfo.isFeatureAllowed(INTELLISHELL)) {
                    openNodeInIntelliShell(node);
                    return true;
                }
                break;
            case AGGREGATION_BUILDER:
                if (AppInfo.isFeatureAllowed(AGGREGATION_EDITOR)) {
                    openAggregationEditor(connectionTreeSource);
                    return true;
                }
                break;
            case SQL:
                if (AppInfo.isFeatureAllowed(SQL_QUERY)) {
                    runSql(connectionTreeSource);
                    return true;
                }
                break;
            default:
                if (AppInfo.isFeatureAllowed(COLLECTION_TAB)) {
                    if (node instanceof CollectionNode3) {
                        openCollectionNode((CollectionNode3) node, connectionTreeSource);
                        return true;
                    } else if (node instanceof ViewNode) {
                        openView((ViewNode) node);
                        return true;
                    }
                }
                break;
        }
        return false;
    }



  /**
   * Opens the selected collection or view in a collection tab with the given tab name; for any
   * other selection it shows a warning and puts focus back on the tree.
   */
  public void openCollection(String tabName) {
    Object selected = getFirstSelected();

    if(selected instanceof CollectionNode3) {
      openCollectionNode((CollectionNode3) selected, tabName);
    } else if(selected instanceof ViewNode) {
      openView((ViewNode) selected);
    } else {
      MessageDialogs.showWarning(tree.getShell(), "Open Collection", "Please select a collection or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }


  /**
   * Unavailable nodes are ignored without a message.
   */
  private void openCollectionNode(CollectionNode3 node, String tabName) {
    if(node == null || node.isUnavailable()) {
      return;
    }

    Connection3 conn = node.getConnection();
    appWindow.openCollectionView(conn, node.getDatabaseName(), node.getName(), tabName);
  }

  /**
   * Drops the first selected collection through the window; other node types and unavailable
   * collections are ignored.
   */
  final void dropCollection() {
    Object selected = getFirstSelected();

    if(selected instanceof CollectionNode3) {
      CollectionNode3 node = (CollectionNode3) selected;
      if(node.isUnavailable()) {
        return;
      }

      Connection3 conn = node.getConnection();
      appWindow.dropCollectionOf(conn, node.getDatabaseName(), node.getName());
    }
  }

  public void openSelectedView() {
    Object selected = getFirstSelected();
    if(selected instanceof ViewNode) {
      openView((ViewNode) selected);
    }
  }

  /**
   * Opens the view's data tab. This differs from the public openView(), which opens the view's
   * definition for editing.
   */
  private void openView(ViewNode node) {
    if(node == null || node.isUnavailable()) {
      return;
    }

    Connection3 conn = node.getConnection();
    appWindow.openViewNode(conn, node.getDatabaseName(), node.getName());
  }

  final void dropView() {
    Object selected = getFirstSelected();

    if(selected instanceof ViewNode) {
      ViewNode node = (ViewNode) selected;
      if(node.isUnavailable()) {
        return;
      }

      Connection3 conn = node.getConnection();
      appWindow.dropViewOf(conn, node.getDatabaseName(), node.getName());
    }
  }

  /**
   * Describes the sole selection as (connection, database, collection), trying three sources in
   * turn. A collection, or an index whose collection is used, gives all three. A database or a
   * node inside a database gives (connection, db, null). Any other tree node gives (connection,
   * null, null). Example: selecting database "sales" gives (conn, "sales", null). With zero or
   * several nodes selected, every step finds nothing and the result is null.
   */
  public CollectionStats getSelectedInfo() {
    CollectionStats node = getSelectedObjectInfo();
    if(node != null) {
      return node;
    }

    Pair<Connection3, String> stats = getSelectedConnectionPair();
    if(stats != null) {
      return new CollectionStats(stats.getFirst(), stats.getSecond(), null);
    }

    Object selected = getSoleSelected();
    if(selected instanceof TreeNode) {
      return new CollectionStats(((TreeNode) selected).getConnection(), null, null);
    }
    return null;
  }

  /**
   * Groups the selected collections, views and indexes by connection and keeps only the first
   * connection in selection order. Example: A.db1.c1, B.db2.c2, A.db1.c3 gives (A, [(db1,c1),
   * (db1,c3)]); B's entry is dropped. A selection with nothing usable returns null.
   */
  public Pair<Connection3, List<Pair<String, String>>> groupByConnection() {
    List<CollectionStats> selections = collectSelectedInfos();

    Map<Connection3, List<CollectionStats>> map = selections.stream()
        .collect(Collectors.groupingBy(o -> (Connection3) o.first));

    return selections.stream()
        .map(s -> (Connection3) s.first)
        .distinct()
        .findFirst()
        .map(c -> {

          var collect = map.get(c)
              .stream()
              .map(cc -> new Pair<>((String) cc.second, (String) cc.third))
              .collect(Collectors.toList());
          return new Pair<>(c, collect);
        }).orElse(null);
  }

  /**
   * The single-node path allows system collections but not views; collectSelectedInfos uses the
   * opposite settings.
   */
  private CollectionStats getSelectedObjectInfo() {
    return toInfo(getSoleSelected(), false, true);
  }

  /**
   * Nodes that toInfo turns into null are skipped, so a mixed selection gives a shorter list
   * rather than failing.
   */
  private List<CollectionStats> collectSelectedInfos() {
    Object[] selectedData = getSelectedData();
    List<CollectionStats> results = new ArrayList<>();
    for(Object obj : selectedData) {
      CollectionStats stats = toInfo(obj, true, false);
      if(stats != null) {
        results.add(stats);
      }
    }
    return results;
  }

  /**
   * views lets ViewNode count and system lets system collections count; an IndexNode maps
   * to its owning collection. Any other node yields null.
   */
  private CollectionStats toInfo(Object obj, boolean views, boolean system) {
    CollectionStats result = null;
    if(obj instanceof CollectionNode3 node) {
      // A regular collection always counts; a system collection counts only when system is true.
      if(!node.isSystemNode() || system) {
        result = new CollectionStats(node.getConnection(), node.getDatabaseName(), node.getName());
      }
    } else if(views && obj instanceof ViewNode) {
      result = new CollectionStats(((ViewNode) obj).getConnection(), ((ViewNode) obj).getDatabaseName(), ((ViewNode) obj).getName());
    } else if(obj instanceof IndexNode node) {
      result = new CollectionStats(node.getConnection(), node.getDatabaseName(), node.getCollectionName());
    }
    return result;
  }

  private CollectionStats getSelectedViewInfo() {
    Object selected = getSoleSelected();
    if(selected instanceof ViewNode) {
      return new CollectionStats(((ViewNode) selected).getConnection(), ((ViewNode) selected).getDatabaseName(), ((ViewNode) selected).getName());
    } else {
      return null;
    }
  }

  /**
   * Pairs the sole selected database, or the database that owns the sole selected node, with its
   * connection; anything else gives null.
   */
  private Pair<Connection3, String> getSelectedConnectionPair() {
    Object selected = getSoleSelected();
    DatabaseNode dbNode = null;
    if(selected instanceof DatabaseNode) {
      dbNode = (DatabaseNode) selected;
    } else if(selected instanceof DatabaseChildNode) {
      dbNode = ((DatabaseChildNode) selected).getDatabase();
    }

    if(dbNode == null) {
      return null;
    }

    return new Pair<>(dbNode.getConnection(), dbNode.getName());
  }


  /**
   * Delegates to the window's openImport; nothing in the tree itself is reloaded here.
   */
  public void refreshConnections() {
    appWindow.openImport();
  }


  /**
   * Exports the selected items. A replica set or one of its member hosts aborts the whole export
   * with an error, as does a node whose connection is not saved in the connection manager. Items
   * with no export source are skipped. When no source remains, the general export wizard opens so
   * the user can choose the sources there.
   */
  public void exportSelected() {
    List<ConnectionTreeSource> selectedSources = new ArrayList<>();
    final List<TreeItem> selectedItems = Arrays.asList(getSelectedItems());

    for(final TreeItem selected : selectedItems) {

      if(selected.getData() instanceof HostNode || selected.getData() instanceof ReplicaSetNode) {
        MessageDialogs.showError(
            getParent().getShell(),
            "Invalid export source",
            "Exporting replica set members is not possible.\n\nPlease export the entire replica set instead. ");
        return;
      }


      {
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
        var connectionId = toConnectionNode(selected.getData()).getId();
        if(connectionManager.findConnection(connectionId) == null) {
          MessageDialogs.showError(
              getParent().getShell(),
              "Failed to retrieve connection",
              "This connection is not saved in the connection manager.");
          return;
        }
      }

      // ExportSourceRules decides which node types can be exported; it returns null for the rest.
      final ConnectionTreeSource src = ExportSourceRules.toExportSource(selected.getData());

      if(src != null) {
        selectedSources.add(src);
      }
    }

    if(selectedSources.isEmpty()) {
      openExportWizard();
    } else {
      runExport(selectedSources);
    }

  }

  /**
   * Opens the multi-source export wizard. Result 0 (OK) starts the export with the wizard's
   * choices and result 1 (cancel) does nothing. Any other result opens the task the dialog loaded
   * in an export tab.
   */
  private void openExportWizard() {
    MultiSourceWizard wizard = new MultiSourceWizard();
    ExportWizardDialog dlg = new ExportWizardDialog(AppWindow.getShell(), wizard, Set.of(TaskType.EXPORT));
    final int openResult = dlg.open();
    switch(openResult) {
      case 0 -> appWindow.startExport(wizard.getSelectedSources(), wizard.getExportFormat(), "T3WizardDialog");
      case 1 -> {
      }
      default -> OpenTabManager.getInstance().openExport((ExportTask) dlg.getLoadedTask());
    }
  }

  private void runExport(List<ConnectionTreeSource> selectedSources) {
    // With the ROBO flag enabled, the export starts at once in mongodump format, without a wizard;
    // otherwise the wizard asks for the format and only OK starts the export.
    if(FeatureFlags.ROBO.isEnabled()) {
      appWindow.startExport(selectedSources, ExportFormat.MONGODUMP, "OpenConnectionsTree");
    } else {
      SourceListWizard wizard = new SourceListWizard(selectedSources);
      final DialogHelper dlg = new DialogHelper(AppWindow.getShell(), wizard);
      final int openResult = dlg.open();
      if(openResult == 0) {
        appWindow.startExport(selectedSources, wizard.getExportFormat(), "OpenConnectionsTree");
      }
    }
  }

  /**
   * Collects export sources from the selection in the same way exportSelected does, but without
   * the replica-set check. It returns null, not an empty list, after showing the error for an
   * unsaved connection, so callers must treat null as "aborted".
   */
  public List<ConnectionTreeSource> collectExportItems() {
    List<ConnectionTreeSource> items = new ArrayList<>();
    final List<TreeItem> selectedItems = Arrays.asList(getSelectedItems());

    for(final TreeItem selected : selectedItems) {

      {
        ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
        var connectionId = toConnectionNode(selected.getData()).getId();
        if(connectionManager.findConnection(connectionId) == null) {
          MessageDialogs.showError(
              getParent().getShell(),
              "Failed to retrieve connection",
              "This connection is not saved in the connection manager.");
          return null;
        }
      }

      final ConnectionTreeSource src = ExportSourceRules.toExportSource(selected.getData());

      if(src != null) {
        items.add(src);
      }
    }

    return items;
  }

  /**
   * Returns the list stored under the key, first creating and storing an empty one if there is
   * none.
   */
  private List<String> getOrCreateList(String collectionName, HashMap<String, List<String>> destinationCollectionNameTable) {
    List<String> destinationCollectionNames = destinationCollectionNameTable.get(collectionName);

    if(destinationCollectionNames == null) {
      destinationCollectionNames = new ArrayList<>();
      destinationCollectionNameTable.put(collectionName, destinationCollectionNames);
    }
    return destinationCollectionNames;
  }

  /**
   * Replaces the table entry for this database with the names of all its collections, views,
   * buckets and entries from the four child stores. The database must have loaded its children;
   * otherwise IllegalStateException carries a message asking the user to refresh or expand it, and
   * the table is left unchanged.
   */
  private void fillCollectionNames(DatabaseNode databaseNode, HashMap<String, List<String>> destinationCollectionNameTable) throws IllegalStateException {
    if(!databaseNode.hasLoadedCollections() || !databaseNode.hasLoadedFunctions() || //
        !databaseNode.hasLoadedViews() || !databaseNode.hasLoadedViews()) {
      throw new IllegalStateException("Please refresh or expand database '" + databaseNode.getName() + "' @ " + databaseNode.getServerName()
          + " first\nin order to read in the database's collections.");
    }

    // The old entry is removed and a new list put in before filling, so names from an earlier fill
    // never mix with the new ones.
    destinationCollectionNameTable.remove(databaseNode.getName());
    List<String> destinationCollections = new ArrayList<>();

    destinationCollectionNameTable.put(databaseNode.getName(), destinationCollections);

    for(CollectionNode3 coll : databaseNode.getCollectionStore().getChildren()) {
      destinationCollections.add(coll.getName());
    }

    for(ViewNode view : databaseNode.getFunctionStore().getChildren()) {
      destinationCollections.add(view.getName());
    }

    for(Object bucketObject : databaseNode.getProcedureStore().getChildren()) {
      final BucketNode bucket = (BucketNode) bucketObject;
      final String name = bucket.getName();
      destinationCollections.add(name);
    }

    for(CollectionNode view : databaseNode.getViewStore().getChildren()) {
      destinationCollections.add(view.getName());
    }
  }

  public void openSelected() {
    Object obj = getFirstSelected();
    if(obj == null) {
      return;
    }
    openNode(obj);
  }

  /**
   * Opens the GridFS tab. An editable collection node opens its bucket's tab and a bucket node
   * opens its own. Unavailable nodes and any other type are ignored.
   */
  private void openNode(Object selectedItem) {
    if(selectedItem instanceof CollectionNode3) {
      CollectionNode3 node = (CollectionNode3) selectedItem;
      if(node.isUnavailable()) {
        return;
      }

      Connection3 conn = node.getConnection();
      if(node.isEditable()) {
        appWindow.openGridFsTab(conn, node.getDatabaseName(), node.getBucketName());
      }
    } else if(selectedItem instanceof BucketNode) {
      BucketNode node = (BucketNode) selectedItem;
      if(node.isUnavailable()) {
        return;
      }

      appWindow.openGridFsTab(node.getConnection(), node.getDatabaseName(), node.getName());
    }
  }

  /**
   * Needs exactly one selected collection or view; a multi-selection shows the same warning as a
   * wrong type.
   */
  public void openAggregationEditor(String tabName) {
    Object soleSelected = getSoleSelected();

    if(!(soleSelected instanceof CollectionNode3) && //
        !(soleSelected instanceof ViewNode)) {
      MessageDialogs.showWarning(tree.getShell(), "Aggregation Editor",
          "Please select a collection or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    } else {
      // The cast is valid only because both accepted types are DatabaseObjectNode subtypes; adding
      // a type to the check needs the same guarantee.
      DatabaseObjectNode selected = (DatabaseObjectNode) soleSelected;
      if(selected.isUnavailable()) {
        return;
      }

      Connection3 conn = selected.getConnection();
      appWindow.openAggregationEditorImpl(appWindow.getTabArea().getActiveFolder(), conn, selected.getDatabaseName(), selected.getName(), true, tabName);
    }
  }

  /**
   * Only top-level tree items are examined, so the list follows the tree's order of connections.
   */
  public List<Connection3> getConnections() {
    TreeItem[] items = getTree().getItems();
    List<Connection3> connections = new ArrayList<>();
    for(TreeItem item : items) {
      Object obj = item.getData();
      if(obj instanceof ConnectionNode) {
        ConnectionNode node = (ConnectionNode) obj;
        connections.add(node.getConnection());
      }
    }
    return connections;
  }

  /**
   * Matches on the connection info's id among the top-level connection nodes and returns the first
   * match, or null.
   */
  public Connection3 findConnectionById(UUID id) {
    TreeItem[] items = getTree().getItems();
    List<Connection3> connections = new ArrayList<>();
    for(TreeItem item : items) {
      Object obj = item.getData();
      if(obj instanceof ConnectionNode) {
        ConnectionNode node = (ConnectionNode) obj;
        if(Objects.equals(node.getConnection().getInfo().getId(), id)) {
          return node.getConnection();
        }
      }
    }
    return null;
  }

  /**
   * Opens an aggregation editor on the query's collection in the active folder and loads the
   * query. A null editor means it could not be opened; a failure while loading is only logged.
   */
  public void copyQueryToAggregation(AggregateQuery query, String tabName) {
    AggregationComposite aggregationEditor = appWindow.openAggregationEditor(
        appWindow.getTabArea().getActiveFolder(),
        query.getConnection(),
        query.getDatabaseName(),
        query.getCollectionName(),
        tabName);

    if(aggregationEditor == null) {
      return;
    }

    try {
      aggregationEditor.loadAggregateQuery(null, query);
    } catch(Exception ex) {
      Logger.error(ex, "Cannot copy query to Aggregation Editor: ");
    }
  }

  /**
   * Map-reduce can start from a database, a stored function (its database is used) or a
   * collection. Only the collection case fills collectionName; the others pass null so the tab
   * starts without a collection.
   */
  public void openMapReduce() {

    Object selectedUntypped = getFirstSelected();
    DatabaseNode databaseNode = null;
    String collectionName = null;
    if(selectedUntypped instanceof DatabaseNode) {
      databaseNode = (DatabaseNode) selectedUntypped;
    } else if(selectedUntypped instanceof FunctionItem) {
      databaseNode = ((FunctionItem) selectedUntypped).getDatabase();
    } else if(selectedUntypped instanceof CollectionNode3) {
      collectionName = ((CollectionNode3) selectedUntypped).getName();
      databaseNode = ((CollectionNode3) selectedUntypped).getDatabase();
    } else {
      MessageDialogs.showWarning(tree.getShell(), "Map-Reduce Tab",
          "Please select a database or collection in the connection tree in the left-hand pane.");
      tree.setFocus();
      return;
    }

    appWindow.openMapReduce(
        appWindow.getTabArea().getActiveFolder(), databaseNode.getConnection(), databaseNode.getName(),
        collectionName, null, null, null);
  }

  /**
   * Shows a warning and focuses the tree when nothing is selected; otherwise the first selected
   * node decides how the shell starts.
   */
  public void openIntelliShell(TabContainer container, String tabName) {
    final Object selected = getFirstSelected();

    if(selected == null) {
      MessageDialogs.showWarning(tree.getShell(), "IntelliShell",
          "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    } else {
      openIntelliShellFor(selected, container, tabName);
    }
  }

  /**
   * Works out the database and start command for a new shell tab from the node type. Collections
   * and views start with a find on themselves, users and roles with a get for their name, and most
   * other nodes only set the database. A connection or replica member prefers a database named
   * "test" and otherwise takes the first database, or none. Non-tree objects are ignored.
   */
  private void openIntelliShellFor(final Object selectedUntyped, TabContainer container, String tabName) {
    if(!(selectedUntyped instanceof TreeNode)) {
      return;
    }
    ReplicaSetMemberDescription host = null;
    String databaseName = null;
    ShellLaunchConfig launchConfig = null;
    String launchParam = "";
    final TreeNode selected = (TreeNode) selectedUntyped;
    Connection3 conn = selected.getConnection();

    if(selected instanceof CollectionNode3) {
      databaseName = ((CollectionNode3) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.COLLECTION_FIND;
      launchParam = selected.getName();
    } else if(selected instanceof ViewNode) {
      databaseName = ((ViewNode) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.COLLECTION_FIND;
      launchParam = selected.getName();
    } else if(selected instanceof DatabaseNode) {
      databaseName = selected.getName();
    } else if(selected instanceof ConnectionNode connectionNode) {

      if(connectionNode.findChild("test") != null) {
        databaseName = "test";
      } else {
        final java.util.List<DatabaseNode> databases = connectionNode.getChildren();

        if(!databases.isEmpty()) {
          databaseName = databases.get(0).getName();
        }
      }
    } else if(selected instanceof HostNode) {
      host = ((HostNode) selected).getHost();
      Logger.debug("Opening IntelliShell to replica member {0}", host);

      // A replica member node sits two levels below its connection node; this cast depends on that
      // shape of the tree.
      ConnectionNode connectionNode = (ConnectionNode) selected.getParent().getParent();

      if(connectionNode.findChild("test") != null) {
        databaseName = "test";
      } else {
        final java.util.List<DatabaseNode> databases = connectionNode.getChildren();

        if(!databases.isEmpty()) {
          databaseName = databases.get(0).getName();
        }
      }
    } else if(selected instanceof FunctionItem) {
      databaseName = ((FunctionItem) selected).getDatabaseName();
    } else if(selected instanceof IndexNode) {
      if(((IndexNode) selected).getDatabase() != null) {
        databaseName = ((IndexNode) selected).getDatabase().getName();
      }
    } else if(selected instanceof BucketNode) {
      databaseName = ((BucketNode) selected).getDatabaseName();
    } else if(selected instanceof FunctionItem) {
      databaseName = ((FunctionItem) selected).getDatabaseName();
    } else if(selected instanceof ObjectNode) {
      databaseName = ((ObjectNode) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.GET_USER;
      launchParam = selected.getName();
    } else if(selected instanceof RoleNode) {
      databaseName = ((RoleNode) selected).getDatabaseName();
      launchConfig = ShellLaunchConfig.GET_ROLE;
      launchParam = selected.getName();
    }

    // The host is copied into a final local so the lambda can capture it. A supplier is passed
    // only for member nodes, and null means the normal connection is used.
    final ReplicaSetMemberDescription selectedHost = host;

    appWindow.openShellTab(container, conn, databaseName,
        launchConfig, launchParam, selectedHost != null ? () -> selectedHost : null, selected::getColor,
        tab -> {
        },
        ex -> {
        }, null, null, tabName);
  }

  /**
   * Opens the shell in the window's active folder under the tab name "connectionTree".
   */
  private void openNodeInIntelliShell(Object selectedUntyped) {
    openIntelliShellFor(selectedUntyped, appWindow.getTabArea().getActiveFolder(), "connectionTree");
  }


  /**
   * The SQL tab needs the sole selected node. A collection or view fills the collection, a stored
   * function or a database fills only the database, and anything else shows a warning.
   */
  public void openSqlTab(TabContainer container, String tabName) {
    Object selected = getSoleSelected();

    if(selected instanceof CollectionNode3 || selected instanceof ViewNode) {
      DatabaseObjectNode node = (DatabaseObjectNode) selected;
      if(node.isUnavailable()) {
        return;
      }

      appWindow.openSqlTab(container, node.getConnection(), node.getDatabaseName(), node.getName(), tabName);
    } else if(selected instanceof FunctionItem) {
      FunctionItem node = (FunctionItem) selected;
      appWindow.openSqlTab(container, node.getConnection(), node.getDatabaseName(), null, tabName);
    } else if(selected instanceof DatabaseNode) {
      DatabaseNode node = (DatabaseNode) selected;
      appWindow.openSqlTab(container, node.getConnection(), node.getName(), null, tabName);
    } else {
      MessageDialogs.showWarning(tree.getShell(), "SQL Tab",
          "Please select a database, collection, or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }

  public void runSql(String tabName) {
    openSqlTab(appWindow.getTabArea().getActiveFolder(), tabName);
  }

  public void openSearch() {
    TabContainer container = appWindow.getTabArea().getActiveFolder();
    searchIn(container);
  }

  /**
   * Search scope narrows with the node: a connection searches everything, a stored function or
   * database searches that database, and a collection searches that collection. Views and other
   * nodes get a warning.
   */
  public void searchIn(TabContainer container) {
    Object selected = getSoleSelected();

    if(selected instanceof ConnectionNode) {
      SearchTabOpener.openSearchTab(container, ((ConnectionNode) selected).getConnection(), null, null);
    } else if(selected instanceof FunctionItem) {
      FunctionItem node = (FunctionItem) selected;
      SearchTabOpener.openSearchTab(container, node.getConnection(), node.getDatabaseName(), null);
    } else if(selected instanceof DatabaseNode) {
      DatabaseNode node = (DatabaseNode) selected;
      SearchTabOpener.openSearchTab(container, node.getConnection(), node.getName(), null);
    } else if(selected instanceof CollectionNode3) {
      CollectionNode3 node = (CollectionNode3) selected;
      SearchTabOpener.openSearchTab(container, node.getConnection(), node.getDatabaseName(), node.getName());
    } else {
      MessageDialogs.showWarning(tree.getShell(), "Search in...",
          "Please select a connection/database/collection in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }

  public void openTool() {
    // Resets the window's view panel with default data options each time the tool is opened.
    appWindow.getViewPanel().applyOptions(new DataOptions());
    // Both branches enable the actions, whatever the selection is.
    if(ArrayUtils2.isNullOrEmpty(getSelectedData())) {
      appWindow.enableAllActions();
    } else {
      appWindow.enableAllActions();
    }
  }

  /**
   * Decides whether the selection may be exported as one source. It is false for an empty
   * selection, for any non-tree object, for nodes from different connections (compared by
   * identity), and for an index met before the first database object. Example: two databases on
   * one connection give true; two databases on different connections give false.
   */
  private boolean isSingleConnectionSelection() {
    Object[] selectedData = this.getSelectedData();

    if(selectedData == null || selectedData.length == 0) {
      return false;
    }

    Connection3 conn = null;
    for(Object aSelectedData : selectedData) {
      if(!(aSelectedData instanceof TreeNode)) {
        return false;
      }

      TreeNode node = (TreeNode) aSelectedData;
      if(conn == null) {
        conn = node.getConnection();
      }
      if(conn != node.getConnection()) {
        return false;
      }

      if(node instanceof IndexNode) {
        return false;
      }

      // This returns on the first DatabaseObjectNode, so its availability decides the result and
      // any later selected nodes are never checked for connection, type or availability.
      if(node instanceof DatabaseObjectNode) {
        return !((DatabaseObjectNode) node).isUnavailable();
      }
    }

    return true;
  }

  /**
   * Returns the menu state for the first selected node's type. It is used by copyNames and by the
   * refresh-selected-item shortcut. The order matters: CollectionNode is tested before
   * CollectionNode3. An unknown type or an empty selection gives a fresh state with every flag at
   * its default.
   */
  public OptionFlags getMenuForSelection() {
    OptionFlags info = new OptionFlags();

    Object selected = this.getFirstSelected();
    if(selected instanceof ConnectionNode) {
      return buildSequenceMenuState();
    } else if(selected instanceof DatabaseNode) {
      return buildCollectionMenuState();
    } else if(selected instanceof SystemNode) {
      return computeCollectionsState();
    } else if(selected instanceof CollectionNode) {
      return buildFunctionMenuState();
    } else if(selected instanceof CollectionsNode) {
      return computeDatabaseState();
    } else if(selected instanceof CollectionNode3) {
      return buildTableMenuState();
    } else if(selected instanceof IndexNode) {
      return computeObjectState();
    } else if(selected instanceof GridFsBucketsNode) {
      return computeBucketState();
    } else if(selected instanceof BucketNode) {
      return buildBucketMenuState();
    } else if(selected instanceof ViewsNode) {
      return computeViewState();
    } else if(selected instanceof ViewNode) {
      return buildDatabaseMenuState();
    } else if(selected instanceof HostNode) {
      return computeDefaultState();
    } else if(selected instanceof FunctionsNode) {
      return computeStoredFunctionState();
    } else if(selected instanceof FunctionItem) {
      return computeItemState();
    } else if(selected instanceof UsersNode) {
      return computeIndexesState();
    } else if(selected instanceof ObjectNode) {
      return computeLvState();
    } else if(selected instanceof RolesNode) {
      return computeRolesState();
    } else if(selected instanceof RoleNode) {
      return computeUsersState();
    }

    return info;
  }

    /**
     * Menu state for databases. The connection is taken from the last tree node in the selection.
     * A placeholder anywhere yields the empty state, and an external database makes the state
     * read-only. Most entries need exactly one database on one connection; copy databases and copy
     * name accept many. Example: two databases on one connection enable copy databases, copy all
     * and copy name, disable drop and open, and set hasMultipleSelected.
     */
    public OptionFlags getDatabaseMenuState() {
        OptionFlags state = new OptionFlags();
        List<DatabaseNode> databases = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof TreeNode) {
                    connection = ((TreeNode) node).getConnection();
                }
            }
            boolean sameConnection = haveSameConnection(selection);
            boolean allDatabases = true;
            for (Object node : selection) {
                if (node instanceof DatabaseNode) {
                    DatabaseNode database = (DatabaseNode) node;
                    databases.add(database);
                    if (database.isExternal()) {
                        state.readOnly = true;
                    }
                } else {
                    if (node instanceof PlaceholderNode) {
                        return state;
                    }
                    allDatabases = false;
                }
            }
            if (databases.isEmpty()) {
                return state;
            }
            boolean clustered = connection.isSharded() || connection.isReplicaSet();
            state.showIntelliShell = sameConnection && allDatabases && databases.size() == 1;
            state.showSqlEditor = sameConnection && allDatabases && databases.size() == 1;
            state.showSearchValues = sameConnection && allDatabases && databases.size() == 1;
            state.showDrop = sameConnection && allDatabases && databases.size() == 1;
            state.showCopyDatabases = allDatabases;
            state.showCopyName = allDatabases;
            // Paste into a database needs a filled copy buffer that holds no indexes and no whole
            // databases; databases are pasted on a server node instead.
            state.showPaste = sameConnection && allDatabases && databases.size() == 1
                    && !clipboard.isEmpty() && clipboard.indexes.isEmpty() && !clipboard.hasDatabases();
            state.showExport = isSingleConnectionSelection();
            state.showImport = sameConnection && allDatabases && databases.size() == 1;
            state.showCopy = sameConnection && allDatabases;
            state.showAddCollection = sameConnection && allDatabases && databases.size() == 1;
            // Adding views needs server version 3.3 or later, in addition to the add-collection
            // conditions.
            state.showAddView = state.showAddCollection
                    && connection.isVersionAtLeast(ServerVersion.of(3, 3));
            state.showManageRoles = state.showManageUsers = sameConnection && allDatabases && databases.size() == 1;
            state.showStoredFunctions = sameConnection && allDatabases && databases.size() == 1;
            state.showCopyCollectionNames = sameConnection && allDatabases && databases.size() == 1;
            state.showQueryProfiler = sameConnection && allDatabases && databases.size() == 1;
            state.showStatistics = sameConnection && allDatabases && databases.size() == 1;
            state.showCurrentOperations = sameConnection && allDatabases && databases.size() == 1;
            state.showRefresh = sameConnection && allDatabases && databases.size() == 1;
            state.showHideFromIntelliShell = sameConnection && allDatabases && databases.size() == 1;
            state.showDatabaseProperties = sameConnection && allDatabases && databases.size() == 1;
            state.hasMultipleSelected = databases.size() > 1;
            state.showAliasAndNote = allDatabases && databases.size() == 1;
            return state;
        }
        return state;
    }

    /**
     * Builds the database context menu from the state with capabilities added, in a fixed order.
     * Read-only (external) databases still show import, add, manage roles, stored functions, copy
     * names, statistics and operations, but disabled. The SQL migration submenu reads the import
     * and export flags copied by withCapabilities.
     */
    private void addDatabaseMenuItems(Menu menu) {
        OptionFlags state = buildCollectionMenuState();
        if (state.showIntelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (state.showSqlEditor) {
            addOpenSqlItem(menu);
        }
        if (state.showSearchValues) {
            addSearchValuesItem(menu);
        }
        if (state.showIntelliShell || state.showSqlEditor || state.showSearchValues) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCopyDatabases) {
            addCopyDatabasesItem(menu, state);
        }
        if (state.showDrop) {
            addDropDatabaseItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
        }
        if (state.showPaste) {
            addPasteCollectionsItem(menu);
        }
        if (state.showExport) {
            addExportItem(menu, "&Export Collections...");
        }
        if (state.showImport) {
            addActionItem(menu, "&Import Collections...", !state.readOnly);
        }
        addSqlMigrationMenu(menu, state, true, false);
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, true, false);
        }
        if (state.showCopy) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addCopyAllCollectionsItem(menu, state);
        }
        if (state.showAddCollection) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addAddCollectionItem(menu, "Add &Collection...", !state.readOnly);
            if (state.showAddView) {
                addAggregationStageItem(menu, "Add &View...", !state.readOnly);
            }
            addAddBucketItem(menu, !state.readOnly);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showManageUsers) {
            addManageUsersItem(menu);
        }
        if (state.showManageRoles) {
            addManageRolesItem(menu, "Ma&nage Roles", !state.readOnly);
        }
        if (state.showStoredFunctions) {
            addStoredFunctionsItem(menu, !state.readOnly);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCopyCollectionNames) {
            addCopyCollectionNamesItem(menu, !state.readOnly);
        }
        if (state.showQueryProfiler) {
            addQueryProfilerItem(menu, () -> TelemetryLogger.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        }
        if (state.showStatistics) {
            addDbStatisticsItem(menu, !state.readOnly);
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, !state.readOnly);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showHideFromIntelliShell) {
            addHideFromIntelliShellItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showDatabaseProperties) {
            addDatabasePropertiesItem(menu);
        }
    }

    /**
     * State for index folders. hasMultipleSelected is still at its default here, so paste depends
     * only on the buffer holding indexes; adding and managing indexes need exactly one selected
     * node.
     */
    public OptionFlags getIndexesMenuState() {
        OptionFlags state = new OptionFlags();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof TreeNode) {
                    connection = ((TreeNode) node).getConnection();
                }
            }
            if (connection == null) {
                return state;
            }
            state.showAddIndex = selection.length == 1;
            state.showPaste = !state.hasMultipleSelected && clipboard.hasIndexes();
            state.showManageIndexes = selection.length == 1;
            return state;
        }
        return state;
    }

    /**
     * Menu state for regular collections. It follows the database rules, except that dropping only
     * needs all collections to share a database, and the GridFS view needs a single GridFS
     * collection. Paste needs a single collection and a buffer holding only collections or
     * indexes. Example: three collections of one database allow drop, copy, clear, copy name,
     * export and masking, but not open, rename or statistics.
     */
    public OptionFlags getCollectionMenuState() {
        OptionFlags state = new OptionFlags();
        List<CollectionNode3> collections = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof TreeNode) {
                    connection = ((TreeNode) node).getConnection();
                }
            }
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allCollections = true;
            for (Object node : selection) {
                // This test comes before the CollectionNode3 test, so a system collection is never
                // added to the list, even if it also is a CollectionNode3. Mixing system and
                // regular collections disables the pure-collection actions.
                if (node instanceof CollectionNode) {
                    allCollections = false;
                } else if (node instanceof CollectionNode3) {
                    collections.add((CollectionNode3) node);
                } else {
                    if (node instanceof PlaceholderNode) {
                        return state;
                    }
                    allCollections = false;
                }
            }
            if (collections.isEmpty()) {
                return state;
            }
            if (connection == null) {
                return state;
            }
            state.showIntelliShell = sameConnection && allCollections && collections.size() == 1;
            state.showOpenTab = sameConnection && allCollections && collections.size() == 1;
            state.showSqlEditor = state.showOpenTab;
            state.showAggregationEditor = state.showOpenTab;
            state.showMapReduce = state.showOpenTab;
            state.showSearchValues = state.showOpenTab;
            state.showRename = sameConnection && allCollections && collections.size() == 1;
            state.showDuplicate = sameConnection && allCollections && collections.size() == 1;
            state.showGridFsView = state.showOpenTab && collections.get(0).isGridFsCollection();
            state.showDrop = sameParent && allCollections;
            state.showCopyName = allCollections;
            state.showExport = isSingleConnectionSelection();
            state.showImport = sameConnection && allCollections && collections.size() == 1;
            state.showCopy = state.showClear = sameConnection && allCollections;
            state.showAddIndex = sameConnection && allCollections && collections.size() == 1;
            state.showValidator = sameConnection && allCollections && collections.size() == 1
                    && collections.get(0).supportsValidator();
            state.showAddView = sameConnection && allCollections && collections.size() == 1
                    && connection.isVersionAtLeast(ServerVersion.of(3, 3));
            state.showStatistics = sameConnection && allCollections && collections.size() == 1;
            state.showQueryProfiler = sameConnection && allCollections && collections.size() == 1;
            state.showCurrentOperations = sameConnection && allCollections && collections.size() == 1;
            state.showRefresh = sameConnection && allCollections && collections.size() == 1;
            state.showHideFromIntelliShell = sameConnection && allCollections;
            state.showAnalyzeSchema = sameConnection && allCollections && collections.size() == 1;
            state.showResetSchema = sameConnection && allCollections && collections.size() == 1;
            state.showManageIndexes = sameConnection && allCollections && collections.size() == 1;
            state.showStatistics = sameConnection && allCollections && collections.size() == 1;
            state.showRefresh = sameConnection && allCollections && collections.size() == 1;
            state.hasMultipleSelected = collections.size() > 1;
            state.showDataMasking = allCollections && sameConnection;
            state.showAliasAndNote = allCollections && collections.size() == 1;
            // Databases, views, roles and buckets in the buffer block pasting into a collection,
            // even if collections or indexes are also present.
            boolean canPaste = !clipboard.hasDatabases() && !clipboard.hasViews() && !clipboard.hasRoles()
                    && !clipboard.hasBuckets() && (clipboard.hasCollections() || clipboard.hasIndexes());
            state.showPaste = !state.hasMultipleSelected && allCollections && canPaste;
            return state;
        }
        return state;
    }

    /**
     * Builds the collection context menu. The open entry matching the default view type gets Enter
     * as its accelerator, mirroring dispatchByMode, and the collection tab entry becomes the
     * menu's default item. Duplicate and validator entries are built inline with their own
     * listeners.
     */
    private void addCollectionMenuItems(Menu menu) {
        OptionFlags state = buildTableMenuState();
        if (state.showGridFsView && addOpenGridFsViewItem(menu) != null) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showOpenTab) {
            ActionMenuItem item = addOpenCollectionTabItem(menu);
            if (item != null) {
                // Only the Enter label is set here; the actual open-on-Enter behaviour comes from
                // openObject.
                if (AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.COLLECTION_VIEW) {
                    item.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(item);
            }
            addOpenCollectionPageSizeItem(menu);
        }
        if (state.showIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showSqlEditor) {
            MenuItem item = addOpenSqlItem(menu);
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showAggregationEditor) {
            ActionMenuItem item = addOpenAggregationEditorItem(menu);
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showMapReduce) {
            addOpenMapReduceItem(menu);
        }
        if (state.showSearchValues) {
            addSearchValuesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        // a separator follows only if one of the data items below was added
        boolean addedDataItem = false;
        if (state.showExport) {
            addedDataItem = true;
            addExportItem(menu, "&Export " + TextUtils2.selectForm("Collection", !state.hasMultipleSelected) + "...");
        }
        if (state.showImport) {
            addedDataItem = true;
            addActionItem(menu, "&Import Data...", true);
        }
        if (state.showDrop) {
            addedDataItem = true;
            addDropCollectionItem(menu, state);
        }
        if (state.showCopyName) {
            addedDataItem = true;
            addCopyNameItem(menu, state);
        }
        if (state.showPaste) {
            addedDataItem = true;
            addPasteCollectionsItem(menu);
        }
        if (addedDataItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        addSqlMigrationMenu(menu, state, false, true);
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, false, true);
        }
        if (state.showRename) {
            addRenameCollectionItem(menu);
        }
        if (state.showDuplicate) {
            ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("D&uplicate Collection");
            item.applyBlankImage();
            item.addSelectionListener(new ShowOptionsListener(this));
        }
        if (state.showClear) {
            addClearCollectionItem(menu, state);
        }
        if (state.showCopy) {
            addCollectionCopyItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAddIndex) {
            addGenericItem(menu, "Add Inde&x...");
        }
        if (state.showValidator) {
            ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Add / Edit &Validator...");
            item.applyBlankImage();
            item.addSelectionListener(new EditValidatorListener(this));
        }
        if (state.showAddView) {
            addAggregationStageItem(menu, "Add Vie&w Here...", true);
        }
        MenuUtil.addSeparatorIfNeeded(menu);
        if (state.showDataMasking) {
            addMaskItem(menu, state, "Collection");
        }
        if (state.showAnalyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (state.showResetSchema) {
            addReschemaItem(menu);
        }
        if (state.showHideFromIntelliShell) {
            addHideFromIntelliShellItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showQueryProfiler) {
            addQueryProfilerItem(menu, () -> TelemetryLogger.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (state.showStatistics) {
            addCollectionStatisticsItem(menu);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showManageIndexes) {
            addManageIndexesItem(menu);
        }
    }

    /**
     * View state. Unlike collections there is no placeholder or null-connection check. The edit
     * entry needs a single view whose definition has a pipeline, and dropping needs all views in
     * one database.
     */
    public OptionFlags getViewMenuState() {
        OptionFlags state = new OptionFlags();
        List<ViewNode> views = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allViews = true;
            for (Object node : selection) {
                if (node instanceof ViewNode) {
                    views.add((ViewNode) node);
                } else {
                    allViews = false;
                }
            }
            if (views.isEmpty()) {
                return state;
            }
            boolean single = sameConnection && allViews && views.size() == 1;
            state.showIntelliShell = single;
            state.showOpenTab = single;
            state.showEditView = single && views.get(0).getView().pipeline != null;
            state.showAggregationEditor = state.showOpenTab;
            state.showSqlEditor = state.showOpenTab;
            state.showRename = single;
            state.showCopyName = allViews;
            state.showDrop = sameParent && allViews;
            state.showExport = isSingleConnectionSelection();
            state.showAddView = single;
            state.showCopy = state.showClear = sameConnection && allViews;
            state.showStatistics = single;
            state.showCurrentOperations = single;
            state.showRefresh = single;
            state.showAnalyzeSchema = single;
            state.showResetSchema = single;
            state.hasMultipleSelected = views.size() > 1;
            state.showDataMasking = allViews && sameConnection;
            state.showAliasAndNote = single;
            return state;
        }
        return state;
    }

    /**
     * Mirrors the collection menu's accelerator rules for the open entries; a separator follows
     * the aggregation entry only when that entry was created.
     */
    private void addViewMenuItems(Menu menu) {
        OptionFlags state = getViewMenuState();
        if (state.showOpenTab) {
            ActionMenuItem item = addOpenViewTabItem(menu);
            if (item != null) {
                if (AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.COLLECTION_VIEW) {
                    item.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(item);
            }
            addOpenViewPageSizeItem(menu);
        }
        if (state.showIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showSqlEditor) {
            MenuItem item = addOpenSqlItem(menu);
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showAggregationEditor) {
            ActionMenuItem item = addOpenAggregationEditorItem(menu);
            if (item != null) {
                if (AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.AGGREGATION_BUILDER) {
                    item.setAccelerator(SWT.CR);
                }
                MenuUtil.addSeparatorIfNeeded(menu);
            }
        }
        if (state.showExport) {
            addExportItem(menu, "&Export " + TextUtils2.selectForm("View", !state.hasMultipleSelected) + "...");
        }
        if (state.showDrop) {
            addDropViewItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        addSqlMigrationMenu(menu, state, false, true);
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, false, true);
        }
        if (state.showEditView) {
            addEditViewItem(menu);
        }
        if (state.showRename) {
            addRenameViewItem(menu);
        }
        if (state.showCopy) {
            addCopyViewItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAddView) {
            addAggregationStageItem(menu, "Add Vie&w Here...", true);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showDataMasking) {
            addMaskItem(menu, state, "View");
        }
        if (state.showAnalyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (state.showResetSchema) {
            addReschemaItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
    }

    /**
     * Bucket state. Paste is offered on a single bucket when buckets are in the buffer; several
     * buckets of one database can be dropped together.
     */
    public OptionFlags getBucketMenuState() {
        OptionFlags state = new OptionFlags();
        List<BucketNode> buckets = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allBuckets = true;
            for (Object node : selection) {
                if (node instanceof BucketNode) {
                    buckets.add((BucketNode) node);
                } else {
                    allBuckets = false;
                }
            }
            if (buckets.isEmpty()) {
                return state;
            }
            boolean single = sameConnection && allBuckets && buckets.size() == 1;
            state.showIntelliShell = single;
            state.showSqlEditor = single;
            state.showGridFsView = single;
            state.showDrop = sameParent && allBuckets;
            state.showCopyName = allBuckets;
            state.showPaste = single && clipboard.hasBuckets();
            state.showExport = isSingleConnectionSelection();
            state.showCopy = state.showClear = sameConnection && allBuckets;
            state.showRefresh = single;
            state.hasMultipleSelected = buckets.size() > 1;
            state.showAliasAndNote = single;
            return state;
        }
        return state;
    }

    /**
     * The GridFS view entry always gets Enter and becomes the default item here, unlike the
     * collection menu, where it is one entry among several.
     */
    private void addBucketMenuItems(Menu menu) {
        OptionFlags state = getBucketMenuState();
        if (state.showGridFsView) {
            ActionMenuItem item = addOpenGridFsViewItem(menu);
            if (item != null) {
                item.setAccelerator(SWT.CR);
                menu.setDefaultItem(item);
            }
        }
        if (state.showExport) {
            addExportItem(menu, "&Export " + TextUtils2.selectForm("Bucket", !state.hasMultipleSelected) + "...");
        }
        if (state.showDrop) {
            addDropBucketItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, false, true);
        }
        if (state.showCopy) {
            addCopyBucketItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showIntelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
    }

    /**
     * State for system collections. Dropping needs every selected collection to report itself
     * droppable, so one protected collection disables drop for the whole selection.
     */
    public OptionFlags getSystemCollectionMenuState() {
        OptionFlags state = new OptionFlags();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            List<CollectionNode> collections = new ArrayList<>();
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof TreeNode) {
                    connection = ((TreeNode) node).getConnection();
                }
            }
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allSystemCollections = true;
            for (Object node : selection) {
                if (node instanceof CollectionNode) {
                    collections.add((CollectionNode) node);
                } else {
                    if (node instanceof PlaceholderNode) {
                        return state;
                    }
                    allSystemCollections = false;
                }
            }
            if (collections.isEmpty()) {
                return state;
            }
            if (connection == null) {
                return state;
            }
            boolean allDroppable = true;
            for (CollectionNode collection : collections) {
                if (!collection.isDroppable()) {
                    allDroppable = false;
                    break;
                }
            }
            boolean single = sameConnection && allSystemCollections && collections.size() == 1;
            state.showIntelliShell = single;
            state.showAddIndex = single;
            state.showOpenTab = single;
            state.showSqlEditor = single;
            state.showAggregationEditor = state.showOpenTab;
            state.showMapReduce = state.showOpenTab;
            state.showSearchValues = state.showOpenTab;
            state.showDrop = sameParent && allSystemCollections && allDroppable;
            state.showCopyName = allSystemCollections;
            state.showExport = isSingleConnectionSelection();
            state.showImport = single;
            state.showAddView = single && connection.isVersionAtLeast(ServerVersion.of(3, 3));
            state.showStatistics = single;
            state.showCurrentOperations = single;
            state.showHideFromIntelliShell = sameConnection && allSystemCollections;
            state.showAnalyzeSchema = single;
            state.showManageIndexes = single;
            state.showStatistics = single;
            state.showRefresh = single;
            state.hasMultipleSelected = collections.size() > 1;
            return state;
        }
        return state;
    }

    /**
     * Menu shown when nothing is selected: a connect entry and a separator.
     */
    private void addConnectMenuItem(Menu menu) {
        createConnectItem(menu, "Connect...");
        MenuUtil.addSeparatorIfNeeded(menu);
    }

    /**
     * Creates the connect menu item, bound to the [File] > [Connect...] shortcut.
     */
    private ActionMenuItem createConnectItem(Menu menu,
            String label) {
        ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText(label);
        item.applyBlankImage();

        ShortcutBinder.setMenuAccelerator(item,
                ShortcutAction2.MAIN_MENU_FILE_CONNECT);
        item.addSelectionListener(new ViewControllerNotifierAdapter(this));
        return item;
    }

    /**
     * The stored-functions entry, when shown, becomes the default item with Enter; the open-tab
     * entry, if added after it, replaces it as the default.
     */
    private void addSystemCollectionMenuItems(Menu menu) {
        OptionFlags state = getSystemCollectionMenuState();
        if (state.showStoredFunctions) {
            ActionMenuItem item = addEditStoredFunctionsItem(menu, "Add / Edit Stored &Functions");
            item.setAccelerator(SWT.CR);
            menu.setDefaultItem(item);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showOpenTab) {
            ActionMenuItem item = addOpenCollectionTabItem(menu);
            if (item != null) {
                if (AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.COLLECTION_VIEW) {
                    item.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(item);
            }
            addOpenCollectionPageSizeItem(menu);
        }
        if (state.showIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showSqlEditor) {
            MenuItem item = addOpenSqlItem(menu);
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showAggregationEditor) {
            ActionMenuItem item = addOpenAggregationEditorItem(menu);
            if (item != null && AppProperties.getInstance().getDefaultCollectionViewType() == AppTab.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showMapReduce) {
            addOpenMapReduceItem(menu);
        }
        if (state.showSearchValues) {
            addSearchValuesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showExport) {
            addExportItem(menu, "&Export " + TextUtils2.selectForm("Collection", !state.hasMultipleSelected) + "...");
        }
        if (state.showImport) {
            addActionItem(menu, "&Import Data...", true);
        }
        if (state.showDrop) {
            addDropSystemCollectionsItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAddIndex) {
            addGenericItem(menu, "Add Inde&x...");
        }
        if (state.showAddView) {
            addAggregationStageItem(menu, "Add Vie&w Here...", true);
        }
        MenuUtil.addSeparatorIfNeeded(menu);
        if (state.showAnalyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (state.showHideFromIntelliShell) {
            addHideFromIntelliShellItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (state.showStatistics) {
            addCollectionStatisticsItem(menu);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showManageIndexes) {
            addManageIndexesItem(menu);
        }
    }

    /**
     * Server state. Any non-connection node in the selection gives the empty state. Pasting
     * databases needs one connected server and copied databases. Pasting collections needs a
     * single target whose configuration differs from those of the copied collections. Example:
     * collections copied from A can be pasted on B but not back on A. Copy name is always offered.
     */
    public OptionFlags getConnectionMenuState() {
        OptionFlags state = new OptionFlags();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            int connectionCount = 0;
            for (Object node : selection) {
                if (!(node instanceof ConnectionNode)) {
                    return state;
                }
                connectionCount++;
            }
            boolean single = connectionCount == 1;
            // connections the copied collections come from
            Set<Connection4> sourceConfigs = (Set<Connection4>) clipboard.collections.stream()
                    .map(collection -> ((TreeNode) collection).getConnection().getConfig())
                    .collect(Collectors.toSet());
            // The first node is a ConnectionNode here because the loop above returned on any other
            // type.
            Connection4 targetConfig = ((ConnectionNode) selection[0]).getConnection().getConfig();
            boolean otherConnection = connectionCount == 1 && !sourceConfigs.contains(targetConfig);
            boolean canPasteDatabases = single && allConnected(selection)
                    && clipboard.hasDatabases();
            boolean canPasteCollections = clipboard.hasCollections() && otherConnection;
            state.showPasteDatabases = canPasteDatabases;
            state.showRefresh = single;
            state.showCurrentOperations = single;
            state.showAddCollection = single;
            state.showIntelliShell = single;
            state.showSearchValues = single;
            state.showDisconnect = single;
            state.showImport = single;
            state.showExport = single;
            state.showCopyName = true;
            state.hasMultipleSelected = !single;
            state.showEditConnection = single;
            state.showPaste = canPasteDatabases || canPasteCollections;
            return state;
        }
        return state;
    }


    /**
     * Despite its name, this builds the server (connection) node's menu from
     * buildSequenceMenuState. The collection paste label is singular when fewer than two
     * collections were copied.
     */
    private void addDatabaseMenu(Menu menu) {
        final OptionFlags ig = buildSequenceMenuState();
        if (ig.serverMenu) {
            addServerMenu(menu);
        }
        if (ig.currentOperations) {
            addCurrentOperationsItem(menu, true);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.searchValues) {
            addSearchValuesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.pasteDatabases) {
            addPasteDatabasesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.addItem) {
            addAddDatabaseItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.copyName) {
            addCopyNameItem(menu, ig);
        }
        if (ig.exportUri) {
            addExportUriItem(menu);
        }
        if (ig.copyName || ig.exportUri) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.pasteItem) {
            ActionMenuItem djv = new ActionMenuItem(menu, SWT.NONE);
            djv.applyBlankImage();
            djv.setText("&Paste " + TextUtils2.selectForm("collection", clipboard.collections.size() < 2));
            ShortcutBinder.setMenuAccelerator(djv, ShortcutAction2.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            djv.addSelectionListener(new SelectRefreshListener(this));
        }
        if (ig.importItem) {
            addActionItem(menu, "&Import...", true);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export...");
        }
        if (ig.importItem || ig.exportItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        addSqlMigrationMenu(menu, ig, false, true);
        if (ig.refreshNode) {
            addRefreshSelectedNode(menu);
        }
    }


    /**
     * State for a collections group. Copy needs a single group that has loaded and has at least
     * one child, so an unexpanded group cannot be copied. Paste needs copied collections in the
     * buffer.
     */
    public OptionFlags computeDatabaseState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<CollectionsNode> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof CollectionsNode) {
                allItems.add((CollectionsNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.copyItem = allItems.size() == 1 && areAll && allItems.get(0).isLoaded() && allItems.get(0).getChildCount() > 0;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasCollections();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        ig.importItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    /**
     * Menu for a collections group, built from computeDatabaseState; the shell, server info and
     * refresh entries each start after a separator.
     */
    private void addCollectionsMenu(Menu menu) {
        final OptionFlags ig = computeDatabaseState();
        if (ig.addItem) {
            addAddCollectionItem(menu, "&Add Collection...", true);
        }
        if (ig.copyItem) {
            addCopyCollectionsItem(menu);
        }
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Collections...");
        }
        if (ig.importItem) {
            addActionItem(menu, "&Import Collections...", true);
        }
        addSqlMigrationMenu(menu, ig, true, false);
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * State for a views group, with the same rules as the collections group but checked against
     * copied views.
     */
    public OptionFlags computeViewState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<ViewsNode> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof ViewsNode) {
                allItems.add((ViewsNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addView = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.copyItem = allItems.size() == 1 && areAll && allItems.get(0).isLoaded() && allItems.get(0).getChildCount() > 0;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasViews();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        ig.importItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addViewsMenu(Menu menu) {
        final OptionFlags ig = computeViewState();
        if (ig.addView) {
            addTextItem(menu, "&Add View...", true);
        }
        if (ig.copyItem) {
            addCopyViewsItem(menu);
        }
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Views...");
        }
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * State for a GridFS buckets group; paste checks for copied buckets.
     */
    public OptionFlags computeBucketState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<GridFsBucketsNode> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof GridFsBucketsNode) {
                allItems.add((GridFsBucketsNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.copyItem = allItems.size() == 1 && areAll && allItems.get(0).isLoaded() && allItems.get(0).getChildCount() > 0;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasBuckets();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        ig.importItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addBucketsMenu(Menu menu) {
        final OptionFlags ig = computeBucketState();
        if (ig.addItem) {
            addAddBucketItem(menu);
        }
        if (ig.copyItem) {
            addCopyBucketsItem(menu);
        }
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Buckets...");
        }
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * State for a system group: no add or copy entries; paste needs copied system collections.
     */
    public OptionFlags computeCollectionsState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<SystemNode> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof SystemNode) {
                allItems.add((SystemNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasSystemCollections();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        ig.serverMenu = ig.importItem = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addCollectionsExportMenu(Menu menu) {
        final OptionFlags ig = computeCollectionsState();
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Collections...");
        }
        if (ig.importItem) {
            addActionItem(menu, "&Import Collections...", true);
        }
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * Index state. Edit needs a single non-system index, and hide/unhide is driven by whether a
     * single index is visible. Copy and drop are cleared for the whole selection when any selected
     * index is a system one. Example: two user indexes on one connection allow drop, copy and copy
     * name; adding the _id index disables copy and drop.
     */
    public OptionFlags computeObjectState() {
        final OptionFlags ig = new OptionFlags();
        final List<IndexNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final boolean ret = haveSameConnection(os);
        boolean areAllIndexes = true;
        for (final Object o : os) {
            if (o instanceof IndexNode) {
                allItems.add((IndexNode) o);
            } else {
                areAllIndexes = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.openDirect = ig.intelliShell = ret && areAllIndexes && allItems.size() == 1;
        ig.shellEnabled = ig.openDirect;
        ig.editItem = ret && areAllIndexes && allItems.size() == 1 && !allItems.get(0).isSystem();
        ig.singleVisible = allItems.size() == 1 && !allItems.get(0).isHidden();
        ig.option18 = ig.singleVisible;
        ig.dropItem = ret && areAllIndexes;
        ig.copyName = areAllIndexes;
        ig.copyItem = areAllIndexes;
        ig.multipleSelected = allItems.size() > 1;
        for (final IndexNode i : allItems) {
            if (i.isSystem()) {
                ig.dropItem = false;
                ig.copyItem = false;
                break;
            }
        }
        return ig;
    }


    /**
     * The hide entry is added together with the edit entry, so system indexes get neither.
     */
    private void addObjectMenu(Menu menu) {
        final OptionFlags ig = computeObjectState();
        if (ig.copyName) {
            addCopyNameItem(menu, ig);
        }
        if (ig.copyItem) {
            addCopyIndexItem(menu, ig);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.dropItem) {
            addDropIndexItem(menu, ig);
        }
        if (ig.editItem) {
            addEditIndexItem(menu);
            addHideIndexItem(menu, ig);
        }
        MenuUtil.addSeparatorIfNeeded(menu);
    }


    /**
     * State for index folders. There is no early return for an empty list: refresh needs only
     * folders on one connection. Paste needs at most one selected node and a buffer holding
     * indexes and nothing else.
     */
    public OptionFlags computeIndexState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final boolean ret = haveSameConnection(os);
        boolean areAllIndexes = true;
        for (final Object o : os) {
            if (!(o instanceof IndexGroupNode)) areAllIndexes = false;
        }
        ig.refreshEntry = ret && areAllIndexes;
        final boolean otherElementsAreNotInClipboard = !clipboard.hasCollectionsViewsBuckets() && !clipboard.hasBuckets() && !clipboard.hasSystemCollections() && !clipboard.hasViews() && !clipboard.hasCollections() && clipboard.hasIndexes();
        ig.pasteItem = os.length <= 1 && areAllIndexes && otherElementsAreNotInClipboard;
        ig.addIndex = ret && areAllIndexes && os.length == 1;
        return ig;
    }


    /**
     * Menu for index folders: add, then paste and refresh, each after a separator.
     */
    private void addIndexMenu(Menu menu) {
        final OptionFlags ig = computeIndexState();
        if (ig.addIndex) {
            addGenericItem(menu, "Add Inde&x...");
        }
        if (ig.pasteItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addPasteCollectionsItem(menu);
        }
        if (ig.refreshEntry) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshSelectedEntry(menu);
        }
    }


    /**
     * Only a single replica member host gets entries; a multi-selection returns the empty state.
     */
    public OptionFlags computeDefaultState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final int len = os.length;
        if (len > 1) return ig;
        if (os[0] instanceof HostNode) {
            ig.intelliShell = true;
            ig.openDirect = true;
            ig.copyName = true;
        }
        return ig;
    }


    /**
     * The direct shell entry becomes the default item when the feature allowed it to be created.
     */
    private void addDefaultMenu(Menu menu) {
        final OptionFlags ig = computeDefaultState();
        if (ig.intelliShell) {
            final MenuItem mii = addIntelliShellItem(menu, "Open Direct Inte&lliShell");
            if (mii != null) {
                menu.setDefaultItem(mii);
            }
        }
        if (ig.openDirect) {
            addOpenDirectConnectionItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.copyName) {
            addCopyNameItem(menu, ig);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
    }


    /**
     * State for a functions group: add, edit, refresh and server info, all for a single group.
     */
    public OptionFlags computeStoredFunctionState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<FunctionsNode> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof FunctionsNode) {
                allItems.add((FunctionsNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.editFunctions = allItems.size() == 1 && areAll;
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addStoredFunctionsMenu(Menu menu) {
        final OptionFlags ig = computeStoredFunctionState();
        if (ig.editFunctions) {
            addSimpleItem(menu, "Edit Stored &Functions");
        }
        if (ig.addItem) {
            addAddFunctionItem(menu);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * State for stored functions. Editing is allowed for several at once, renaming needs one, and
     * removing needs all of them on one connection and in one parent.
     */
    public OptionFlags computeItemState() {
        final OptionFlags ig = new OptionFlags();
        final List<FunctionItem> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof FunctionItem) {
                allItems.add((FunctionItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        final boolean ret = haveSameConnection(os) && allSameParent(os);
        ig.multipleSelected = allItems.size() > 1;
        ig.editItem = areAll;
        ig.renameItem = allItems.size() == 1 && areAll;
        ig.dropItem = ret && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    /**
     * The edit entry is the default item with Enter, matching openObject, which opens functions in
     * the editor.
     */
    private void addItemMenu(Menu menu) {
        final OptionFlags ig = computeItemState();
        if (ig.editItem) {
            final ActionMenuItem mii = addEditFunctionItem(menu, ig);
            mii.setAccelerator(SWT.CR);
            menu.setDefaultItem(mii);
        }
        if (ig.renameItem) {
            addRenameFunctionItem(menu);
        }
        if (ig.dropItem) {
            addRemoveFunctionItem(menu, ig);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
    }


    /**
     * Despite the name, this evaluates UsersNode selections and drives the user-management menu.
     */
    public OptionFlags computeIndexesState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<UsersNode> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof UsersNode) {
                allItems.add((UsersNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.manageUsers = allItems.size() == 1 && areAll;
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    /**
     * Menu for a users group, built from computeIndexesState.
     */
    private void addIndexesMenu(Menu menu) {
        final OptionFlags ig = computeIndexesState();
        if (ig.manageUsers) {
            addManageUsersItem(menu);
        }
        if (ig.addItem) {
            addAddUserItem(menu);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * State for user nodes: show and drop need one connection and one parent; edit needs a single
     * user.
     */
    public OptionFlags computeLvState() {
        final OptionFlags ig = new OptionFlags();
        final List<ObjectNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof ObjectNode) {
                allItems.add((ObjectNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        final boolean ret = haveSameConnection(os) && allSameParent(os);
        ig.multipleSelected = allItems.size() > 1;
        ig.manageUsers = ret && areAll;
        ig.editItem = !ig.multipleSelected && areAll;
        ig.dropItem = ret && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    /**
     * The show entry gets Enter and becomes the default item, matching openObject, which opens the
     * users tab for these nodes.
     */
    private void addLvMenu(Menu menu) {
        final OptionFlags ig = computeLvState();
        if (ig.manageUsers) {
            final ActionMenuItem mii = addShowUsersItem(menu, ig);
            if (mii != null) {
                mii.setAccelerator(SWT.CR);
                menu.setDefaultItem(mii);
            }
        }
        if (ig.editItem) {
            addEditUserItem(menu);
        }
        if (ig.dropItem) {
            addDropUserItem(menu, ig);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
    }


    /**
     * RolesNode selections: add, manage, refresh and server actions for exactly one role group.
     */
    public OptionFlags computeRolesState() {
        final OptionFlags ig = new OptionFlags();
        final List<RolesNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof RolesNode) {
                allItems.add((RolesNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.manageRoles = allItems.size() == 1 && areAll;
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    /**
     * Menu for a roles group, built from computeRolesState.
     */
    private void addRolesMenu(Menu menu) {
        final OptionFlags ig = computeRolesState();
        if (ig.manageRoles) {
            addManageRolesItem(menu, "&Manage Roles", true);
        }
        if (ig.addItem) {
            addAddRoleItem(menu);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * RoleNode selections. The role type of each node is checked so that built-in entries can be
     * excluded from removal.
     */
    public OptionFlags computeUsersState() {
        final OptionFlags ig = new OptionFlags();
        final List<RoleNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        boolean hasBuiltin = false;
        for (final Object i : os) {
            if (i instanceof RoleNode) {
                allItems.add((RoleNode) i);
                if (((RoleNode) i).getRoleInfo().getRoleType() == RoleType.BUILTIN) {
                    hasBuiltin = true;
                }
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        final boolean ret = haveSameConnection(os) && allSameParent(os);
        ig.multipleSelected = allItems.size() > 1;
        ig.manageRoles = ret && areAll;
        ig.editItem = !ig.multipleSelected && areAll;
        // built-in roles cannot be removed
        ig.dropItem = ret && areAll && !hasBuiltin;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    /**
     * Menu for role nodes: show as default with Enter, then edit and remove as the state allows.
     */
    private void addUsersMenu(Menu menu) {
        final OptionFlags ig = computeUsersState();
        if (ig.manageRoles) {
            final ActionMenuItem mii = addShowRolesItem(menu, ig);
            if (mii != null) {
                mii.setAccelerator(SWT.CR);
                menu.setDefaultItem(mii);
            }
        }
        if (ig.editItem) {
            addEditRoleItem(menu);
        }
        if (ig.dropItem) {
            addRemoveRoleItem(menu, ig);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
    }


    /**
     * Despite sharing the label with the other refresh entries, this one runs openSelectedItem,
     * which asks the connection manager to refresh the selection.
     */
    private void addRefreshItem(final Menu menu) {
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.NONE);
        mii.setText("Refres&h Selected Item");
        mii.applyBlankImage();
        ShortcutBinder.setMenuAccelerator(mii, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        mii.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openSelectedItem()));
    }


    /**
     * Returns early when compare is not available; a disabled entry with a tooltip is built only
     * when the group is "B" and the feature is missing.
     */
    private void addCompareItem(Menu menu) {
        if (!AppInfo.hasFeature(AppFeature.COMPARE_AND_SYNC)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Co&mpare To...");
        mii.setImage(IconRegistry.getIcon(GuiIcon.DCS));
        mii.addSelectionListener(new CompareSelectionListener(this));
        if (this.edition.equals("B") && !AppInfo.hasFeature(AppFeature.COMPARE_AND_SYNC)) {
            mii.setEnabled(false);
            mii.setToolTipText("This tool is available from Studio 3T " + AppFeature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }


    /**
     * The caller decides enablement, so read-only databases can show the entry disabled.
     */
    private void addCurrentOperationsItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(AppFeature.CURRENT_OPERATIONS)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Current &Operations");
        mii.applyBlankImage();
        mii.setEnabled(enabled);
        mii.addSelectionListener(new OpenConnectionViewListener(this));
    }


    private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(AppFeature.COLLECTION_STATISTICS)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Collection S&tatistics");
        mii.applyBlankImage();
        mii.setEnabled(enabled);
        mii.addSelectionListener(new WindowCommandListener(this));
    }


    /**
     * The action is a telemetry call passed in by the caller, so the database and collection menus
     * log different events.
     */
    private void addQueryProfilerItem(final Menu menu, final Runnable action) {
        if (!AppInfo.hasFeature(AppFeature.QUERY_PROFILER)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Query Profiler");
        mii.setImage(IconRegistry.getIcon(GuiIcon.QueryProfiler));
        mii.addSelectionListener(new RunOnSelectListener(this, action));
    }


    private void addDbStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.hasFeature(AppFeature.DATABASE_STATISTICS)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("D&B Statistics");
        mii.applyBlankImage();
        mii.setEnabled(enabled);
        mii.addSelectionListener(new OpenDatabaseStatsListener(this));
    }


    private void addStoredFunctionsItem(Menu menu, boolean enabled) {
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.applyBlankImage();
        mii.setText("Add / Edit Stored Functions");
        mii.addSelectionListener(new StoredFunctionsListener(this));
        mii.setEnabled(enabled);
    }


    private void addManageRolesItem(Menu menu, String text, boolean enabled) {
        if (!AppInfo.hasFeature(AppFeature.ROLES_TAB)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.applyBlankImage();
        mii.setText(text);
        mii.setEnabled(enabled);
        mii.addSelectionListener(new AppWindowToolbarListener(this));
    }
  
  private void addManageUsersItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.USERS_TAB ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.applyBlankImage();
    item.setText( "Manage &Users" );

    item.addSelectionListener( new ManageUsersListener( this ) );

  }

  private void addGridFsBucketItem( final Menu menu , final boolean flag ) {

    if ( !AppInfo.hasFeature( AppFeature.GRIDFS_BUCKET_MANAGEMENT ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.applyBlankImage();
    item.setText( "Add GridFS &Bucket..." );
    item.setEnabled( flag );

    item.addSelectionListener( new OverviewListener( this ) );

  }

  private void addAggregationStageItem( final Menu menu ,
                                        final String s ,
                                        final boolean flag ) {

    if ( !AppInfo.hasFeature( AppFeature.AGGREGATION_EDITOR ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setImage( IconRegistry2.getIcon( GuiIcon.ViewAdd ) );
    item.setText( s );
    item.setEnabled( flag );

    item.addSelectionListener( SelectionListener.widgetSelectedAdapter( e -> openItem( ) ) );

  }

  /**
   * Singular or plural label from multipleSelected; disabled when the state marks drop as
   * disabled.
   */
  private void addDropDatabaseItem( final Menu menu , 
                                    final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.applyBlankImage();
    item.setText( "&Drop " + TextUtils2.selectForm( "Database", !flags.multipleSelected ) );
    item.setEnabled( !flags.dropDisabled );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_DATABASE_DROP );

    item.addSelectionListener( new DropDatabaseListener( this ) );

  }

  /**
   * Import entry whose enablement depends on the caller; read-only databases pass false.
   */
  private void addActionItem( final Menu menu ,
                              final String s ,
                              final boolean flag ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( s );
    item.setEnabled( flag );

    item.addSelectionListener( new ActionItemListener( this ) );

  }

  /**
   * Two-argument form: a non-check item wired to the export listener, used for the export entries
   * of the group menus.
   */
  private void addTextItem( final Menu menu , 
                            final String s ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( s );

    item.addSelectionListener( new ExportSelectedListener( this ) );

  }

  /**
   * The label names the buffer's contents through its text form, and the entry is disabled while
   * the buffer is empty.
   */
  private void addPasteCollectionsItem( final Menu menu) {

    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Paste " + clipboard.toString() );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_DATABASE_PASTE_COLLECTIONS );

    item.setEnabled( !clipboard.isEmpty() );

    item.addSelectionListener( new ReloadListener( this ) );

  }

  /**
   * The label is singular when exactly one database is in the buffer.
   */
  private void addPasteDatabasesItem( final Menu menu) {

    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Paste " + TextUtils2.selectForm( "Database", clipboard.collectionsViewsBuckets.size() == 1 ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_DATABASE_PASTE_DATABASES );

    item.addSelectionListener( new ReloadListener( this ) );

  }

  /**
   * The name-copy shortcut is shown next to it; the listener leads to copyNames, which checks the
   * menu state again.
   */
  private void addCopyNameItem( final Menu menu , 
                                final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Cop&y " + TextUtils2.selectForm( "Name", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_COPY_NAME );

    item.addSelectionListener( new SelectFinishListener( this ) );

  }

  private void addExportUriItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Export URI..." );

    item.addSelectionListener( new WorkspaceActionListener( this ) );

  }

  private void addRunnableItem( final Menu menu , 
                                final String s ,
                                final Runnable runnable ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( s );

    item.addSelectionListener( new RunnableSelectionAdapter( this, runnable ) );

  }

  /**
   * Returns null when SQL is not available, so callers check for null before setting an
   * accelerator.
   */
  private ActionMenuItem addOpenSqlItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.SQL_QUERY ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Open SQL" );
    item.setImage( IconRegistry2.getIcon( GuiIcon.SQLQuery ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_FILE_OPEN_SQL );

    item.addSelectionListener( new ConnectionTreeSelectionListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.SQL_QUERY ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.SQL_QUERY.minimumEnablingEdition().displayString() );

    }

    return item;

  }

  private void addRefreshSelectedItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Refres&h Selected Item" );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM );

    item.addSelectionListener( new RefreshSelectedNodeListener( this ) );

  }

  private void addRefreshSelectedEntry( final Menu menu) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Refres&h Selected Item" );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM );

    item.addSelectionListener( new MenuSelectionAdapter( this ) );

  }

  private void addCopyCollectionItem( final Menu menu , 
                                      final boolean flag ) {

    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "Collection", !flag ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new CopySelectedCollectionsListener( this ) );

  }

  private void addCollectionStatisticsItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.COLLECTION_STATISTICS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Collection S&tatistics" );
    item.applyBlankImage();

    item.addSelectionListener( new OpenServerStatusListener( this ) );

  }

  private void addClearCollectionItem( final Menu menu ,
                                       final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "C&lear " + TextUtils2.selectForm( "Collection", !flags.multipleSelected ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_CLEAR );

    item.addSelectionListener( new RefreshSelectionAdapter( this ) );

  }

  private void addDropCollectionItem( final Menu menu ,
                                      final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    // Plural when either of the two multi-selection flags is set, because different state builders
    // set different ones.
    item.setText( "D&rop " + TextUtils2.selectForm( "Collection", !(flags.multipleSelected || flags.hasMultipleSelected) ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_DROP );

    item.addSelectionListener( new WorkspaceSelectionListener( this ) );

  }

  private void addRenameCollectionItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Rena&me Collection..." );
    item.applyBlankImage();

    item.addSelectionListener( new AppWindowSelectionListener( this ) );

  }

  private void addOpenMapReduceItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.MAP_REDUCE ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Open &Map-Reduce" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE );

    item.setImage( IconRegistry2.getIcon( GuiIcon.MapReduceColor ) );

    item.addSelectionListener( new OwnerSelectionListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.MAP_REDUCE ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.MAP_REDUCE.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * Returns null without the aggregation feature; callers check before using the item.
   */
  private ActionMenuItem addOpenAggregationEditorItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.AGGREGATION_EDITOR ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Open &Aggregation Editor" );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Aggregation ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR );

    item.addSelectionListener( new OpenViewListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.AGGREGATION_EDITOR ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString() );

    }

    return item;

  }

  private void addOpenCollectionPageSizeItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Open Collection With Custom &Page Size..." );

    item.addSelectionListener( new WorkspaceSelectionListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.COLLECTION_TAB.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * Returns null without the collection tab feature; the menu then has no default open item.
   */
  private ActionMenuItem addOpenCollectionTabItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Collection ) );
    item.setText( "&Open Collection Tab" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB );

    item.addSelectionListener( new OpenCollectionListener( this ) );

    if ( edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.COLLECTION_TAB.minimumEnablingEdition().displayString() );

    }

    return item;

  }

  /**
   * Returns null without the GridFS tab feature; addCollectionMenuItems adds its separator only
   * when an item came back.
   */
  private ActionMenuItem addOpenGridFsViewItem( final Menu menu ) {

    if (!( AppInfo.hasFeature( AppFeature.GRIDFS_TAB ) ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "&Open GridFS View" );
    item.applyBlankImage();

    item.addSelectionListener( new ToggleListener( this ) );

    return item;

  }

  private void addOpenViewPageSizeItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "Open &View With Custom Page Size..." );

    item.addSelectionListener( new TargetSelectionListener( this ) );

  }

  private ActionMenuItem addOpenViewTabItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.COLLECTION_TAB ) ) {
      return null;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Collection ) );
    item.setText( "&Open View Tab" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB );

    item.addSelectionListener( new SaveAllListener( this ) );

    return item;

  }

  private void addCopyViewItem( final Menu menu , 
                                final OptionFlags flags ) {

    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "View", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new CopyViewsListener( this ) );

  }

  private void addEditViewItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.AGGREGATION_EDITOR ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Edit View" );

    item.addSelectionListener( new ViewControllerSelectionAdapter( this ) );

  }

  private void addRenameViewItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Rena&me View..." );
    item.applyBlankImage();

    item.addSelectionListener( new OpenSettingsListener( this ) );

  }

  private void addDropViewItem( final Menu menu , final OptionFlags flags ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "D&rop " + TextUtils2.selectForm( "View", !flags.multipleSelected ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_DROP );

    item.addSelectionListener( new OpenManagerSelectionListener( this ) );

  }

  private void addReschemaItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.RESCHEMA ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "Reschema..." );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Reschema ) );

    item.addSelectionListener( new ReschemaActionListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.RESCHEMA ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.RESCHEMA.minimumEnablingEdition().displayString() );

    }

  }

  private void addMaskItem( final Menu menu , 
                            final OptionFlags flags, 
                            final String s ) {

    if ( !AppInfo.hasFeature( AppFeature.DATA_MASKING ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Mask " + TextUtils2.selectForm( s, !flags.multipleSelected ) );
    item.setImage( IconRegistry2.getIcon( GuiIcon.DataMasking ) );

    item.addSelectionListener( new DataMaskingListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.DATA_MASKING ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.DATA_MASKING.minimumEnablingEdition().displayString() );

    }

  }

  private void addCopyBucketItem( final Menu menu , 
                                  final OptionFlags flags ) {
    
    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "Bucket", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_GRIDFS_COPY );

    item.addSelectionListener( new ResetSelectionListener( this ) );

  }

  private void addDropBucketItem( final Menu menu ,
                                  final OptionFlags flags ) {

    if ( !AppInfo.hasFeature( AppFeature.GRIDFS_BUCKET_MANAGEMENT ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "D&rop " + TextUtils2.selectForm( "Bucket", !flags.multipleSelected ) );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_GRIDFS_DROP );

    item.addSelectionListener( new DropBucketListener( this ) );

  }

  private ActionMenuItem addSimpleItem( final Menu menu , 
                                        final String s ) {
    
    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( s );
    item.applyBlankImage();

    item.addSelectionListener( new OpenStoredFunctionListener( this ) );

    return item;

  }

  private void addCollectionCopyItem( final Menu menu , 
                                      final OptionFlags flags ) {

    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy " + TextUtils2.selectForm( "Collection", !flags.multipleSelected ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new CopySelectedCollectionsListener( this ) );

  }

  private void addAnalyzeSchemaItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.SCHEMA_EXPLORER ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "&Analyze Schema..." );
    item.setImage( IconRegistry2.getIcon( GuiIcon.SchemaExplorer ) );

    item.addSelectionListener( new AnalyzeSchemaListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.SCHEMA_EXPLORER ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString() );

    }

  }

  /**
   * Returns a plain MenuItem, or null without the IntelliShell feature, so callers test for null
   * before setting Enter or the default item.
   */
  private MenuItem addIntelliShellItem( final Menu menu , 
                                        final String caption ) {

    if ( !AppInfo.hasFeature( AppFeature.INTELLISHELL ) ) {
      return null;
    }

    final MenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( caption );
    item.setImage( IconRegistry2.getIcon( GuiIcon.IntelliShell ) );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_FILE_OPEN_INTELLISHELL );

    item.addSelectionListener( new OpenIntelliShellListener( this ) );

    return item;

  }

  private void addSearchValuesItem( final Menu menu ) {

    if ( !AppInfo.hasFeature( AppFeature.VALUE_SEARCH ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setImage( IconRegistry2.getIcon( GuiIcon.Search ) );
    item.setText( "Search in..." );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_FILE_OPEN_VALUESEARCH );

    item.addSelectionListener( new SelectActionListener( this ) );

    if (edition.equals( "B" ) && !AppInfo.hasFeature( AppFeature.VALUE_SEARCH ) ) {

      item.setEnabled( false );
      item.setToolTipText( "This tool is available from Acme Workbench " + AppFeature.VALUE_SEARCH.minimumEnablingEdition().displayString() );

    }

  }

  private void addAddDatabaseItem( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.PUSH );
    item.setText( "&Add Database..." );
    item.applyBlankImage();

    item.addSelectionListener( new AddDatabaseListener( this ) );

  }

  private void addRefreshSelectedNode( final Menu menu ) {

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.setText( "Refres&h Selected Item" );
    item.applyBlankImage();

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.CONNECTION_TREE_REFRESH_SELECTED_ITEM );

    item.addSelectionListener( new ClearSelectionListener( this ) );

  }

  private void addCopyCollectionsItem( final Menu menu) {

    if ( !AppInfo.hasFeature( AppFeature.COPY_CONNECTION_TREE_ITEMS ) ) {
      return;
    }

    final ActionMenuItem item = new ActionMenuItem( menu, SWT.NONE );
    item.applyBlankImage();
    item.setText( "&Copy Collections" );

    ShortcutBinder.setMenuAccelerator( item, ShortcutAction2.MAIN_MENU_COLLECTION_COPY );

    item.addSelectionListener( new CopyCollectionsListener( this ) );

  }
	
	/**
	 * Three-argument form: a push item with an enabled flag, wired to the connection-tree listener
	 * and used for the add entries. It differs from the two-argument form in both its listener and
	 * its style.
	 */
	private void addTextItem(Menu contextMenu, String menuItemName, boolean isEnabled) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText(menuItemName);
		menuItem.applyBlankImage();
		
		menuItem.setEnabled(isEnabled);
		menuItem.addSelectionListener(new ConnectionTreeListener(this));
	}
	
	private void addCopyDatabasesItem(Menu contextMenu, OptionFlags f) {
		if (!AppInfo.hasFeature(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("Copy " + TextUtils2.selectForm("Database", !f.option19));

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_DATABASE_COPY_DATABASES);

		// Enabled unless the state's option32 flag is set; no state builder shown here sets that
		// flag.
		menuItem.setEnabled(!f.option32);
		menuItem.addSelectionListener(new EditSelectionListener(this));
	}

	private void addCopyAllCollectionsItem(Menu contextMenu, OptionFlags f) {
		if (!AppInfo.hasFeature(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("&Copy All Collections/Views/Buckets");

		menuItem.setEnabled(!f.option32);
		menuItem.addSelectionListener(new RefreshTreeListener(this));
	}
	
	private void addCopyViewsItem(Menu contextMenu) {
		if (!AppInfo.hasFeature(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("&Copy Views");

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_COLLECTION_COPY);
		
		menuItem.addSelectionListener(new UiRefreshListener(this));
	}
	
	private void addCopyBucketsItem(Menu contextMenu) {
		if (!AppInfo.hasFeature(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("&Copy Bucket(s)");

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_GRIDFS_COPY);
		
		menuItem.addSelectionListener(new WorkspaceRefreshListener(this));
	}
	
	/**
	 * Convenience overload: the add-bucket entry always enabled.
	 */
	private void addAddBucketItem(Menu contextMenu) {
		addAddBucketItem(contextMenu, true);
	}

	private void addAddBucketItem(Menu contextMenu, boolean enabled) {
		if (!AppInfo.hasFeature(AppFeature.GRIDFS_BUCKET_MANAGEMENT)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setEnabled(enabled);
		menuItem.setText("&Add Bucket...");
		menuItem.applyBlankImage();

		menuItem.addSelectionListener(new OverviewListener(this));
	}

	private void addDropIndexItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("&Drop " + (f.option19 ? "Indexes" : "Index"));

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_INDEX_DROP);

		menuItem.applyBlankImage();
		menuItem.addSelectionListener(new AppWindowSelectionAdapter(this));
	}

	/**
	 * The label comes from option18, which computeObjectState sets for a single visible index.
	 * Example: one visible index reads "Hide Index"; a hidden index reads "Unhide Index". The
	 * listener gets the same flags to decide which action to run.
	 */
	private void addHideIndexItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);

		if (f.option18) {
			menuItem.setText("&Hide Index");
		} else {
			menuItem.setText("&Unhide Index");
		}

		menuItem.applyBlankImage();
		menuItem.addSelectionListener(new IndexHiddenListener(this, f));
	}

	private ActionMenuItem addEditIndexItem(Menu contextMenu) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("&Edit Index");
		menuItem.applyBlankImage();

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_INDEX_EDIT);
		
		menuItem.addSelectionListener(new ContextListener(this));

		return menuItem;
	}

	private ActionMenuItem addGenericItem(Menu contextMenu, String label) {
		ActionMenuItem button = new ActionMenuItem(contextMenu, SWT.PUSH);
		button.setText(label);
		button.applyBlankImage();

		button.addSelectionListener(new LabeledItemListener(this));

		return button;
	}

	private void addCopyIndexItem(Menu contextMenu, OptionFlags f) {
		if (!AppInfo.hasFeature(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("Copy " + (f.option19 ? "&Indexes" : "&Index"));

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_INDEX_COPY);
		
		menuItem.addSelectionListener(new TextToggleListener(this));
	}

	private void addOpenDirectConnectionItem(Menu contextMenu) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("Open Direct Connection");
		menuItem.applyBlankImage();

		menuItem.addSelectionListener(new OpenDirectConnectionListener(this));
	}
	
	private void addAddFunctionItem(Menu contextMenu) {
		ActionMenuItem button = new ActionMenuItem(contextMenu, SWT.PUSH);
		button.setText("&Add Stored Function");
		button.applyBlankImage();

		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshNode()));
	}
	
	private void addRemoveFunctionItem(Menu contextMenu, OptionFlags f) {
		final ActionMenuItem removeFunctionButton = new ActionMenuItem(contextMenu, SWT.PUSH);
		removeFunctionButton.setText("&Remove " + TextUtils2.selectForm("Function", !f.option19) + "...");
		removeFunctionButton.applyBlankImage();

		removeFunctionButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeFunctions()));
	}
	
	private void addRenameFunctionItem(Menu contextMenu) {
		ActionMenuItem renameFunctionButton = new ActionMenuItem(contextMenu, SWT.PUSH);
		renameFunctionButton.setText("Re&name Function");
		renameFunctionButton.applyBlankImage();

		renameFunctionButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> renameFunction()));
	}
	
	private ActionMenuItem addEditFunctionItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem editFunctionButton = new ActionMenuItem(contextMenu, SWT.PUSH);
		editFunctionButton.setText("&Edit " + TextUtils2.selectForm("Function", !f.option19));
		editFunctionButton.applyBlankImage();

		editFunctionButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSelectedNames()));
		
		return editFunctionButton;
	}
	
	private void addAddUserItem(Menu contextMenu) {
		ActionMenuItem addUserItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addUserItem.setText("&Add User...");
		addUserItem.applyBlankImage();
		addUserItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editItem()));
	}

	
	private void addDropUserItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem button = new ActionMenuItem(contextMenu, SWT.PUSH);
		button.setText("&Drop " + TextUtils2.selectForm("User", !f.option19) + "...");

		button.applyBlankImage();
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropUsers()));
	}

	
	private void addEditUserItem(Menu contextMenu) {
		ActionMenuItem editItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		editItem.setText("&Edit User...");
		editItem.applyBlankImage();

		editItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editUser()));
	}

	
	private ActionMenuItem addShowUsersItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem showUsersItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		showUsersItem.applyBlankImage();
		showUsersItem.setText("Show &" + TextUtils2.selectForm("User", !f.option19));

		showUsersItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSelectedItems()));

		return showUsersItem;
	}

	
	private void addAddRoleItem(Menu contextMenu) {
		ActionMenuItem addItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addItem.setText("&Add Role...");
		addItem.applyBlankImage();
		addItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addUser()));
	}

	
	private void addRemoveRoleItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem removeItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		removeItem.setText("&Remove " + TextUtils2.selectForm("Role", !f.option19) + "...");
		removeItem.applyBlankImage();
		removeItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeRoles()));
	}

	
	private void addEditRoleItem(Menu contextMenu) {
		ActionMenuItem editItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		editItem.setText("&Edit/View Role...");
		editItem.applyBlankImage();

		editItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editRole()));
	}

	private ActionMenuItem addShowRolesItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem showItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		showItem.applyBlankImage();
		showItem.setText("Show &" + TextUtils2.selectForm("Role", !f.option19));

		showItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSelectedItems()));

		return showItem;
	}
	
	/**
	 * Adds the SQL migration cascade when either direction applies and the feature exists. For
	 * states built through withCapabilities, option9 is the import flag and option10 the export
	 * flag, so SQL-to-database migration is enabled where import is offered and database-to-SQL
	 * migration where export is offered. The caller's booleans add separators before and after.
	 */
	private void addSqlMigrationMenu(Menu parentMenu, OptionFlags f, boolean needsPrecedingSeparator, boolean needsFollowingSeparator) {

		boolean displayMenu = f.option9 || f.option10;
		if (!displayMenu) {
			return;
		}
		
		if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
			return;
		}

		if (needsPrecedingSeparator) {
			new MenuItem(parentMenu, SWT.SEPARATOR);
		}


		ActionMenuItem sqlMigrationMenu = new ActionMenuItem(parentMenu, SWT.CASCADE);
		sqlMigrationMenu.applyBlankImage();
		sqlMigrationMenu.setText("&SQL Migration");

		if (edition.equals("B")) { if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
			sqlMigrationMenu.setEnabled(false);
			String minimumEdition = AppFeature.SQL_MIGRATION.minimumEnablingEdition().displayString();
			sqlMigrationMenu.setToolTipText("This tool is available from Studio 3T " + minimumEdition);
		}}

		Menu submenu = new Menu(parentMenu);
		sqlMigrationMenu.setMenu(submenu);

		ActionMenuItem migrateSqlToMongo = new ActionMenuItem(submenu, SWT.NONE);
		migrateSqlToMongo.applyBlankImage();
		migrateSqlToMongo.setText("SQL \u2192 MongoDB Migration");
		migrateSqlToMongo.addSelectionListener(new MigrationListener(this));
		migrateSqlToMongo.setEnabled(f.option9);

		ActionMenuItem migrateMongoToSql = new ActionMenuItem(submenu, SWT.NONE);
		migrateMongoToSql.applyBlankImage();
		migrateMongoToSql.setText("MongoDB \u2192 SQL Migration");
		migrateMongoToSql.addSelectionListener(new ActionHandler(this));
		migrateMongoToSql.setEnabled(f.option10);
		
		if (needsFollowingSeparator) {
			new MenuItem(parentMenu, SWT.SEPARATOR);
		}

	}


	/**
	 * Adds the starred toggle and an aliases/notes cascade for the sole selected node, on a
	 * non-internal connection. Aliases and notes are left out for connection nodes. A cascade left
	 * empty is disposed, while the separators the caller requested are still added.
	 */
	private void addAliasNoteStarredMenu(Menu cm, OptionFlags f, boolean needsSep, boolean needsSepAfter) {

		Object obj = getSoleSelected();
		if (obj instanceof TreeNode) {
			TreeNode node = ((TreeNode) obj);

			Connection3 connection = node.getConnection();
			if (connection != null) {
				if (!connection.isInternal()) {
					if (needsSep) {
						new MenuItem(cm, SWT.SEPARATOR);
					}

					if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
						ActionMenuItem starredItem = new ActionMenuItem(cm, SWT.PUSH);
						// A null starred value counts as not starred, so the entry offers adding.
						String addStr = (node.getStarred() != null && node.getStarred().booleanValue()) ? "Remove from Starred" : "Add to Starred";
						starredItem.setText(addStr);
						starredItem.applyBlankImage();
						
						starredItem.addSelectionListener(new ToggleSelectionListener(this, node));
					}

					ActionMenuItem aliasNoteMenu = new ActionMenuItem(cm, SWT.CASCADE);
					aliasNoteMenu.applyBlankImage();
					aliasNoteMenu.setText("Aliases / Notes");

					Menu submenu = new Menu(cm);
					aliasNoteMenu.setMenu(submenu);

					if (FeatureFlags.ITEM_ALIASES.isEnabled() && !(obj instanceof ConnectionNode)) {
						if (AppInfo.hasFeature(AppFeature.ITEM_ALIAS)) {
							ActionMenuItem addAliasItem = new ActionMenuItem(submenu, SWT.PUSH);
							addAliasItem.setText(node.getAlias() == null ? "Add Alias" : "Edit Alias");
							addAliasItem.applyBlankImage();

							addAliasItem.addSelectionListener(new EnabledSelectionListener(this, node));

							if (node.getAlias() != null) {
								ActionMenuItem removeAliasItem = new ActionMenuItem(submenu, SWT.PUSH);
								removeAliasItem.setText("Remove Alias");
								removeAliasItem.applyBlankImage();

								removeAliasItem.addSelectionListener(new WorkspaceCloseListener(this));
								addRunnableItem(submenu, "Copy Alias", this::copyAlias);
							}
						}
					}
					if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !(obj instanceof ConnectionNode)) {
						if (AppInfo.hasFeature(AppFeature.ITEM_ANNOTATIONS)) {
							ActionMenuItem addAnnotationItem = new ActionMenuItem(submenu, SWT.PUSH);
							addAnnotationItem.setText(node.getNote() == null ? "Add Note" : "Edit Note");
							addAnnotationItem.applyBlankImage();

							addAnnotationItem.addSelectionListener(new WorkspaceEnableListener(this, node));

							if (node.getNote() != null) {
								ActionMenuItem removeAnnotationItem = new ActionMenuItem(submenu, SWT.PUSH);
								removeAnnotationItem.setText("Remove Note");
								removeAnnotationItem.applyBlankImage();
								removeAnnotationItem.addSelectionListener(new ClearListener(this));
								addRunnableItem(submenu, "Copy Note", this::copyAnnotations);
							}
						}
					}
					if(FeatureFlags.ITEM_LABELS.isEnabled()){
						ActionMenuItem addLabelsItem = new ActionMenuItem(submenu, SWT.PUSH);
						addLabelsItem.setText("Add Labels");
						addLabelsItem.applyBlankImage();
						addLabelsItem.addSelectionListener(new CollapseListener(this));
					}

					// dispose if nothing is in the sub-menu
					if (submenu.getItemCount() == 0) {
						aliasNoteMenu.dispose();
					}
					
					if (needsSepAfter) {
						new MenuItem(cm, SWT.SEPARATOR);
					}
				}
			}
		} 
	}

	/**
	 * Rebuilds the context menu on every open: old items are disposed, the first selected node's
	 * type picks the builder, and then the refresh and disconnect entries that every selection
	 * gets are appended. CollectionNode is tested before CollectionNode3 and IndexGroupNode before
	 * IndexNode, so the more specific menu wins.
	 */
	@Override
	protected void populateMenu(Menu contextMenu) {
		MenuItem[] items = contextMenu.getItems();
		for (MenuItem item : items) 
			item.dispose();

		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			addConnectMenuItem(contextMenu);
		} else {
			// The first element is cast to TreeNode, so every top-level item is expected to carry
			// a TreeNode.
			final TreeNode firstNode = (TreeNode) selection[0];

			if (firstNode instanceof CollectionNode) {
				addSystemCollectionMenuItems(contextMenu);
			} else if (firstNode instanceof CollectionNode3) {
				addCollectionMenuItems(contextMenu);
			} else if (firstNode instanceof DatabaseNode) {
				addDatabaseMenuItems(contextMenu);
			} else if (firstNode instanceof ConnectionNode) {
				addDatabaseMenu(contextMenu);
			} else if (firstNode instanceof ViewNode) {
				addViewMenuItems(contextMenu);
			} else if (firstNode instanceof IndexGroupNode) {
				addIndexMenu(contextMenu);
			} else if (firstNode instanceof IndexNode) {
				addObjectMenu(contextMenu);
			} else if (firstNode instanceof HostNode) {
				addDefaultMenu(contextMenu);
			} else if (firstNode instanceof SystemNode) {
				addCollectionsExportMenu(contextMenu);
			} else if (firstNode instanceof CollectionsNode) {
				addCollectionsMenu(contextMenu);
			} else if (firstNode instanceof ViewsNode) {
				addViewsMenu(contextMenu);
			} else if (firstNode instanceof GridFsBucketsNode) {
				addBucketsMenu(contextMenu);
			} else if (firstNode instanceof BucketNode) {
				addBucketMenuItems(contextMenu);
			} else if (firstNode instanceof FunctionsNode) {
				addStoredFunctionsMenu(contextMenu);
			} else if (firstNode instanceof FunctionItem) {
				addItemMenu(contextMenu);
			} else if (firstNode instanceof UsersNode) {
				addIndexesMenu(contextMenu);
			} else if (firstNode instanceof ObjectNode) {
				addLvMenu(contextMenu);
			} else if (firstNode instanceof RolesNode) {
				addRolesMenu(contextMenu);
			} else if (firstNode instanceof RoleNode) {
				addUsersMenu(contextMenu);
			} else if (firstNode instanceof CollectionHistoryNode) {
				CollectionHistoryNode chn = (CollectionHistoryNode) firstNode;

				ActionMenuItem openHistoryMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
				openHistoryMenuItem.setText("Open Collection History");
				openHistoryMenuItem.applyBlankImage();

				openHistoryMenuItem.addSelectionListener(new SelectedItemListener(this, chn));
			}
		}

		// -- refresh and disconnect
		List openConnections = getConnections();
		// Distinct connections of the selected nodes, leaving out replica member hosts; the
		// disconnect entries are built from this set.
		Set netSelectedConns = Arrays.stream(selection).filter(TreeNode.class::isInstance).map(TreeNode.class::cast)
				.filter(node -> !(node instanceof HostNode)).map(TreeNode::getConnection).collect(Collectors.toSet());

		// Refresh All
		ActionMenuItem refreshAllItem = new ActionMenuItem(contextMenu, SWT.NONE);
		refreshAllItem.setText("&Refresh All");
		refreshAllItem.applyBlankImage();

		refreshAllItem.setEnabled(!openConnections.isEmpty());
		ShortcutBinder.setMenuAccelerator(refreshAllItem, ShortcutAction2.CONNECTION_TREE_REFRESH_ALL);

		refreshAllItem.addSelectionListener(new SwitchViewListener(this));

		final ConnectionColoring cc = ConnectionColoring.getInstance();
		cc.applyColor(contextMenu, netSelectedConns, selection);
		
		new MenuItem(contextMenu, SWT.SEPARATOR);

		// Disconnect
		ActionMenuItem disconnectItem = new ActionMenuItem(contextMenu, SWT.NONE);
		disconnectItem.setText((netSelectedConns.size() == 1) ? "Disconnect" : "Disconnect Selected");
		disconnectItem.applyBlankImage();


		disconnectItem.setEnabled(!netSelectedConns.isEmpty());
		ShortcutBinder.setMenuAccelerator(disconnectItem, ShortcutAction2.CONNECTION_TREE_DISCONNECT);
		
		disconnectItem.addSelectionListener(new DisconnectSelectedListener(this));

		// Disconnect Others
		ActionMenuItem disconnectOthersItem = new ActionMenuItem(contextMenu, SWT.NONE);
		disconnectOthersItem.setText("Disconnect Others");
		disconnectOthersItem.applyBlankImage();

		// Enabled only when some, but not all, open connections are selected. Example: with three
		// open and one selected it is enabled; with all three selected it is not.
		disconnectOthersItem.setEnabled(netSelectedConns.size() > 0 && netSelectedConns.size() < openConnections.size());
		disconnectOthersItem.addSelectionListener(new DisconnectOthersListener(this, openConnections, netSelectedConns));

		ActionMenuItem disconnectAllItem = new ActionMenuItem(contextMenu, SWT.NONE);
		disconnectAllItem.setText("Disconnect All");
		disconnectAllItem.applyBlankImage();

		disconnectAllItem.setEnabled(!openConnections.isEmpty());
		disconnectAllItem.addSelectionListener(new DisconnectAllListener(this, openConnections));
	}

	/**
	 * Disconnects first and then notifies, so listeners see the connections that remain.
	 */
	final void disconnectSelected() {
		disconnectItems(getSelectedData());
		notifyListeners();
	}

	/**
	 * Every listener in both sets receives the current top-level connections, read again from the
	 * tree for each call.
	 */
	private void notifyListeners() {
		for (ConnectionEventListener selectedNode : selectedNodes)
			selectedNode.onOpenConnectionsChanged(getConnections());
		for( ConnectionEventListener checkedNode : checkedNodes)
			checkedNode.onOpenConnectionsChanged(getConnections());
	}

	public void refresh() {
		notifyListeners();
	}

	/**
	 * Tells every registered listener that a database went away. A listener that answers -1 is
	 * closed, but only AggregationComposite and CurrentOpsTab tabs have their tab item disposed
	 * here. Disposal waits until both loops have finished.
	 */
	public void disposeViewsFor(Connection3 c, String dbName) {
		List<ConnectionEventListener> disposeThese = new ArrayList<ConnectionEventListener>();

		for (ConnectionEventListener selectedNode : selectedNodes) {
			final int result = selectedNode.onDatabaseRemoved(c, dbName);
			if (result == -1) {
				disposeThese.add(selectedNode);
			}
		}
		for (ConnectionEventListener checkedNode : checkedNodes) {
			final int result = checkedNode.onDatabaseRemoved(c, dbName);
			if (result == -1) {
				disposeThese.add(checkedNode);
			}
		}

		for (ConnectionEventListener consumer : disposeThese) {
			if( consumer instanceof AggregationComposite ) {
				AggregationComposite ac = (AggregationComposite)consumer;
				ac.getTabItem().dispose();
			}
			else if( consumer instanceof CurrentOpsTab ) {
				CurrentOpsTab cot = (CurrentOpsTab)consumer;
				cot.getTabItem().dispose();
			}
		}
	}

	/**
	 * Only the collection listeners hear about created indexes; register-only listeners do not.
	 */
	public void notifyConnectionEvent(Connection3 c, DatabaseNode parent, DatabaseObjectNode idx, String collNa) {
		connectionListeners.forEach((Consumer<ConnectionEventListener>) x -> x.onIndexCreated(c, parent, idx, collNa));
	}

	/**
	 * A database change is reported with a null collection name and a database object with its own
	 * name; other node types send nothing.
	 */
	public void notifyObjectChanged(TreeNode tn) {
		if (tn instanceof DatabaseNode) {
			DatabaseNode dbn = (DatabaseNode) tn;
			objectListeners.forEach((Consumer<ConnectionEventListener>) x -> x.onCollectionChanged(dbn.getConnection(), dbn.getName(), null));
		} else if (tn instanceof DatabaseObjectNode) {
			DatabaseObjectNode io = (DatabaseObjectNode) tn;
			objectListeners.forEach((Consumer<ConnectionEventListener>) x -> x.onCollectionChanged(io.getConnection(), io.getDatabaseName(), io.getName()));
		}
	}

	/**
	 * Single-node form of disconnectItems.
	 */
	private void disconnectItem(Object node) {
		disconnectItems(new Object[] { node });
	}

	/**
	 * Disconnects each distinct connection among the tree nodes once; replica member hosts do not
	 * disconnect their connection.
	 */
	private void disconnectItems(Object[] nodes) {
		Set<Connection3> seln = Arrays.stream(nodes).filter(TreeNode.class::isInstance).map(TreeNode.class::cast)
				.filter(node -> !(node instanceof HostNode)).map(TreeNode::getConnection).collect(Collectors.toSet());

		seln.forEach(appWindow.getConnectionManager()::disconnect);
	}

	/**
	 * Disconnects every connection in the list that is not in the selected set, then notifies the
	 * listeners.
	 */
	private void disconnectOthers(List allConnections, Set selectedConnections) {
		Iterator iterator = allConnections.iterator();
		while (iterator.hasNext()) {
			Connection3 test = (Connection3) iterator.next();
			if (!selectedConnections.contains(test)) {
				appWindow.getConnectionManager().disconnect(test);
			}
		}
		notifyListeners();
	}

	/**
	 * Refreshes the first selected node through the connection manager; non-tree data does
	 * nothing.
	 */
	public void openSelectedItem() {
		final Object treeNode = getFirstSelected();
		if (treeNode instanceof TreeNode) {
			appWindow.getConnectionManager().refreshSelection(((TreeNode) treeNode).getConnection(), treeNode);
		}
	}

	/**
	 * With nothing selected, both arguments of refreshAll are null.
	 */
	public void reloadSelectedItem() {
		final Object treeNode = getFirstSelected();
		Connection3 connection = (treeNode != null) ? ((TreeNode)treeNode).getConnection() : null;
	
		appWindow.getConnectionManager().refreshAll(connection, treeNode);
	}

    /**
     * Adds the menu item which allows you to look at the status of a server.
     *
     * @param menu The menu to which we're adding this item.
     */
    private void addServerMenu(Menu menu) {
        ActionMenuItem serverMenu = new ActionMenuItem( menu, SWT.CASCADE );
        serverMenu.setText( "Server In&fo");
        serverMenu.applyBlankImage();
        Menu serverSubMenu = new Menu( menu );
        serverMenu.setMenu( serverSubMenu );

        //Are we in multi-connect mode? If so, a submenu, otherwise it's just a normal menu items.
        TreeNode conNode = (TreeNode)getFirstSelected( );
        // The connection's server list decides the layout. A connection whose mode is not
        // MULTIPLE, or that has at most one server, gets three plain entries; otherwise each entry
        // becomes a cascade with one item per host:port. Example: three replica members give three
        // items in each cascade.
        List<ServerAddress2> servers = conNode.getConnection().getServers();
        List<ServerAddress2> instances =
            servers
                .stream()
                .filter( entry -> entry instanceof ServerAddress2 )
                .collect(Collectors.toList());

        if( !conNode.getConnection().getConnectionMode( ).equals( ClusterConnectionMode.MULTIPLE )
                || instances.size() <= 1 ) {
            //Not a multi-host connection, a simple connectionServer
            if( AppInfo.hasFeature(AppFeature.SERVER_STATUS_CHARTS) ) {
                MenuItem serverStatus = new MenuItem( serverSubMenu, SWT.PUSH );
                serverStatus.setText( "Server Status &Charts");
                serverStatus.addSelectionListener( new WindowActionListener( this ) );
            }
            MenuItem menuStatus = new MenuItem( serverSubMenu, SWT.PUSH );
            menuStatus.setText( "Server Stat&us");
            menuStatus.addSelectionListener( new ServerStatusListener( this ) );

            MenuItem serverInfo = new MenuItem( serverSubMenu, SWT.PUSH );
            serverInfo.setText( "Server &Build Info");
            serverInfo.addSelectionListener( new AppWindowOgListener( this ) );

        } else {
            Menu statusChartsMenu = null;
            Menu statusMenu, infoMenu;

            //check if serverstatuscharts, then this menu is needed
            if( AppInfo.hasFeature(AppFeature.SERVER_STATUS_CHARTS) ) {
                ActionMenuItem miStatusCharts = new ActionMenuItem( serverSubMenu, SWT.CASCADE );
                statusChartsMenu = new Menu( serverSubMenu );
                miStatusCharts.setText( "Server Status &Charts");
                miStatusCharts.setMenu( statusChartsMenu );
            }

            ActionMenuItem miStatus = new ActionMenuItem( serverSubMenu, SWT.CASCADE );
            statusMenu = new Menu( serverSubMenu );
            miStatus.setText( "Server Stat&us");
            miStatus.setMenu( statusMenu );

            ActionMenuItem miInfo = new ActionMenuItem( serverSubMenu, SWT.CASCADE );
            infoMenu = new Menu( serverSubMenu );
            miInfo.setText( "Server &Build Info");
            miInfo.setMenu( infoMenu );


            //For each server a menu item is added to each submenu
            MenuItem item;

            for( ServerAddress2 serverAddr : servers ) {
                if( AppInfo.hasFeature(AppFeature.SERVER_STATUS_CHARTS) ) {
                    item = new MenuItem( statusChartsMenu, SWT.PUSH );
                    item.setText( serverAddr.getHostPort( ) );
                    item.addSelectionListener( new ShowConnectionListener( this, serverAddr ) );
                }

                item = new MenuItem( statusMenu, SWT.PUSH );
                item.setText( serverAddr.getHostPort( ) );
                item.addSelectionListener( new ConnectionOpenListener( this, serverAddr ) );

                item = new MenuItem( infoMenu, SWT.PUSH );
                item.setText( serverAddr.getHostPort( ) );
                item.addSelectionListener( new TreeConnectionSelectListener( this, serverAddr ) );
            }
        }
    }

    /**
     * Returns the available collections when the selection contains only exact CollectionNode3
     * instances on one connection. Subclasses and mixed types give an empty list, null entries are
     * skipped, and unavailable collections are dropped silently.
     */
    List<t3.utils.treeview.CollectionNode3> getActiveCollections() {
        List<t3.utils.treeview.CollectionNode3> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( data == null ) {
                continue;
            }

            if( !data.getClass().equals( t3.utils.treeview.CollectionNode3.class ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.CollectionNode3 coll = (t3.utils.treeview.CollectionNode3)data;

            //Only non-disabled ones can be selected
            if( !coll.isUnavailable( ) ) {
                result.add( coll );
            }
        }

        return result;
    }

    /**
     * Like getActiveCollections but with instanceof, so subclasses of ViewNode count, and a null
     * entry empties the result instead of being skipped.
     */
    List<t3.utils.treeview.ViewNode> getActiveViews() {
        List<t3.utils.treeview.ViewNode> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( !( data instanceof t3.utils.treeview.ViewNode ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.ViewNode view = (t3.utils.treeview.ViewNode)data;

            //Only non-disabled ones can be selected
            if( !view.isUnavailable( ) ) {
                result.add( view );
            }
        }

        return result;
    }

    /**
     * Same rules for GridFS buckets: one connection, only buckets, and unavailable ones dropped.
     */
    List<t3.utils.treeview.BucketNode> getActiveBuckets() {
        List<t3.utils.treeview.BucketNode> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( !( data instanceof t3.utils.treeview.BucketNode ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.BucketNode bucket = (t3.utils.treeview.BucketNode)data;

            //Only non-disabled ones can be selected
            if( !bucket.isUnavailable( ) ) {
                result.add( bucket );
            }
        }

        return result;
    }

    /**
     * Same rules for indexes: one connection, only indexes, and unavailable ones dropped.
     */
    List<t3.utils.treeview.IndexNode> getActiveIndexes() {
        List<t3.utils.treeview.IndexNode> result = new ArrayList<>();
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        for( Object data : selection ) {
            if( !( data instanceof t3.utils.treeview.IndexNode ) ) {
                //Can't mix different types
                return Collections.emptyList();
            }

            t3.utils.treeview.IndexNode index = (t3.utils.treeview.IndexNode)data;

            //Only non-disabled ones can be selected
            if( !index.isUnavailable( ) ) {
                result.add( index );
            }
        }

        return result;
    }

    /**
     *
     * @return the selected DBs
     */
    List<t3.utils.treeview.DatabaseNode> getDatabases() {
        // All-or-nothing: one non-database node or a second connection gives an empty list.
        // Availability is not checked here.
        Object[] selection = getSelectedData();

        if( selection == null || selection.length == 0 ) {
            return Collections.emptyList();
        }

        //First, check that all the selected items have the same connection
        if( !haveSameConnection( selection ) ) {
            return Collections.emptyList();
        }

        List<t3.utils.treeview.DatabaseNode> result = new ArrayList<>();
        for( Object data : selection ) {
            if( !( data instanceof t3.utils.treeview.DatabaseNode ) ) {
                return Collections.emptyList();
            }

            result.add( ( t3.utils.treeview.DatabaseNode )data );
        }

        return result;
    }

    /**
     * Buckets items by connection; the ComputingMap creates an empty list the first time a
     * connection is looked up. Example: nodes a1, b1, a2 give (A, [a1, a2]) and (B, [b1]).
     */
    List<Pair<Connection3,List<TreeNode>>> groupByConnection( final Collection<TreeNode> items ) {
        final Map<Connection3,List<TreeNode>> map =
            new ComputingMap( conn -> new ArrayList<>() );

        //Put each item into a separate list inside the map, based on the connection
        items.forEach( item -> map.get( item.getConnection() ).add( item ) );

        return map
            .entrySet()
            .stream()
            .map( entry -> new Pair<>( entry.getKey(), entry.getValue() ) )
            .collect(  Collectors.toList() );
    }

    /**
     * Copies the selected collections from the explorer. All of them must belong to the same database.
     */
    public void copyCollections() {
        // Replaces the buffer with the selected collections. The buffer is reset before
        // validation, so a selection containing another type or a second database leaves it empty
        // and the earlier copy is lost; these cases return without a dialog. A valid copy ends
        // with a remembered hint on how to paste.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode collectionNode = null;

        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.CollectionNode3 ) ) {
                clipboard.collections.clear( );
                return;
            }

            t3.utils.treeview.CollectionNode3 collNode = (t3.utils.treeview.CollectionNode3)data;

            clipboard.collections.add( collNode );

            if( collectionNode == null ) {
                collectionNode = collNode.getDatabase();
            } else if( collectionNode != collNode.getDatabase( ) ) {
                clipboard.collections.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Copy indexes from the explorer.
     */
    public void copyIndexes() {
        // Each selected index becomes a reference in the buffer, and an index-copied event fires
        // per index. A non-index node empties the list and returns. Telemetry and the hint follow
        // the loop.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        final Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        for( final Object data : selected ) {
            if( !( data instanceof IndexNode ) ) {
                clipboard.indexes.clear();
                return;
            }

            final IndexNode indexNode = (IndexNode) data;
            addIndexToClipboard( clipboard, new IndexRef( indexNode.getConnection(),
                indexNode.getDatabaseName(), indexNode.getCollectionName(), indexNode.getIndexName() ) );
            IndexNotifier.getInstance().fire(IndexEvent.INDEX_COPIED);
        }

        TelemetryLogger.INSTANCE.logIndexCopy();
        showIndexCopyNotification();
    }

    /**
     * Names are compared across all collections, so copying two indexes named "_id_" from
     * different collections clashes: the error is shown and the list is emptied.
     */
    private void addIndexToClipboard( final ExplorerSelection clipboard, final IndexRef indexRef ) {
        if ( clipboard.getIndexes().stream()
                .noneMatch( index -> ((IndexRef) index).getIndexName().equals( indexRef.getIndexName() ) )) {
            clipboard.getIndexes().add( indexRef );
        } else {
            MessageDialogs.showError( AppWindow.getShell(), "Operation not allowed",
                String.format( "You are trying to copy indexes with same name [%s]", indexRef.getIndexName() ) );
            clipboard.getIndexes().clear();
        }
    }

    private void showIndexCopyNotification() {
        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy indexes",
            "How to copy indexes between databases:\n\nRight-click your target collection, then choose \"Paste Index\".",
            MessageType.INFORMATION.imageID,
            "OpenConnectionsTree::notificationAfterCopyingIndexes",
            new String[]{"OK", "Cancel"},
            0,
            1);
    }

    /**
     * Copy a single index.
     *
     * @param connection The connection the index is on.
     * @param databaseName The database name the index is on.
     * @param collectionName The collection name the index is on.
     * @param indexName The index name we're copying.
     */
    public void copyIndex(
            final Connection3 connection, final String databaseName, final String collectionName,
            final String indexName) {
        // Copies one index given by its names. Every argument must be present and the connection
        // connected; otherwise nothing changes and the buffer keeps its earlier contents.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ){
            return;
        }

        if (null == connection || !connection.isConnected() || StringUtils.isBlank(databaseName)
                || StringUtils.isBlank(collectionName) || StringUtils.isBlank(indexName)) {
            return;
        }

        clipboard = new ExplorerSelection();
        addIndexToClipboard(clipboard, new IndexRef(connection, databaseName, collectionName, indexName));

        TelemetryLogger.INSTANCE.logIndexCopy();

        showIndexCopyNotification();
    }
    /**
     * Pastes the copied indexes to the destination collection.
     *
     * @param destConn The destination connection.
     * @param databaseName The destination database name.
     * @param collectionName The destination collection name.
     */
    public void pasteIndexes(
            final Connection3 destConn, final String databaseName, final String collectionName,
            final List keyList) {
        // Passes the copied indexes and a reference to the target collection to the window. An
        // empty buffer, a missing argument or a null key list makes it a no-op.
        if (CollectionUtils.isEmpty(clipboard.getIndexes())
                || null == destConn
                || StringUtils.isBlank(databaseName)
                || StringUtils.isBlank(collectionName)
                || null == keyList) {
            return;
        }

        TelemetryLogger.INSTANCE.logIndexPaste();

        appWindow.pasteIndexes(clipboard.indexes, new CollectionRef(destConn, databaseName, collectionName, keyList));
    }

    /**
     * Copies the selected system collections from the explorer. All of them must belong to the same database.
     */
    public void copySystemCollections() {
        // Like copyCollections, but every node must be a CollectionNode that is a system node.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode databaseNode = null;

        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.CollectionNode ) ) {
                clipboard.systemCollections.clear( );
                return;
            }

            t3.utils.treeview.CollectionNode collNode = (t3.utils.treeview.CollectionNode)data;

            if( !collNode.isSystemNode() ) {
                clipboard.systemCollections.clear( );
                return;
            }

            clipboard.systemCollections.add( collNode );

            if( databaseNode == null ) {
                databaseNode = collNode.getDatabase();
            } else if( databaseNode != collNode.getDatabase( ) ) {
                clipboard.systemCollections.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy System Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Copies the selected views from the explorer. All of them must belong to the same database.
     */
    public void copyViews() {
        // Like copyCollections, for views; views of different databases leave the views list
        // empty.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode viewNode = null;

        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.ViewNode ) ) {
                clipboard.views.clear( );
                return;
            }

            t3.utils.treeview.ViewNode viewNode2 = (t3.utils.treeview.ViewNode)data;

            clipboard.views.add( viewNode2 );

            if( viewNode == null ) {
                viewNode = viewNode2.getDatabase();
            } else if( viewNode != viewNode2.getDatabase( ) ) {
                clipboard.views.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Views",
            "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }


    /**
     * Copies the selected buckets from the explorer. All of them must belong to the same database.
     */
    public void copyBuckets() {
        // Like copyCollections, for GridFS buckets.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object[] selected = getSelectedData( );

        if( selected == null || selected.length == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();

        DatabaseNode bucketNode = null;
        for( Object data : selected ) {
            if( !( data instanceof t3.utils.treeview.BucketNode ) ) {
                clipboard.buckets.clear( );
                return;
            }

            t3.utils.treeview.BucketNode bucketNode2 = (t3.utils.treeview.BucketNode)data;

            clipboard.buckets.add( bucketNode2 );

            if( bucketNode == null ) {
                bucketNode = bucketNode2.getDatabase();
            } else if( bucketNode != bucketNode2.getDatabase( ) ) {
                clipboard.buckets.clear();

                //Return. We don't want to show a little box for multiple databases
                return;
            }
        }

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Buckets",
            "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Opens the selected view.
     */
    public void openView(){
        // Opens the first selected view's definition for editing; the private openView(ViewNode)
        // opens its data instead.
        Object selection = getFirstSelected( );

        if (selection instanceof ViewNode ){
            appWindow.openEditView( (ViewNode)selection );
        }
    }

    /**
     * Opens the first selected node in the application window.
     */
    public void openItem(){
        // Handler of the add-view entries. A selected database object gets a view created on it; a
        // database or views group starts a view without a source.
        final Object selection = getFirstSelected( );
        if (selection instanceof DatabaseObjectNode) {
            final DatabaseObjectNode indexInfo = (DatabaseObjectNode) selection;
            appWindow.openCreateView(indexInfo.getConnection(), indexInfo.getDatabaseName(), indexInfo.getName());
        } else {
            if(selection instanceof DatabaseNode || selection instanceof ViewsNode){
                appWindow.addView();
            }
        }
    }

    /**
     * Copies the selected names, one per line, to the system clipboard. The menu state must allow
     * copying names, and any non-tree object aborts without copying. Example: collections "a" and
     * "b" give "a", a line separator, then "b".
     */
    public void copyNames() {
        final Object[] selection = getSelectedData();

        if (selection == null || selection.length == 0) {
            return;
        }

        // Copying names is allowed only when the menu state for the current selection enables
        // copying names.
        final OptionFlags menuState = getMenuForSelection();
        if (!(menuState.showCopyName || menuState.copyName)) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selection.length; ++i) {

            Object node = selection[i];

            if (! (node instanceof TreeNode)) {
                return;
            } else {
                TreeNode treeNode = (TreeNode) selection[i];
                if (i > 0) {
                    builder.append(System.lineSeparator());
                }
                builder.append(treeNode.getName());
            }
        }

        Clipboard2.copyText(builder.toString());
    }

    /**
     * Expects a single ConnectionNode; the entry is offered only in the server menu, whose
     * exportUri flag follows showEditConnection.
     */
    final void exportUri () {
        final Object[] selection = getSelectedData();
        if ( selection != null && selection.length == 1 ) {
            final ConnectionUriDialog connectionUriDialog = new ConnectionUriDialog(AppWindow.getShell(), true);
            connectionUriDialog.setConnection(((ConnectionNode) selection[ 0 ]).getConnection().getInfo());
            connectionUriDialog.setExporter(appWindow.getReportSink().getConnectionManager());
            connectionUriDialog.setTitle( "Export URI" );
            connectionUriDialog.open();
        }
    }

    /**
     * Copies the sole node's alias, which may be null if none is set.
     */
    public void copyAlias() {

        if(!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ALIAS)){
            return;
        }

        final Object[] selection = getSelectedData();
        if ( selection != null && selection.length == 1 ) {
            Object object = selection[0];
            if (object instanceof TreeNode) {
                Clipboard2.copyText(((TreeNode) object).getAlias());
            }
        }
    }

    public void copyAnnotations() {

        if(!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ANNOTATIONS)){
            return;
        }

        final Object[] selection = getSelectedData();
        if ( selection != null && selection.length == 1 ) {
            Object object = selection[0];
            if (object instanceof TreeNode) {
                Clipboard2.copyText(((TreeNode) object).getNote());
            }
        }
    }

    /**
     * Copy dispatcher for the main copy command. Each type checks its own state's copy flag:
     * option11 is the copy flag set by withCapabilities, and for system collections it is true for
     * any non-empty selection. A selected database copies it as a whole through
     * copyCollectionNode.
     */
    public void copySelected() {

        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ){
            return;
        }

        Object selection = getFirstSelected( );

        if(selection instanceof DatabaseNode){
            if( buildCollectionMenuState().option11 ){
                copyCollectionNode( );
            }
        }else if(selection instanceof CollectionsNode){
            if( computeDatabaseState().copyItem ){
                copyCollectionsFrom();
            }
        }else if(selection instanceof GridFsBucketsNode){
            if( computeBucketState().copyItem ){
                copyBucketsFrom();
            }
        }else if(selection instanceof ViewsNode){
            if( computeViewState().copyItem ){
                copyViewsFrom();
            }
        }else if(selection instanceof t3.utils.treeview.CollectionNode){
            if( buildFunctionMenuState().option11 ){
                copySystemCollections( );
            }
        }else if(selection instanceof t3.utils.treeview.CollectionNode3){
            if( buildTableMenuState().option11 ){
                copyCollections( );
            }
        }else if(selection instanceof t3.utils.treeview.ViewNode){
            if( buildDatabaseMenuState().option11 ){
                copyViews( );
            }
        }else if(selection instanceof t3.utils.treeview.BucketNode){
            if( buildBucketMenuState().option11 ){
                copyBuckets( );
            }
        }else if(selection instanceof IndexNode){
            if( computeObjectState().copyItem ){
                copyIndexes( );
            }
        }
    }

    /**
     * Copies the selected databases.
     */
    public void copyDatabases() {
        // Copies every selected database into the buffer. Empty database nodes first have their
        // children loaded through the content provider, and other node types are skipped. The hint
        // is shown even when no database was selected.
        if (!AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        List<TreeNode> items = getSelectedNodes();

        //start fresh new copy
        clipboard = new ExplorerSelection();

        items.stream()
            .filter(node -> node instanceof DatabaseNode)
            .map(node -> (DatabaseNode) node)
            .forEach(db -> {
                if (db.isEmpty()) {
                    ( (ServerTreeContentProvider) getTreeViewer().getContentProvider() ).getChildren(db);
                }
                clipboard.collectionsViewsBuckets.add(db);
                clipboard.changed = true;
            }
        );

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Databases",
            "How to copy databases between servers:\n\nRight-click your target server, then choose \"Paste Database\".",
            2,
            "CopyDataBasesBetweenServers",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );

    }


    /**
     * Puts the single, non-external database into the same list copyDatabases uses, so paste
     * handles it as a database copy.
     */
    public void copyCollectionNode() {
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();

        if( !( data instanceof t3.utils.treeview.DatabaseNode ) ) {
            return;
        }

        if( ( (t3.utils.treeview.DatabaseNode)data ).isExternal() ) {
            return;
        }

        clipboard = new ExplorerSelection();

        clipboard.collectionsViewsBuckets.add( ( (t3.utils.treeview.DatabaseNode)data ) );

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Starts a copy process based on a collections group.
     */
    public void copyCollectionsFrom() {
        // Copies every collection of a loaded, non-empty group; the buffer's collections become
        // the group's children list.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();
        if( !(data instanceof CollectionsNode) ) {
            return;
        }

        CollectionsNode group =( CollectionsNode )data;

        //The group must be loaded, we should not be able to copy from an unloaded group
        if( !group.isLoaded( ) ) {
            return;
        }

        //The group must have collections in it.
        if( group.getChildCount( ) == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();
        clipboard.collections = group.getChildren();

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Collections",
            "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Starts a copy process based on a buckets group.
     */
    public void copyBucketsFrom() {
        // Copies every bucket of a loaded, non-empty GridFS group.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();
        if( !(data instanceof GridFsBucketsNode) ) {
            return;
        }

        GridFsBucketsNode group =( GridFsBucketsNode )data;

        //The group must be loaded, we should not be able to copy from an unloaded group
        if( !group.isLoaded( ) ) {
            return;
        }

        //The group must have buckets in it.
        if( group.getChildCount( ) == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();
        clipboard.buckets = group.getChildren();

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Buckets",
            "How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Starts a copy process based on a views group.
     */
    public void copyViewsFrom() {
        // Copies every view of a loaded, non-empty views group.
        if( !AppInfo.checkFeature(control.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS) ) {
            return;
        }

        Object data = getSoleSelected();
        if( !(data instanceof ViewsNode) ) {
            return;
        }

        ViewsNode group =( ViewsNode )data;

        //The group must be loaded, we should not be able to copy from an unloaded group
        if( !group.isLoaded( ) ) {
            return;
        }

        //The group must have views in it.
        if( group.getChildCount( ) == 0 ) {
            return;
        }

        clipboard = new ExplorerSelection();
        clipboard.views = group.getChildren();

        MessageDialogs.showRememberedMessage(
            AppWindow.getShell(),
            "Copy Views",
            "How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
            2,
            "copy_collections",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1 );
    }

    /**
     * Returns true if this view has collections copied.
     */
    @Deprecated
    public boolean hasCopiedCollections() {
        return !clipboard.collections.isEmpty();
    }

    /**
     * Returns true if this view has databases copied.
     */
    @Deprecated
    public boolean hasCopiedDatabases( ) {
        return !clipboard.collectionsViewsBuckets.isEmpty();
    }

    /**
     * Runs for a single selected node. A database refreshes its cached document data. A collection
     * refreshes its cached stats and, the first time for a key made of connection, database and
     * collection names such as "local.sales.orders", reports its document count.
     */
    public void onDefaultAction() {
        Object[] sel = getSelectedData();
        if (sel != null && sel.length == 1) {
            Object selected = sel[0];
            if (selected instanceof DatabaseNode) {
                DatabaseNode databaseNode = (DatabaseNode)selected;
                Connection3 connection = databaseNode.getConnection();
                if (connection != null) {
                    connection.getCache().refreshDocument(databaseNode.getName());
                }
            } else if (selected instanceof CollectionNode3) {
                CollectionNode3 cn = (CollectionNode3)selected;
                Connection3 connection = cn.getConnection();
                if (connection != null) {
                    connection.getCache().refreshStats(cn.getDatabaseName(), cn.getName());

                    // Send telemetry for document count
                    String tableKey = cn.findConnectionNode().getName() + "." + cn.getDatabaseName() + "." + cn.getName();
                    if (!TelemetryLogger.INSTANCE.isCollectionDataAlreadySent(tableKey)) {
                        ListenableFuture prop = connection.getCache().statsFuture(cn.getDatabaseName(), cn.getName());
                        // Runnable::run makes the listener run on whichever thread completes the
                        // future. The 100 ms wait only collects a result that is already there;
                        // errors and non-numeric counts are ignored.
                        prop.addListener(() -> {
                            DocumentField2 nestedMap = null;
                            try { nestedMap = (DocumentField2) prop.get(100, TimeUnit.MILLISECONDS); } catch (Exception e) { /* ignore */ }
                            if (nestedMap != null) {
                                Object count = nestedMap.get("count");
                                if (count instanceof Number) {
                                    int length = ((Number) count).intValue();
                                    TelemetryLogger.INSTANCE.logDocumentCount(cn, length);
                                }
                            }
                        }, Runnable::run);
                    }
                }
            }
        }
    }

    /**
     * Opens current operations scoped to the first selected node: a connection gives the whole
     * server, and a database or anything inside one narrows the scope. External databases and
     * other node types are ignored.
     */
    void openConnectionView() {
        Object selected = getFirstSelected();
        if (selected == null) {
            return;
        }
        Connection3 connection;
        String databaseName = null;
        String collectionName = null;
        if (selected instanceof ConnectionNode) {
            connection = ((ConnectionNode)selected).getConnection();
        } else if (selected instanceof CollectionNode3) {
            collectionName = ((CollectionNode3)selected).getName();
            DatabaseNode database = ((CollectionNode3)selected).getDatabase();
            if (database.isExternal()) {
                return;
            }
            databaseName = database.getName();
            connection = database.getConnectionNode().getConnection();
        } else if (selected instanceof DatabaseNode) {
            if (((DatabaseNode)selected).isExternal()) {
                return;
            }
            databaseName = ((DatabaseNode)selected).getName();
            connection = ((DatabaseNode)selected).getConnectionNode().getConnection();
        } else if (selected instanceof DatabaseChildNode) {
            if (((DatabaseChildNode)selected).getDatabase().isExternal()) {
                return;
            }
            databaseName = ((DatabaseChildNode)selected).getDatabase().getName();
            connection = ((DatabaseChildNode)selected).getDatabase().getConnectionNode().getConnection();
        } else {
            return;
        }
        appWindow.showCurrentOperations(appWindow.getTabArea(), connection, databaseName, collectionName);
    }


    /**
     * Despite its name, this starts a new function in the stored-function editor; it needs exactly
     * one selected node that getEditTarget can open.
     */
    private void refreshNode() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }
        StoredFunctionsPanel tab = getEditTarget();
        if (tab != null) {
            tab.newFunction();
        }
    }

    /**
     * Every selected object must be a FunctionItem, because the names are taken by casting.
     */
    private void showSelectedNames() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        StoredFunctionsPanel tab = getEditTarget();
        if (tab != null) {
            // Every selected object must be a FunctionItem, or the cast throws ClassCastException.
            List<String> functionNames =
                    Arrays.stream(objects)
                            .map(FunctionItem.class::cast)
                            .map(FunctionItem::getName)
                            .collect(Collectors.toList());

            tab.openFunctions(functionNames);
        }
    }

    /**
     * Renames the single selected function. A null name means the prompt was cancelled. The rename
     * runs only if the overwrite confirmation allows it, and the window is told of the new name
     * only when the result is TRUE.
     */
    private void renameFunction() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }
        FunctionItem node = (FunctionItem)objects[0];
        String currentName = node.getName();
        String newName = FunctionDialogs.promptRename(AppWindow.getShell(), currentName);
        if (newName == null) return;

        appWindow.getConnectionManager()
                .getDocumentOps().replaceIf(node.getConnection(),
                        node.getDatabaseName(),
                        currentName,
                        newName,
                        FunctionDialogs.confirmOverwrite(AppWindow.getShell(), "Rename function"),
                        renameOK -> {
                            if (Boolean.TRUE.equals(renameOK)) appWindow.onColumnAdded(node.getConnection(), node.getDatabaseName(), currentName, newName);
                        },
                        e -> FunctionDialogs.showException(AppWindow.getShell(), e)
                );
    }

    /**
     * The parent group of the first function supplies the connection and database for all of them,
     * so every selected function is expected to share it.
     */
    private void removeFunctions() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        List<FunctionItem> functionNodes =
                Arrays.stream(objects)
                        .map(FunctionItem.class::cast)
                        .collect(Collectors.toList());

        List<String> functionNames =
                functionNodes.stream()
                        .map(FunctionItem::getName)
                        .collect(Collectors.toList());

        FunctionsNode functionParent = (FunctionsNode)functionNodes.get(0).getParent();
        String list = FunctionDialogs.formatList(functionNames);
        if (!FunctionDialogs.confirmRemove(AppWindow.getShell(), list)) {
            return;
        }
        appWindow.getConnectionManager().getDocumentOps().removeFunctions(
                functionParent.getConnection(),
                functionParent.getDatabaseName(),
                functionNames,
                () -> appWindow.onColumnsRemoved(functionParent.getConnection(),
                        functionParent.getDatabaseName(),
                        functionNames),
                e -> MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Remove functions",
                        "Failed to remove function(s).",
                        e
                )
        );
    }

    // User / role.
    private void editItem() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        UsersNode usersNode = (UsersNode)objects[0];
        PasswordEditor passwordEditor = new PasswordEditor(AppWindow.getShell(), true, appWindow.getConnectionManager().getUserService());
        passwordEditor.setConnectionAndDatabase(
                usersNode.getConnection(),
                usersNode.getDatabaseName());

        if (passwordEditor.open() == Window.OK) {
            appWindow.onChildAdded(usersNode.getConnection(), usersNode.getDatabaseName(), passwordEditor.getUser());
        }
    }

    private void editUser() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        ObjectNode userNode = (ObjectNode)objects[0];

        PasswordEditor passwordEditor = new PasswordEditor(AppWindow.getShell(), false,
                appWindow.getConnectionManager().getUserService());

        passwordEditor.setConnectionAndDatabase(
                userNode.getConnection(),
                userNode.getDatabaseName());

        // Edits a copy, so cancelling leaves the node's own user object untouched.
        Role userCopy = userNode.getSource().copy();
        passwordEditor.setUser(userCopy);

        if (passwordEditor.open() == Window.OK) {
            appWindow.onChildChanged(
                    userNode.getConnection(),
                    userNode.getDatabaseName(),
                    userNode.getName(),
                    passwordEditor.getUser()
            );
        }
    }

    /**
     * Drops the selected users after confirmation. The parent of the first node supplies the
     * connection and database. Both callbacks run through asyncExec on the UI thread, and the
     * failure callback also removes every listed name from the window before showing which user
     * failed.
     */
    private void dropUsers() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        List<ObjectNode> userNodes =
                Arrays.stream(objects)
                        .map(ObjectNode.class::cast)
                        .collect(Collectors.toList());

        List<Role> userList =
                userNodes.stream()
                        .map(ObjectNode::getSource)
                        .collect(Collectors.toList());

        String message1;
        if (userList.size() == 1) {
            message1 = "Drop user \"" + userList.get(0).getName() + "\"?";
        } else {
            message1 = "Drop " + userList.size() + " users?";
        }

        if (!MessageDialogs.confirmOkCancel(AppWindow.getShell(),
                    "Drop User", message1)) {
            return;
        }

        Display display = AppWindow.getShell().getDisplay();
        UsersNode usersNode = (UsersNode)userNodes.get(0).getParent();

        appWindow.getConnectionManager().getUserService().dropUsersAsync(
                usersNode.getConnection(),
                usersNode.getDatabaseName(),
                userList,
                updated -> {
                    appWindow.onChildrenRemoved(usersNode.getConnection(), usersNode.getDatabaseName(),
                            userList.stream().map(Role::getName).collect(Collectors.toList()));
                },
                (updated, fail, t) -> {
                    appWindow.onChildrenRemoved(usersNode.getConnection(), usersNode.getDatabaseName(),
                            userList.stream().map(Role::getName).collect(Collectors.toList()));
                    String user = "";
                    if (fail != null) {
                        user = fail.getName();
                    }
                    MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Drop Users",
                        "Failed to drop user \"" + user + "\"",
                        t
                    );
                },
                display::asyncExec
        );
    }

    /**
     * Despite its name, this adds a role. It opens the role editor for the single selected roles
     * group with a blank user-type entry, and the window gets the entry only on OK.
     */
    private void addUser() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        RolesNode rolesNode = (RolesNode)objects[0];
        RolesPanel roleEditPanel = new RolesPanel(AppWindow.getShell(),
                appWindow.getConnectionManager().getUserService(),
                DialogMode.ADD_NEW_2_6);

        roleEditPanel.setConnection(rolesNode.getConnection());
        RoleEntry roleEntry = new RoleEntry("", rolesNode.getDatabaseName());
        roleEntry.setRoleType(RoleType.USER);
        roleEditPanel.setRoleEntry(roleEntry);
        if (roleEditPanel.open() == Window.OK) {
            appWindow.addField(rolesNode.getConnection(), rolesNode.getDatabaseName(), roleEditPanel.getRoleEntry());
        }
    }

    private void editRole() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        RoleNode roleEntryNode = (RoleNode)objects[0];
        RoleEntry roleEntry = roleEntryNode.getRoleInfo();
        DialogMode editMode;
        // Built-in and other non-user roles open read-only and are never written back.
        if (!roleEntry.getRoleType().equals(RoleType.USER)) {
            editMode = DialogMode.VIEW_2_6;
        } else {
            editMode = DialogMode.EDIT_2_6;
        }

        RolesPanel roleEditPanel = new RolesPanel(AppWindow.getShell(),
                appWindow.getConnectionManager().getUserService(),
                editMode);

        roleEditPanel.setConnection(roleEntryNode.getConnection());
        roleEditPanel.setRoleEntry(roleEntry);
        if (roleEditPanel.open() == Window.OK) {
            if (editMode != DialogMode.VIEW_2_6) {
                appWindow.updateField(roleEntryNode.getConnection(),
                        roleEntryNode.getDatabaseName(),
                        roleEditPanel.getRoleEntry());
            }
        }
    }

    /**
     * Removes roles after confirmation. Unlike dropUsers, both callbacks remove only the names in
     * the updated list the service passes back.
     */
    private void removeRoles() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        List<RoleNode> roleEntryNodes =
                Arrays.stream(objects)
                        .map(RoleNode.class::cast)
                        .collect(Collectors.toList());

        List<RoleEntry> roleList =
                roleEntryNodes.stream()
                        .map(RoleNode::getRoleInfo)
                        .collect(Collectors.toList());

        String message1;
        if (roleList.size() == 1) {
            message1 = "Remove role \"" + roleList.get(0).getName() + "\"?";
        } else {
            message1 = "Remove " + roleList.size() + " roles?";
        }
        if (!MessageDialogs.confirmOkCancel(AppWindow.getShell(), "Remove Roles", message1)) {
            return;
        }

        Display display = AppWindow.getShell().getDisplay();
        RolesNode rolesNode = (RolesNode)roleEntryNodes.get(0).getParent();
        appWindow.getConnectionManager().getUserService().dropRolesAsync(
                rolesNode.getConnection(),
                roleList,
                updated -> {
                    appWindow.removeFields(rolesNode.getConnection(), rolesNode.getDatabaseName(),
                            updated.stream().map(RoleEntry::getName).collect(Collectors.toList()));
                },
                (updated, fail, t) -> {
                    appWindow.removeFields(rolesNode.getConnection(), rolesNode.getDatabaseName(),
                            updated.stream().map(RoleEntry::getName).collect(Collectors.toList()));
                    String role = "";
                    if (fail != null) {
                        role = fail.getName();
                    }
                    MessageDialogs.showError(
                            AppWindow.getShell(),
                            "Remove Roles",
                            "Failed to remove role \"" + role + "\"",
                            t);
                },
                display::asyncExec
        );
    }

    // Adds the selected node to the binding of its connection in the views group.
    final void includeSelected() {
        // Marks the node as starred and adds it to the starred entry of its connection under the
        // first top-level item, creating that entry when needed. The starred root and the
        // connection are then refreshed so both places show the change.
        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;

        TreeNode treeNode = (TreeNode)selected;
        treeNode.setStarred(true);

        // The first top-level item is assumed to hold the StarredNode; any other data there throws
        // ClassCastException.
        TreeItem viewsRoot = tree.getItem(0);
        StarredNode views = (StarredNode)viewsRoot.getData();
        ConnectionNode connectionNode = treeNode.findConnectionNode();
        if (connectionNode == null) {
            return;
        }

        StarredItemNode viewBinding = null;
        for (StarredItemNode k: (List<StarredItemNode>) views.getChildren()) {
            if (k.findConnectionNode().equals(connectionNode)) {
                viewBinding = k;
                break;
            }
        }

        if (viewBinding == null) {
            // A new binding is only created, not added here; the StarredNode is passed in so the
            // constructor can register it.
            viewBinding = new StarredItemNode(views, connectionNode);
        }
        viewBinding.addItem(treeNode);

        treeViewer.refresh(views, true);
        treeViewer.update(views, null);

        treeViewer.refresh(connectionNode, true);
        treeViewer.update(connectionNode, null);
    }

    // Removes the selected node from its connection's binding; drops the binding once it is empty.
    final void excludeSelected() {
        // Clears the starred flag even when no entry for the connection exists, in which case the
        // tree is not refreshed.
        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;

        TreeNode treeNode = (TreeNode)selected;
        treeNode.setStarred(false);

        TreeItem viewsRoot = tree.getItem(0);
        StarredNode views = (StarredNode)viewsRoot.getData();
        ConnectionNode connectionNode = treeNode.findConnectionNode();
        if (connectionNode == null) {
            return;
        }

        StarredItemNode viewBinding = null;
        for (StarredItemNode k: (List<StarredItemNode>) views.getChildren()) {
            if (k.findConnectionNode().equals(connectionNode)) {
                viewBinding = k;
                break;
            }
        }

        if (viewBinding == null) {
            return;
        }
        viewBinding.removeItem(treeNode);

        if (viewBinding.getItems().isEmpty())
            views.removeChild(viewBinding);

        treeViewer.refresh(views, true);
        treeViewer.update(views, null);

        treeViewer.refresh(connectionNode, true);
        treeViewer.update(connectionNode, null);
    }

    /**
     * Prompts for a node's alias
     * @param hasAlias whether the node already has an alias
     */
    final void promptAlias(boolean hasAlias) {
        // Sets the trimmed alias entered in the dialog on the first selected node, then refreshes
        // every view that shows it; cancelling changes nothing.
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ALIAS)) return;

        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;
        TreeNode treeNode = (TreeNode)selected;

        String msg = "%s Alias for %s. Aliases are only saved locally.";

        InputDialog dialog =
                new AliasDialog(
                        this,
                        AppWindow.getShell(),
                        hasAlias ? "Edit Alias" : "Add Alias",
                        hasAlias ? String.format(msg, "Edit the", treeNode.getName()) : String.format(msg, "Add an", treeNode.getName()),
                        treeNode);

        if (dialog.open() != Window.OK)
            return;

        treeNode.setAlias(dialog.getValue().trim());

        refreshItemViews(treeNode);
    }

    /**
     * Removes the selected node's alias
     */
    final void clearAlias() {
        // Clears the alias of the first selected node and refreshes its views.
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ALIAS)) return;

        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;

        TreeNode treeNode = (TreeNode)selected;
        treeNode.clearAlias();

        refreshItemViews(treeNode);
    }

    /**
     * Refreshes all views that display the node.
     *
     * @param treeNode the source node.
     */
    private void refreshItemViews(TreeNode treeNode) {
        // Tells the object listeners first. A collection or database then has the tabs of its
        // database asked through disposeViewsFor, and finally the node and the whole tree are
        // refreshed.
        notifyObjectChanged(treeNode);

        if (treeNode instanceof CollectionNode3) {
            CollectionNode3 cn = (CollectionNode3)treeNode;
            disposeViewsFor(treeNode.getConnection(), cn.getDatabase().getName());
        }
        else if (treeNode instanceof DatabaseNode) {
            DatabaseNode dn = (DatabaseNode)treeNode;
            disposeViewsFor(treeNode.getConnection(), dn.getName());
        }

        treeViewer.refresh(treeNode, true);
        treeViewer.update(treeNode, null);
        treeViewer.refresh();
    }

    /**
     * Stores the note from the dialog on the first selected node. A non-null note makes the
     * PaintItem listener draw the note icon after its label.
     */
    final void promptNote(boolean hasNote) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode)) {
            return;
        }
        TreeNode treeNode = (TreeNode)selected;
        StyledString name = TextUtils2.styledLabel(treeNode.getName(), treeNode.getAlias());
        NoteEditDialog dialog =
                new NoteEditDialog(
                    AppWindow.getShell(),
                    hasNote ? "Edit Note" : "Add Note",
                    hasNote ? (new StyledString("Edit the Note for ")).append(name)
                            : (new StyledString("Add a Note for ")).append(name),
                   treeNode.getNote()
                );
        if (dialog.open() != Window.OK) return;
        String note = dialog.getValue();

        treeNode.setNote(note);
        treeViewer.refresh(treeNode, true);
        treeViewer.update(treeNode, null);
    }

    /**
     * Clears the note, so the icon is no longer painted once the node has been refreshed.
     */
    final void clearNote() {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ANNOTATIONS)) {
            return;
        }

        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;
        TreeNode treeNode = (TreeNode)selected;
        treeNode.clearNote();
        treeViewer.refresh(treeNode, true);
        treeViewer.update(treeNode, null);
    }

    final void onEmptyHook() {
        // Intentionally empty.
    }

    /**
     * Despite its name, this returns the copy buffer; getCurrentResult returns the same object.
     */
    public ExplorerSelection getSelectionState() {
        return clipboard;
    }

    /**
     * Data of the selected items in selection order. It may contain null or non-tree objects, and
     * it returns null only when the tree is disposed.
     */
    public Object[] getSelectedData() {
        if (tree.isDisposed()) return null;
        TreeItem[] initialSelection = tree.getSelection();
        if (initialSelection == null) return null;
        return Arrays.stream(initialSelection).map(Widget::getData).toArray();
    }

    /** The TreeNode data of the selected items (BaseNode.getSelectedItems gives the items). */
    public List<TreeNode> getSelectedNodes() {
        if (tree.isDisposed()) return new ArrayList<>();
        TreeItem[] initialSelection = tree.getSelection();
        if (initialSelection == null) return new ArrayList<>();
        List<TreeNode> nodes = new ArrayList<>();
        for (TreeItem item: initialSelection) {
            Object data = item.getData();
            if (data instanceof TreeNode) {
                nodes.add((TreeNode) data);
            }
        }
        return nodes;
    }

    /**
     * Null when nothing is selected; the tree must not be disposed, because a null array is not
     * checked here.
     */
    private Object getFirstSelected() {
        Object[] sel = getSelectedData();
        if (sel.length == 0) return null;
        return sel[0];
    }

    // If not exactly one selected, don't care.
    private Object getSoleSelected() {
        Object[] sel = getSelectedData();
        if (sel.length != 1) return null;
        return sel[0];
    }

    /**
     * True when the tree nodes share at most one distinct connection, so an empty selection or one
     * without tree nodes also counts.
     */
    private boolean haveSameConnection(Object[] data) {
        long count =
                Arrays.stream(data)
                         .filter(o -> o instanceof TreeNode)
                         .map(o -> ((TreeNode)o).getConnection())
                         .distinct()
                         .count();
        return !(count > 1);
    }

    /**
     * True when no selected node's connection configuration id matches one of the copied
     * databases' connections.
     */
    private boolean noneAlreadyOpen(Object[] data) {
        Set<?> cons = (Set<?>) clipboard.collectionsViewsBuckets.stream().map(v -> ((TreeNode) v).getConnection().getConfig().getId()).collect(Collectors.toSet());
        return Arrays.stream(data)
                .filter(o -> o instanceof TreeNode)
                .map(o -> ((TreeNode)o).getConnection().getConfig().getId())
                .noneMatch(cons::contains);
    }

    /**
     * Only nodes inside a database are counted; other nodes are ignored, so a selection without
     * such nodes passes.
     */
    private boolean allSameParent(Object[] data) {
        long count =
            Arrays.stream(data)
                    .filter(o -> o instanceof DatabaseChildNode)
                    .map(o -> ((DatabaseChildNode)o).getDatabase())
                    .distinct()
                    .count();
        return !(count > 1);
    }

    /**
     * Looks the id up among the top-level items by the connection's configuration id;
     * findConnectionById compares the info id instead.
     */
    public Connection3 getConnectionById(UUID id) {
        TreeItem connItem = findItemById(id);
        if (connItem != null && connItem.getData() instanceof ConnectionNode) {
            return ((ConnectionNode)connItem.getData()).getConnection();
        }
        return null;
    }

    private TreeItem findItemById(UUID id) {
        Tree tree = getTree();
        if (SwtUtils.isWidgetDisposedOrNull(tree)) return null;
        for (TreeItem ti: tree.getItems()) {
            Object data = ti.getData();
            if (data instanceof ConnectionNode) {
                if (((ConnectionNode)data).getConnection().getConfig().getId().equals(id)) {
                    return ti;
                }
            }
        }
        return null;
    }

    // ---- Accessors and aliases used by the tabs, menus and the controller ----

    /** The JFace viewer of the tree (BaseNode's tree viewer). */
    public FilteredTreeViewer getViewer() {
        return viewer;
    }

    /** The SWT tree widget. */
    public Tree getTreeControl() {
        return tree;
    }

    /** The selected tree items; an empty array when the tree is disposed. */
    public TreeItem[] getSelection() {
        if (SwtUtils.isWidgetDisposedOrNull(tree)) return new TreeItem[0];
        return tree.getSelection();
    }

    /**
     * Also empty when the tree is disposed, because getSelectedData then returns null.
     */
    public boolean isSelectionEmpty() {
        Object[] data = getSelectedData();
        return data == null || data.length == 0;
    }

    public boolean hasSelection() {
        return !isSelectionEmpty();
    }


    /** Whether the tree is on screen. */
    public boolean isShown() {
        return !SwtUtils.isWidgetDisposedOrNull(tree) && tree.isVisible();
    }


    /** The tree's clipboard; its rows are the copied indexes. */
    public ExplorerSelection getCurrentResult() {
        return clipboard;
    }

    /** Connections of all top-level connection nodes, in tree order. */
    public List<Connection3> getSystemConnections() {
        // Duplicates are skipped, so a connection shown twice at the top level appears once.
        List<Connection3> result = new ArrayList<>();
        if (SwtUtils.isWidgetDisposedOrNull(tree)) return result;
        for (TreeItem ti : tree.getItems()) {
            if (ti.getData() instanceof ConnectionNode) {
                Connection3 c = ((ConnectionNode) ti.getData()).getConnection();
                if (c != null && !result.contains(c)) result.add(c);
            }
        }
        return result;
    }

    /** The connections shown in the tree that are connected. */
    public List<Connection3> getOpenConnections() {
        // Filters getSystemConnections down to the connections that report themselves connected.
        List<Connection3> result = new ArrayList<>();
        for (Connection3 c : getSystemConnections()) {
            if (c.isConnected()) result.add(c);
        }
        return result;
    }


    /** The connection's node (root of its databases), or null. */
    public ConnectionNode getConnectionNode(Connection3 connection) {
        return findDatabaseNode(connection);
    }

    public CollectionNode3 findCollectionNode(Connection3 connection, String databaseName, String collectionName) {
        // Null when the database or the collection cannot be found under the connection.
        DatabaseNode db = findNode(connection, databaseName);
        return db == null ? null : db.findCollection(collectionName);
    }

    /**
     * Selects the database/collection node with the given names under the connection of the
     * current selection; does nothing if there is no selection or no such node is loaded.
     */
    public void selectPath(String databaseName, String collectionName) {
        List<TreeNode> selected = getSelectedNodes();
        if (selected.isEmpty()) return;
        Connection3 connection = selected.get(0).getConnection();
        DatabaseNode db = findNode(connection, databaseName);
        if (db == null) return;
        CollectionNode3 collection = collectionName == null ? null : db.findCollection(collectionName);
        selectElement(collection != null ? collection : db, true);
    }


    /** Reloads the tree's content (used by the sidebar after it rebuilt its toolbar). */
    public ConnectionTreeView getTreeModel() {
        return this;
    }



    /**
     * Reads the index names of a collection again and shows them under its node (the index
     * manager calls this after it changed indexes).
     */
    public void refreshNode(CollectionNode3 collection) {
        // The fetch answers asynchronously; the callback goes through the viewer's control so the
        // group is rebuilt on the UI thread. The group is cleared and then refilled from the
        // cached names, honouring its show-system setting, and each IndexNode is built with the
        // group as its parent argument. A connection that is null stops the refresh.
        final Connection3 connection = collection.getConnection();
        if (connection == null) {
            return;
        }
        final IndexGroupNode indexGroup = collection.getIndexGroup();
        connection.fetchIndexNames(collection.getDatabaseName(), collection.getName(), indexGroup.isShowSystem(),
                e -> SwtUtils.runOnViewerControl(treeViewer, () -> {
                    indexGroup.clear();
                    List<TreeItemData> indexData = connection.getIndexNamesCached(collection.getDatabaseName(),
                            collection.getName(), indexGroup.isShowSystem());
                    if (indexData != null) {
                        for (TreeItemData item : indexData) {
                            new IndexNode(item, indexGroup);
                        }
                    }
                    treeViewer.refresh(collection, true);
                }));
    }



    /** Opens an aggregation editor on the query's collection and loads its pipeline. */
    public void openInAggregationEditor(AggregateQuery query, String source) {
        // A query without a connection takes the connection of the current selection. The editor
        // is opened with a null container, unlike copyQueryToAggregation, and nothing is loaded if
        // no editor comes back.
        Connection3 connection = query.getConnection();
        if (connection == null) {
            CollectionStats info = getSelectedInfo();
            if (info != null) connection = (Connection3) info.first;
        }
        if (connection == null) return;
        AggregationComposite editor = appWindow.openAggregationEditor(null, connection, query.getDatabaseName(),
                query.getCollectionName(), source);
        if (editor != null) {
            editor.loadAggregateQuery(source, query);
        }
    }


    // StatefulObject
    @Override
    public boolean shouldPersistId() {
        return true;
    }

    @Override
    public String newStateId() {
        // Same text as the key getOrCreate reads, so a saved state is found again by that key.
        return "OpenConnectionsTree";
    }

    @Override
    public AppState captureState() { return createState(); }

    /**
     * Wraps saveState into a fresh TreeState; captureState returns this for the state manager.
     */
    public final TreeState createState() {
        TreeState ef = new TreeState();
        saveState(ef);
        return ef;
    }

    /**
     * Saves each top-level connection node's own sub-state, plus whether its item was expanded, as
     * one map in the "connectionNodes" list.
     */
    public void saveState(TreeState ef) {
        List<Object> connectionNodes = new ArrayList<>();
        for (TreeItem ti: getTree().getItems()) {
            if (ti.getData() instanceof ConnectionNode) {
                ConnectionNode connectionNode = (ConnectionNode) ti.getData();
                NestedMap nestedMap = new NestedMap(connectionNode.createSubState(ef));
                nestedMap.set("expanded", ti.getExpanded());
                connectionNodes.add(nestedMap.getMap());
            }
        }
        ef.put2("connectionNodes", connectionNodes);
    }

    /**
     * Rebuilds every saved connection node, adds it to the connection manager's nodes and starts
     * connecting by its configuration id without waiting. Expansion is applied later with
     * asyncExec, once the node is in the viewer. Each entry ends with refreshAndFocus, which also
     * saves the state again.
     */
    public void restoreState(TreeState ef) {
        List<Map> connections = (List<Map>)ef.get("connectionNodes");
        connections.stream()
            .map(NestedMap::new)
            .forEach(nodeData ->
                runTracked(() -> {
                    KeyValues keyValues = new KeyValues();
                    ConnectionNode connectionNode = (ConnectionNode) StatefulObject.instantiateFromMap(ConnectionNode.class, nodeData.getMap(), keyValues);
                    if (connectionNode != null) {
                        appWindow.getConnectionManager().getNodes().add(connectionNode);
                        if ((Boolean)nodeData.get("expanded")) {
                            SwtUtils.asyncExecIfAlive(getTree(), (Runnable) () -> treeViewer.setExpandedState(connectionNode, true));
                        }
                        UUID id = connectionNode.getConnection().getConfig().getId();
                        appWindow.getConnectionManager().connectByIdAsync(id, false);
                    }
                    refreshAndFocus(true);
                })
            );
    }

    // ---------------------------------------------------------------------------------------------
    // Menu states and items that the menu builders above refer to.

    /**
     * Fills the capability flags (copy, paste, open, edit, drop, reload, SQL migration) of a menu
     * state from the entries the state shows.
     */
    private static OptionFlags withCapabilities(OptionFlags state) {
        // Maps what a state shows onto the capability flags other code reads. Copy feeds canCopy,
        // option11 and copyItem; import feeds option9 and export feeds option10, which drive the
        // SQL migration submenu. Paste also counts database paste, and edit covers both views and
        // connections. Example: a state showing only Refresh gets canReload true and every other
        // capability false.
        state.canCopy = state.showCopy;
        state.option11 = state.showCopy;
        state.option9 = state.showImport;
        state.option10 = state.showExport;
        state.copyItem = state.showCopy;
        state.canPaste = state.showPaste || state.showPasteDatabases;
        state.pasteItem = state.showPaste;
        state.canCopyDatabases = state.showCopyDatabases;
        state.canOpen = state.showOpenTab;
        state.canEdit = state.showEditView || state.showEditConnection;
        state.canDrop = state.showDrop;
        state.canReload = state.showRefresh;
        return state;
    }

    /** Menu state of connection nodes. */
    private OptionFlags buildSequenceMenuState() {
        // Server state with capabilities, plus the flags the server menu builder reads. Server
        // info needs a single connection, and export URI follows the edit-connection flag.
        OptionFlags state = withCapabilities(getConnectionMenuState());
        state.serverMenu = !state.hasMultipleSelected && state.showRefresh;
        state.currentOperations = state.showCurrentOperations;
        state.addItem = state.showAddCollection;
        state.copyName = state.showCopyName;
        state.exportItem = state.showExport;
        state.exportUri = state.showEditConnection;
        state.importItem = state.showImport;
        state.intelliShell = state.showIntelliShell;
        state.pasteDatabases = state.showPasteDatabases;
        state.refreshNode = state.showRefresh;
        state.searchValues = state.showSearchValues;
        return state;
    }

    /** Menu state of database nodes. */
    private OptionFlags buildCollectionMenuState() {
        return withCapabilities(getDatabaseMenuState());
    }

    /** Menu state of collection nodes. */
    private OptionFlags buildTableMenuState() {
        return withCapabilities(getCollectionMenuState());
    }

    /** Menu state of view nodes. */
    private OptionFlags buildDatabaseMenuState() {
        return withCapabilities(getViewMenuState());
    }

    /** Menu state of bucket nodes. */
    OptionFlags buildBucketMenuState() {
        // Used by the main menu's GridFS entries as well as by the key bindings.
        OptionFlags state = withCapabilities(getBucketMenuState());
        // the names the main menu's GridFS items read
        state.openEnabled = state.showGridFsView;
        state.copyEnabled = state.canCopy;
        state.dropEnabled = state.canDrop;
        state.singleItemSelected = !state.hasMultipleSelected;
        return state;
    }

    /** Menu state of system collection nodes; these can always be copied when selected. */
    private OptionFlags buildFunctionMenuState() {
        // Copying is allowed whenever something is selected, overriding the copy flag of the
        // underlying state.
        OptionFlags state = withCapabilities(getSystemCollectionMenuState());
        Object[] selection = getSelectedData();
        boolean selected = selection != null && selection.length > 0;
        state.canCopy = selected;
        state.option11 = selected;
        state.copyItem = selected;
        return state;
    }

    /** Menu state of index folders: indexes can be pasted into one. */
    private OptionFlags buildIndexGroupMenuState() {
        return withCapabilities(getIndexesMenuState());
    }

    /**
     * A node outside a connection, or a non-tree object, gives null.
     */
    private ConnectionNode toConnectionNode(Object data) {
        if (data instanceof ConnectionNode) {
            return (ConnectionNode) data;
        }
        return data instanceof TreeNode ? ((TreeNode) data).findConnectionNode() : null;
    }

    /** Whether every selected node belongs to an open connection. */
    private boolean allConnected(Object[] selection) {
        // A node counts when it is a tree node with a non-null connection; an empty array passes.
        for (Object node : selection) {
            if (!(node instanceof TreeNode) || ((TreeNode) node).getConnection() == null) {
                return false;
            }
        }
        return true;
    }

    /** Shows the selected users or roles in IntelliShell. */
    private void showSelectedItems() {
        // Opens the first selected node in IntelliShell, where a user or role node starts with a
        // get command for its name.
        openNodeInIntelliShell(getFirstSelected());
    }

    /** Edits the selected index, view or user. */
    private void editSelectedItem() {
        // Edit action used by the refresh-selected-item shortcut: indexes and views go to their
        // editors and users to the user dialog; other types do nothing.
        Object selected = getFirstSelected();
        if (selected instanceof IndexNode) {
            appWindow.editSelectedIndex();
        } else if (selected instanceof ViewNode) {
            appWindow.openEditView((ViewNode) selected);
        } else if (selected instanceof ObjectNode) {
            editUser();
        }
    }

    /** Lays the sidebar out again after the tree changed its size. */
    void updateTreeLayout() {
        // Lays out the tree's parent and all its descendants again; nothing happens once the tree
        // is disposed.
        if (!tree.isDisposed()) {
            tree.getParent().layout(true, true);
        }
    }

    /**
     * Export entry wired to the same listener as the two-argument addTextItem.
     */
    private void addExportItem(Menu menu, String text) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.applyBlankImage();
        item.addSelectionListener(new ExportSelectedListener(this));
    }

    private void addAddCollectionItem(Menu menu, String text, boolean enabled) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.applyBlankImage();
        item.setEnabled(enabled);
        item.addSelectionListener(new ConnectionTreeListener(this));
    }

    private void addCopyCollectionNamesItem(Menu menu, boolean enabled) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("Copy Collection &Names");
        item.applyBlankImage();
        item.setEnabled(enabled);
        item.addSelectionListener(new SelectFinishListener(this));
    }

    /** A check item: when checked, the selected item is left out of IntelliShell's completion. */
    private void addHideFromIntelliShellItem(Menu menu) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.CHECK);
        item.setText("&Hide from IntelliShell");
        Object selected = getFirstSelected();
        // The check mark shows the node's current hidden flag, with null counting as not hidden.
        // The handler captures the node selected when the menu was built and stores the new check
        // state on it.
        item.setSelection(selected instanceof TreeNode && Boolean.TRUE.equals(((TreeNode) selected).getHidden()));
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            if (selected instanceof TreeNode) {
                ((TreeNode) selected).setHidden(item.getSelection());
                treeViewer.update(selected, null);
            }
        }));
    }

    private void addDatabasePropertiesItem(Menu menu) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("Database &Properties");
        item.applyBlankImage();
        item.addSelectionListener(new OpenDatabaseStatsListener(this));
    }

    private void addManageIndexesItem(Menu menu) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("Manage &Indexes");
        item.applyBlankImage();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.openIndexManager()));
    }

    private ActionMenuItem addEditStoredFunctionsItem(Menu menu, String text) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.applyBlankImage();
        item.addSelectionListener(new StoredFunctionsListener(this));
        return item;
    }

    /**
     * Passes the whole selection to the connection manager, which asks for confirmation before
     * dropping. The entry is enabled only when the state allows drop.
     */
    private void addDropSystemCollectionsItem(Menu menu, OptionFlags state) {
        final ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText("&Drop " + TextUtils2.selectForm("Collection", !state.hasMultipleSelected));
        item.applyBlankImage();
        item.setEnabled(state.showDrop);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> appWindow.getConnectionManager().confirmDropCollections(Arrays.asList(getSelectedData()))));
    }
}
