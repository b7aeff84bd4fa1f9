/*
 * Shows the saved connections as a tree, with a toolbar and a context menu for creating, editing,
 * deleting, duplicating, importing and exporting them, and opens the chosen connection when the
 * user confirms. Subclasses supply the tree panel, the ConnectionManager that does the real work,
 * a storage key and how column widths are persisted. Each tree selection change calls
 * updateButtons, which takes a SelectionState snapshot and enables the toolbar items and the OK
 * button from it. A connect goes first to a matching NodeActionProvider, then to the optional
 * factory, then to an asynchronous connect with a progress dialog. A background thread waits on
 * the resulting Future and closes the dialog with OK when a result arrives. Expanded folders and
 * column widths are restored in afterCreate, and the widths are saved again in close.
 */
package app.utils.connman;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.ConcurrentUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.model.ShareableResource;
import app.sharing.roles.CreateSharedFolderDialog;
import app.connections.tree.ConnectionTreeProvider;
import app.connections.tree.ContainerNode;
import app.connections.tree.TreeNode;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.GlobalToolBarManager;
import app.eldanex.gui.IconSettings;
import app.eldanex.gui.MenuUtil;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.Platform2;
import app.utils.connman.connections.ConnectionStore;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.features.PolicyReader;
import app.utils.settings.AppProperties;
import app.utils.settings.WindowStateManager;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.datefilter.StringEscaper;
import t3.utils.widgets.ColorMenus;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public abstract class ConnectionManagerDialogBase extends BaseDialog2
{
    /**
     * Written by waitForConnection's worker thread from the connect Future and read through
     * getConnection after the dialog closes; it stays null unless a connect Future has completed.
     */
    protected ClosedCheckable connectionResult = null;

    /**
     * Both fields are null until createDialogArea runs, which is why selectConnections, selectIds,
     * showConnection, getSelection and getTreeRoot return early or fall back while they are unset.
     */
    protected ConnectionTreePanel connectionTree;
    protected ConnectionTreeProvider treeController;
    private Composite dialogArea;

    private Composite toolBarHost;
    private ToolBar toolBar;
    private ToolItem newConnectionItem;
    private ToolItem newFolderItem;
    private ToolItem newSharedFolderItem;
    private ToolItem editItem;
    private ToolItem deleteItem;
    private ToolItem duplicateItem;
    private ToolItem exportUriItem;
    private ToolItem importItem;
    private ToolItem exportItem;

    /**
     * Checked in list order; the first provider that accepts a node supplies its tooltip in the
     * tree and takes over its connect in handleSpecial, and any accepting provider greys the node
     * out.
     */
    private List<NodeActionProvider> connectionHandlers = new ArrayList<>();
    /**
     * Optional; when set, resolveConnection asks it for a ready ClosedCheckable by connection id,
     * and a non-null answer skips the asynchronous connect and progress dialog.
     */
    private Function<UUID, ClosedCheckable> connectionFactory;

    static String titleText;

    /**
     * Preselection given through setSelected before the tree exists; getSelection returns it while
     * connectionTree is null, and afterCreate also expands it when it is a folder.
     */
    private Connection2 selectedConnection;
    /**
     * Starts true; it decides whether the OK button is visible, whether connect does anything and
     * whether the Connect menu item is enabled.
     */
    private boolean connectAllowed;

    /**
     * Widths loaded in restoreColumnWidths and kept so that saveColumnWidths can merge them with
     * the current columns, keeping stored widths for columns that are not shown.
     */
    protected Map<String, Integer> columnWidths;
    private Label statusLabel;

    public ConnectionManagerDialogBase(Shell parentShell)
    {
        super(parentShell);
        connectAllowed = true;
    }

    /**
     * Recomputes every toolbar item and the OK button from one SelectionState snapshot; force is
     * handed on to SelectionState unchanged. It returns with no effect once the shell is null or
     * disposed, which covers calls that reach it through asyncExec after the dialog has closed.
     */
    void updateButtons(boolean force)
    {
        if (SwtUtils.isWidgetDisposedOrNull(getShell()))
        {
            return;
        }

        SelectionState state = new SelectionState(this, force);

        SwtUtils.setToolItemEnabled(newConnectionItem, isNewConnectionEnabled(state));
        SwtUtils.setToolItemEnabled(newFolderItem, state.singleSelection);
        // Edit needs exactly one non-shared item, and inside a shared folder the user must also be
        // able to modify it; for example, a single connection in a shared folder without modify
        // rights leaves Edit disabled.
        SwtUtils.setToolItemEnabled(editItem, (state.singleSelection && !state.sharedResource && //
                (!state.inSharedFolder || state.canModify)));
        SwtUtils.setToolItemEnabled(deleteItem, state.hasSelection && !state.sharedResource && state.canModify);
        SwtUtils.setToolItemEnabled(duplicateItem, isDuplicateEnabled(state));
        SwtUtils.setToolItemEnabled(importItem, isImportEnabled(state));
        SwtUtils.setToolItemEnabled(exportItem, state.hasSelection && !state.sharedResource);
        SwtUtils.setToolItemEnabled(exportUriItem, (state.singleSelection && !state.folderSelected) && !state.sharedResource);

        // The OK button is hidden when connecting is not allowed. ConnectionManagerDialog accepts
        // any non-folder selection, so three selected connections enable OK, while the other
        // subclasses need exactly one.
        getButton(IDialogConstants.OK_ID).setVisible(isConnectAllowed());
        if (this instanceof ConnectionManagerDialog)
        {
            getButton(IDialogConstants.OK_ID).setEnabled(state.hasSelection && !state.folderSelected && isConnectAllowed());
        }
        else
        {
            getButton(IDialogConstants.OK_ID).setEnabled(state.singleSelection && !state.folderSelected && isConnectAllowed());
        }
    }

    /**
     * Import and New connection use the same rule: the user must be able to both modify and add.
     */
    private boolean isImportEnabled(SelectionState state)
    {
        return state.canModify && state.canAdd;
    }

    private boolean isDuplicateEnabled(SelectionState state)
    {
        return state.singleSelection && !state.folderSelected && !state.sharedResource && state.canAdd;
    }

    private boolean isNewConnectionEnabled(SelectionState state)
    {
        return state.canModify && state.canAdd;
    }

    /**
     * When no expanded-group set is stored, the provider's filter view is applied instead. A
     * stored set is copied before the preselected folder's id is added, so the loaded set is not
     * changed. The expansion waits until the tree has loaded and then runs on the UI thread only
     * while the tree is alive. The stored set is cleared straight away, before that deferred
     * expansion runs, so it is used only once.
     */
    @Override
    protected void afterCreate()
    {
        WindowStateManager state = AppProperties.getInstance().getHistory();

        Set<String> persisted = state.loadExpandedConnectionGroups(getStorageKey());
        if (persisted == null)
            treeController.applyFilterView();
        else
        {
            Set<String> ids = null == persisted ? new HashSet<>() : new HashSet<>(persisted);

            if (null != selectedConnection && selectedConnection.isFolder())
                ids.add(selectedConnection.getId().toString());

            connectionTree.whenLoaded().thenRun(() -> //
            SwtUtils.asyncExecIfAlive(connectionTree, (Runnable) () -> //
            {
                connectionTree.expandIds(ids);
                connectionTree.refreshTree();
                refreshStatus();
            }));
            state.clearExpandedConnectionGroups(getStorageKey());
        }
        // Cancel is relabelled Close here; cancelPressed still aborts pending connects instead of
        // closing while any are running.
        updateButtons(true);
        getButton(IDialogConstants.CANCEL_ID).setText("Close");
        restoreColumnWidths();
    }

    /**
     * The order matters: the toolbar host and toolbar go above the tree in the single-column
     * layout, and the providers and handlers are attached before treeController is taken from the
     * panel. The size hint is 750x300 on Linux and 700x300 elsewhere.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        attachShellListener();
        dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true)//
                .hint(Platform2.isLinux() ? 750 : 700, 300)//
                .create());
        GridLayout layout = GridLayoutBuilder.fillDefaults().marginSize(0, 0).spacing(0, 0).build();
        dialogArea.setLayout(layout);

        // toolbar
        createButtonHost();
        createToolBar();
        createToolItems(toolBar);

        connectionTree = createConnectionTree(dialogArea);
        connectionTree.setLayoutData(LayoutDataBuilder.fillDefaults().span(1, 1).grab(true, true).create());
        // Nodes that any handler accepts are drawn in the system dark grey, and every other node
        // keeps the colour it already had.
        Color systemGrey = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        // entries handled by a special handler are shown greyed out
        connectionTree.setColorProvider((n, current) -> {
            Color result = current;
            if (null != connectionHandlers && connectionHandlers.stream().anyMatch((NodeActionProvider provider) -> provider.accepts(n)))
            {
                result = systemGrey;
            }
            return result;
        });

        // A null result means the node gets no tooltip, which is the case when no handler accepts
        // it or when no handler list is set.
        connectionTree.setTooltipProvider(n -> {
            if (null != connectionHandlers)
            {
                for (NodeActionProvider handler : connectionHandlers)
                {
                    if (handler.accepts(n))
                    {
                        return handler.describe(n);
                    }
                }
            }
            return null;
        });

        // The Boolean that the tree hands over is used directly as updateButtons' force argument.
        connectionTree.setSelectionHandler((Consumer<Boolean>) this::updateButtons);
        connectionTree.setDoubleClickAction(this::onOpen);
        connectionTree.setDeleteAction(this::onDelete);

        connectionTree.setContextHandler((Consumer<Menu>) this::populateMenu);
        treeController = connectionTree.contentProvider;

        // The preselected connection is applied later through asyncExec so the tree is fully built
        // first; the work is dropped if the parent has already been disposed.
        SwtUtils.asyncExecIfAlive(parent, (Runnable) () -> {
            if (selectedConnection != null)
            {
                selectConnections(Collections.singletonList(selectedConnection));
            }
        });
        createStatusLabel();
        // This must come after treeController is assigned, because the bound method references
        // treeController::expandEverything and collapseEverything throw NullPointerException if it
        // is still null.
        registerShortcuts();

        // Keyboard focus goes to the tree so the shortcuts attached to it work as soon as the
        // dialog opens.
        connectionTree.getTree().forceFocus();
        return dialogArea;
    }

    /**
     * A one-column composite that holds the toolbar; on Linux rebuildToolBar disposes the toolbar
     * and creates a new one inside this same host.
     */
    private void createButtonHost()
    {
        toolBarHost = new Composite(dialogArea, SWT.NONE);

        GridLayout layout = GridLayoutBuilder.fillDefaults().marginSize(0, 0).margins(10, 1, 8, 0).columns(1).build();
        toolBarHost.setLayout(layout);
        GridData layoutData = LayoutDataBuilder.fillDefaults().grab(true, false).create();
        toolBarHost.setLayoutData(layoutData);
    }

    /**
     * The status panel exists only with the ROBO flag; without it statusLabel stays null and
     * refreshStatus does nothing.
     */
    private void createStatusLabel()
    {
        if (FeatureFlags.ROBO.isEnabled())
        {
            Composite panel = SwtUtils.createBorderedComposite(dialogArea, 1, false, false, false, false);
            GridLayout gridLayout = GridLayoutBuilder.fillDefaults().marginSize(10, 5).spacing(0, 0).build();
            panel.setLayout(gridLayout);

            statusLabel = new Label(panel, SWT.NONE);
            statusLabel.setText(statusText());
        }
    }

    private void refreshStatus()
    {
        if (!SwtUtils.isWidgetDisposedOrNull(statusLabel))
        {
            statusLabel.setText(statusText());
        }
    }

    private String statusText()
    {
        // Counts the manager's folder list entries that have a parent id; for example, a root and
        // two child entries give "2 of 3 connections added".
        return ConnectionManager2.getInstance().getFolderList().stream().filter(x -> x.getParentId() != null).count() + " of 3 connections added";
    }

    /**
     * One shortcut table serves both the tree and the toolbar. The remove shortcut runs only while
     * the Delete toolbar item is alive and enabled, so it follows the same selection rules as the
     * button.
     */
    private void registerShortcuts()
    {
        ShortcutTable sc = new ShortcutTable();

        Tree tree = connectionTree.getTree();

        sc.forBinding(ShortcutAction2.GENERAL_SELECT_ALL) //
                .run(this::onSelectAll);
        sc.newBuilder(ShortcutBinder.plainKeyMatcher()) //
                .run(this::onOpen);
        sc.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM) //
                .when(() -> SwtUtils.isWidgetAlive(deleteItem) && deleteItem.getEnabled()) //
                .run(this::onDelete);
        sc.forBinding(ShortcutAction2.GENERAL_EXPAND_ALL) //
                .run(treeController::expandEverything);
        sc.forBinding(ShortcutAction2.GENERAL_COLLAPSE_ALL) //
                .run(treeController::collapseEverything);

        ShortcutListeners.attachKeyListeners(tree, sc);
        ShortcutListeners.attachKeyListeners(toolBar, sc);
    }

    private void createToolBar()
    {
        if (FeatureFlags.ROBO.isEnabled())
        {
            toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarHost);
        }
        else
        {
            toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarHost);
        }
        // Alignment value 4 is SWT.FILL in both directions, and the toolbar takes all the
        // horizontal space of its host. rebuildOnChange attaches the view menu, whose change
        // rebuilds the toolbar.
        GridData layoutData = LayoutDataBuilder.swtDefaults().align(4, 4).span(1, 1).grab(true, false).create();
        toolBar.setLayoutData(layoutData);

        rebuildOnChange(toolBar);
    }

    /**
     * Creates the items in toolbar order and reassigns the item fields each time, so after a
     * rebuild the fields point to the new items. Each spacer is 25 pixels on Mac and 30 elsewhere,
     * and its control gets the view menu too. The folder items exist only under the matching
     * feature flags; otherwise their fields stay null.
     */
    private void createToolItems(ToolBar parent)
    {
        createNewConnectionItem(parent);
        addSeparator(parent);
        createSharedFolderItem(parent);
        createNewFolderItem(parent);
        Control control = SwtUtils.createSpacerToolItem(parent, Platform2.isMac() ? 25 : 30, false).getControl();
        rebuildOnChange(control);

        createEditItem(parent);
        addSeparator(parent);
        createDuplicateItem(parent);
        createDeleteItem(parent);
        addSeparator(parent);
        control = SwtUtils.createSpacerToolItem(parent, Platform2.isMac() ? 25 : 30, false).getControl();
        rebuildOnChange(control);

        createImportItem(parent);
        addSeparator(parent);
        createExportItem(parent);
        addSeparator(parent);
        createExportUriItem(parent);
    }

    private void createDeleteItem(ToolBar toolBar)
    {
        String tooltip = "&Delete";
        GuiIcon icon = FeatureFlags.ROBO.isEnabled() ? GuiIcon.Delete : GuiIcon.ConnectionManagerDelete;
        deleteItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(icon), this::onDelete);
        // Delete, Duplicate and Edit start disabled until the first updateButtons call applies the
        // selection rules.
        SwtUtils.setToolItemEnabled(deleteItem, false);
    }

    private void createDuplicateItem(ToolBar toolBar)
    {
        String tooltip = "&Duplicate";
        GuiIcon icon = FeatureFlags.ROBO.isEnabled() ? GuiIcon.Duplicate : GuiIcon.ConnectionManagerClone;
        duplicateItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(icon), this::onDuplicate);
        SwtUtils.setToolItemEnabled(duplicateItem, false);
    }

    private void createEditItem(ToolBar toolBar)
    {
        String tooltip = "&Edit";
        GuiIcon icon = FeatureFlags.ROBO.isEnabled() ? GuiIcon.RoboConnectionManagerEdit : GuiIcon.ConnectionManagerEdit;
        editItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(icon), this::onEdit);
        SwtUtils.setToolItemEnabled(editItem, false);
    }

    private void createNewFolderItem(ToolBar toolBar)
    {
        if (!FeatureFlags.ROBO.isEnabled())
        {
            String tooltip = "New folder";
            GuiIcon icon = GuiIcon.ConnectionManagerNewGroup;
            newFolderItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(icon), this::addConnectionFolder);
        }
    }

    private void createSharedFolderItem(ToolBar toolBar)
    {
        if (FeatureFlags.TEAM_SHARING.isEnabled())
        {
            String tooltip = "New shared folder";
            GuiIcon icon = GuiIcon.TeamSharingFolderBig;
            newSharedFolderItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(icon), () -> new CreateSharedFolderDialog().createFolder("Connection Manager"));
        }
    }

    private void createNewConnectionItem(ToolBar toolBar)
    {
        String tooltip = "&New connection";
        GuiIcon icon = FeatureFlags.ROBO.isEnabled() ? GuiIcon.CreateNewConnection : GuiIcon.ConnectionManagerNewConnection;
        newConnectionItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(icon), this::onNewConnection);
    }

    /**
     * The tooltip string, mnemonic ampersand included, is shown as the item's label only when icon
     * settings make text visible; the icon is always set. Selection runs r through RunOnSelect,
     * which also receives this dialog.
     */
    private ToolItem addToolItem(ToolBar parent, String tooltip, Image image, Runnable r)
    {
        ToolItem toolItem = new ToolItem(parent, SWT.PUSH);
        if (IconSettings.isTextVisible())
        {
            toolItem.setText(tooltip);
        }
        toolItem.setImage(image);
        toolItem.addSelectionListener(new RunOnSelect(this, r));
        return toolItem;
    }

    private void createExportUriItem(ToolBar toolBar)
    {
        String tooltip = "To &URI";
        exportUriItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(FeatureFlags.ROBO.isEnabled() ? //
                GuiIcon.RoboConnectionManagerExportToUri : GuiIcon.ConnectionManagerExportToUri), this::onExportUri);
    }

    private void createExportItem(ToolBar toolBar)
    {
        String tooltip = "E&xport";
        exportItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(FeatureFlags.ROBO.isEnabled() ? //
                GuiIcon.RoboConnectionManagerExportConnection : GuiIcon.ConnectionManagerExportConnection), this::onExport);
        // Export and Import start enabled, unlike Edit and Delete; afterCreate's
        // updateButtons(true) then applies the selection rules to them.
        SwtUtils.setToolItemEnabled(exportItem, true);
    }

    private void createImportItem(ToolBar toolBar)
    {
        String tooltip = "&Import";
        importItem = addToolItem(toolBar, tooltip, GlobalToolBarManager.iconFor(FeatureFlags.ROBO.isEnabled() ? //
                GuiIcon.RoboConnectionManagerImportConnection : GuiIcon.ConnectionManagerImportConnection), () -> onImport(getSelection()));
        SwtUtils.setToolItemEnabled(importItem, true);
    }

    /**
     * The validator returns an empty, non-null message for blank input, which JFace's InputDialog
     * treats as an error and disables OK without showing any text. The parent is the selected
     * folder, or the selected item's parent, and falls back to local resources when there is no
     * selection or no parent. The name is trimmed and escaped before the duplicate check, so the
     * check compares the escaped form. For example, selecting a connection inside folder F creates
     * the new folder inside F.
     */
    protected void addConnectionFolder()
    {
        InputDialog dlg = new InputDialog(getShell(), "Add Connection Folder", //
                "Please enter your connection folder name", "", value -> {
                    return value.trim().isEmpty() ? "" : null;
                });
        int code = dlg.open();
        if (code != Window.OK)
        {
            return;
        }
        String folderName = dlg.getValue();
        if (StringUtils.isBlank(folderName))
        {
            return;
        }
        folderName = StringEscaper.ESCAPER.escape(folderName.trim());

        UUID parentId = null;
        Connection2 selection = getSelection();
        if (selection != null)
        {
            if (selection.isFolder())
            {
                parentId = selection.getId();
            }
            else
            {
                parentId = selection.getParentId();
            }
        }
        if (parentId == null)
        {
            parentId = ConnectionStore.getLocalResourcesUuid();
        }
        if (getManager().folderNameExists(parentId, folderName, getManager().getAllConnections()))
        {
            MessageDialog.openInformation(getShell(), "Add Connection Folder", //
                    "A folder by the name of '" + folderName + "' already exists at this level.");
            return;
        }

        Connection2 folder = getManager().newConnection(folderName, parentId);

        if (PolicyReader.isAuditLogEnabled())
            AuditLog.log(ZonedDateTime.now(), "Connection Manager", folderName, "New Folder", code == Window.OK);

        // Selects the newly created folder so the user can see where it was placed.
        connectionTree.selectConnections(List.of(folder));
    }

    /**
     * Redraw is switched off while items are disposed and recreated, to avoid drawing half-built
     * toolbars. On Linux the whole toolbar is disposed and created again, and its height is reset
     * before the items are added. Afterwards the host and the dialog area are laid out and redrawn
     * so the new item sizes take effect.
     */
    private void rebuildToolBar()
    {
        toolBar.getParent().setRedraw(false);
        GlobalToolBarManager.disposeItems(toolBar);

        if (Platform2.isLinux())
        {
            toolBar.dispose();
            createToolBar();
            GlobalToolBarManager.resetHeight(toolBar);
        }
        createToolItems(toolBar);
        // Redraw all
        toolBar.getParent().setRedraw(true);
        toolBar.getParent().layout(true, true);
        toolBar.getParent().redraw();
        dialogArea.layout(true, true);
        dialogArea.redraw();
    }

    private void rebuildOnChange(Control control)
    {
        // The view menu attached here calls rebuildToolBar when a view option changes, for example
        // whether item labels are shown.
        GlobalToolBarManager.attachViewMenu(control, false, this::rebuildToolBar);
    }

    /**
     * The panel returned must expose a contentProvider, because createDialogArea takes it as
     * treeController.
     */
    protected abstract ConnectionTreePanel createConnectionTree(Composite parent);

    /**
     * Windows, and Linux with icons hidden, get 8-pixel spacers and Mac gets 6; Linux with icons
     * shown gets no spacer at all.
     */
    private void addSeparator(ToolBar parent)
    {
        // the separator width depends on the platform and the icon mode
        if (Platform2.isWindows() || (Platform2.isLinux() && IconSettings.isIconsHidden()))
        {
            rebuildOnChange(SwtUtils.createSpacerToolItem(parent, 8, false).getControl());
        }
        else if (Platform2.isMac())
        {
            rebuildOnChange(SwtUtils.createSpacerToolItem(parent, 6, false).getControl());
        }
    }

    boolean visibleFlag = true;

    private void attachShellListener()
    {
        // Does nothing when the shell does not exist yet; otherwise a ModifiersContext, built from
        // this dialog and the shell, listens to shell events.
        Shell shell = getShell();
        if (null == shell)
        {
            return;
        }
        shell.addShellListener(new ModifiersContext(this, shell));
    }

    /**
     * Uses a remembered message stored under its key, with OK at index 0 and Cancel at index 1; it
     * returns true only when the result code is 0, the OK button.
     */
    static boolean promptCreateFromClipboard(Shell shell)
    {
        String title = "New connection was detected";
        Function<Composite, Control> createArea = createClipboardPromptArea();
        int resultCode = MessageDialogs.showRememberedMessage(shell, title, createArea, //
                MessageDialog.CONFIRM, //
                "create_new_connection_from_clipboard", //
                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, //
                0, 1);
        return resultCode == 0;
    }

    /**
     * Builds the message area on demand; the label wraps and fills horizontally, and its text
     * starts with the edition name.
     */
    private static Function<Composite, Control> createClipboardPromptArea()
    {
        return parent -> {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout gridLayout = GridLayoutBuilder.fillDefaults().build();
            composite.setLayout(gridLayout);

            Label text = new Label(composite, SWT.WRAP);
            String line0 = AppInfo.getEditionName() + " detected a connection string on the clipboard.\nWould you like to import it?\n";
            text.setText(line0);
            GridData layoutData = LayoutDataBuilder.fillDefaults().align(4, 1).grab(true, false).create();
            text.setLayoutData(layoutData);
            return composite;
        };
    };

    /**
     * A null connection counts as removable; otherwise removal is refused only when
     * AuthLicenseRule reports the connection as license-gated.
     */
    private static boolean canRemove(Connection4 c)
    {
        AuthLicenseRule policy = new AuthLicenseRule();
        return null == c || !policy.isLicenseGated(c);
    }

    /**
     * Uses the same type test that updateButtons uses to allow OK for multi-selection.
     */
    final boolean isRoboManager()
    {
        return this instanceof ConnectionManagerDialog;
    }

    /**
     * Existing items are disposed first so that repeated calls on the same menu do not pile up
     * entries. One SelectionState snapshot, forced, drives every enable rule below, and Connect is
     * the default item.
     */
    protected void populateMenu(Menu menu)
    {
        // clear the menu
        for (final MenuItem item : menu.getItems())
        {
            item.dispose();
        }
        final SelectionState state = new SelectionState(this, true);
        MenuItem connectItem = new MenuItem(menu, SWT.PUSH);

        MenuUtil.addSeparatorIfNeeded(menu);
        MenuItem editMenuItem = new MenuItem(menu, SWT.PUSH);
        MenuItem deleteMenuItem = new MenuItem(menu, SWT.PUSH);
        MenuItem duplicateMenuItem = new MenuItem(menu, SWT.PUSH);

        connectItem.setText("&Connect");
        editMenuItem.setText("&Edit...");
        deleteMenuItem.setText("&Delete...    ");
        duplicateMenuItem.setText("&Duplicate...");

        connectItem.setImage(IconRegistry2.getIcon(GuiIcon.Connect));
        editMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.DocumentEdit));
        deleteMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        duplicateMenuItem.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));

        menu.setDefaultItem(connectItem);

        connectItem.addSelectionListener(new RunSelectionListener(this));
        editMenuItem.addSelectionListener(new OwnerSelectionListener(this));
        deleteMenuItem.addSelectionListener(new OwnerActionListener(this));
        duplicateMenuItem.addSelectionListener(new DuplicateConnectionListener(this));

        MenuUtil.addSeparatorIfNeeded(menu);
        ActionMenuItem exportUriMenuItem = new ActionMenuItem(menu, SWT.PUSH);
        ActionMenuItem exportMenuItem = new ActionMenuItem(menu, SWT.PUSH);

        exportUriMenuItem.setText("&To URI...");
        exportUriMenuItem.applyBlankImage();
        exportMenuItem.setText("&Export...");
        exportMenuItem.applyBlankImage();

        exportUriMenuItem.addSelectionListener(new ExportUriMenuListener(this));
        exportMenuItem.addSelectionListener(new ReloadListener(this));

        SwtUtils.setMenuItemEnabled(exportUriMenuItem, state.singleSelection && !state.folderSelected);
        // Export needs at least one non-shared item, while To URI only needs a single non-folder
        // selection.
        SwtUtils.setMenuItemEnabled(exportMenuItem, state.hasSelection && !state.sharedResource);

        TreeNode treeNode = getTreeRoot();
        // The colour submenu is added only when the tree's selected account node is a
        // ContainerNode and the coloring feature is available; it is enabled for a single
        // selection.
        if (treeNode instanceof ContainerNode && AppInfo.hasFeature(AppFeature.CONNECTION_COLORING))
        {
            MenuUtil.addSeparatorIfNeeded(menu);
            ContainerNode node = (ContainerNode) treeNode;
            MenuItem setColor = createColorMenuItem(menu, node);
            SwtUtils.setMenuItemEnabled(setColor, state.singleSelection);
        }

        boolean isSharedResource = state.sharedResource;
        boolean isEnabled = !isSharedResource;
        SwtUtils.setMenuItemEnabled(duplicateMenuItem, state.singleSelection && !state.folderSelected && isEnabled);
        SwtUtils.setMenuItemEnabled(deleteMenuItem, state.hasSelection && //
                isEnabled && state.canModify);
        // Edit here needs one non-shared item that is either not a folder or modifiable by the
        // user; for example, a selected folder without modify rights leaves Edit disabled.
        SwtUtils.setMenuItemEnabled(editMenuItem, state.singleSelection && //
                isEnabled && (!state.folderSelected || state.canModify));
        SwtUtils.setMenuItemEnabled(connectItem, state.singleSelection && !state.folderSelected && isConnectAllowed());
    }

    @NotNull
    private MenuItem createColorMenuItem(Menu menu, ContainerNode node)
    {
        // The feature is checked again when a colour is picked, and nothing is applied if the
        // check fails. The node's whole tree is recoloured, then the tree and the main window's
        // results, data tabs and task bar are refreshed so the new colour shows everywhere.
        Consumer<Color> colorConsumer = color -> {
            if (!AppInfo.checkFeature(menu.getShell(), AppFeature.CONNECTION_COLORING))
                return;
            TelemetryLogger.INSTANCE.logColorCodeConnection();
            getManager().colorTree(node, color);
            connectionTree.refresh();
            AppWindow.getInstance().getResultsView().refresh();
            AppWindow.getInstance().refreshDataTabs();
            AppWindow.getInstance().getTaskBar().redraw();
        };
        // The supplier reads the node's current colour each time it is asked, so the menu reflects
        // the colour as it stands.
        return ColorMenus.createColorMenu(menu, colorConsumer, () -> node.getColorPreferences().getColor());
    }

    // populates the context menu of the tree
    protected void populateContextMenu(Menu contextMenu)
    {
        // Adds nothing unless something is selected and the selection is a container or the root
        // group.
        Connection2 selection = getSelection();
        if (selection == null)
        {
            return;
        }
        if (!selection.isContainer() && !selection.isRootGroup())
        {
            return;
        }
        MenuUtil.addSeparatorIfNeeded(contextMenu);

        TreeViewer treeViewer = connectionTree.getTreeViewer();
        boolean hasMultiple = connectionTree.getTree().getSelectionCount() > 1;
        ConnectionTreeProvider provider = connectionTree.contentProvider;

        // The single-item expand/collapse entries act on the tree's selected account node. Their
        // labels and actions follow its expanded state as it was when the menu was built. The
        // recursive entry appears only when at least one child of that node has children of its
        // own.
        if (!hasMultiple)
        {
            TreeNode rootNode = getTreeRoot();
            // Start by determining if anything is expandable/collapsible
            boolean hasAnyExpandableNode = Arrays.stream(provider.getChildren(rootNode)).anyMatch(provider::hasChildren);

            boolean isExpanded = treeViewer.getExpandedState(rootNode);
            ActionMenuItem expandCollapse = new ActionMenuItem(contextMenu, SWT.NONE);
            expandCollapse.setText(isExpanded ? "&Collapse" : "&Expand");
            expandCollapse.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                if (isExpanded)
                {
                    provider.collapseNode(rootNode);
                }
                else
                {
                    provider.expandNode(rootNode);
                }
            }));
            ShortcutBinder.setMenuAccelerator(expandCollapse, isExpanded ? ShortcutAction2.GENERAL_COLLAPSE : ShortcutAction2.GENERAL_EXPAND);

            if (hasAnyExpandableNode)
            {
                ActionMenuItem collapseAll = new ActionMenuItem(contextMenu, SWT.NONE);
                collapseAll.setText(isExpanded ? "&Collapse recursively" : "&Expand recursively");
                collapseAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    if (isExpanded)
                    {
                        provider.collapseSubtree();
                    }
                    else
                    {
                        provider.expandSubtree();
                    }
                }));
                ShortcutBinder.setMenuAccelerator(collapseAll, isExpanded ? //
                        ShortcutAction2.GENERAL_COLLAPSE_RECURSIVELY : ShortcutAction2.GENERAL_EXPAND_RECURSIVELY);
            }
        }
        // For the root group, "Expand all" appears only when there are more expandable nodes than
        // expanded ones, and "Collapse all" when at least one is expanded; for example, 5
        // expandable nodes with 2 expanded shows both.
        if (selection.isRootGroup())
        {
            Object[] visibleElements = treeViewer.getExpandedElements();
            if (provider.getExpandableNodes().size() > visibleElements.length)
            {
                ActionMenuItem expandAll = new ActionMenuItem(contextMenu, SWT.NONE);
                expandAll.setText("&Expand all folders");
                expandAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(//
                        e -> provider.expandEverything()));
                ShortcutBinder.setMenuAccelerator(expandAll, ShortcutAction2.GENERAL_EXPAND_ALL);
            }
            if (visibleElements.length > 0)
            {
                ActionMenuItem collapseAll = new ActionMenuItem(contextMenu, SWT.NONE);
                collapseAll.setText("&Collapse all folders");
                collapseAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> provider.collapseEverything()));
                ShortcutBinder.setMenuAccelerator(collapseAll, ShortcutAction2.GENERAL_COLLAPSE_ALL);
            }
        }
    }

    /**
     * Meant to be called before the dialog area is built; once the tree exists, getSelection reads
     * the tree instead of this field.
     */
    public void setSelected(Connection2 selection)
    {
        selectedConnection = selection;
    }

    /**
     * Takes effect at the next updateButtons call or connect attempt; the OK button's visibility
     * is set in updateButtons.
     */
    public void setConnectAllowed(boolean connectAllowed)
    {
        this.connectAllowed = connectAllowed;
    }

    public boolean isConnectAllowed()
    {
        return connectAllowed;
    }

    /**
     * Does nothing before the tree exists. The matching ids are expanded before they are selected,
     * so items inside collapsed folders are revealed, and both steps run later on the UI queue.
     */
    public void selectConnections(Collection<Connection2> selected)
    {
        if (connectionTree == null)
        {
            return;
        }
        SwtUtils.asyncExecIfAlive(connectionTree, (Runnable) () -> {
            Set<String> ids = selected.stream().map(Connection2::getIdString).collect(Collectors.toSet());
            connectionTree.expandIds(ids);
            connectionTree.selectIds(ids);
        });
        updateButtons(true);
    }

    /**
     * Unlike selectConnections, this selects at once, expands nothing and leaves the buttons as
     * they are.
     */
    public void selectIds(Collection<Connection2> connections)
    {
        if (connectionTree == null)
        {
            return;
        }
        Set<String> ids = connections.stream().map(Connection2::getIdString).collect(Collectors.toSet());
        connectionTree.selectIds(ids);
    }

    protected ProgressDialog createProgressDialog()
    {
        return new ProgressDialog(getShell());
    }

    public void showConnection(Connection2 selection)
    {
        if (connectionTree == null)
        {
            return;
        }
        // A null selection leaves the tree selection alone, but the buttons are still recomputed.
        if (null != selection)
            connectionTree.selectConnections(List.of(selection));
        updateButtons(true);
    }

    public ClosedCheckable getConnection()
    {
        return connectionResult;
    }

    public void setHandlers(List<NodeActionProvider> v)
    {
        this.connectionHandlers = v;
    }

    public void setConnectionFactory(Function<UUID, ClosedCheckable> connectionFactory)
    {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Despite its name, this switches only the New connection toolbar item; connect turns it off
     * while an attempt is running and turns it back on when the attempt ends.
     */
    void setConnectEnabled(final boolean enable)
    {
        if (SwtUtils.isWidgetDisposedOrNull(getShell()))
        {
            return;
        }

        SwtUtils.setToolItemEnabled(newConnectionItem, enable);
    }

    protected Connection2 findConnection(UUID id)
    {
        return getManager().findConnection(id);
    }

    protected List<Connection2> getFolders()
    {
        return getManager().getRootList();
    }

    /**
     * Supplies the list that onEdit passes to updateConnections; it comes from the manager's
     * getFolders.
     */
    protected List<Connection2> listConnections()
    {
        return getManager().getFolders();
    }

    /**
     * The parent is chosen as in addConnectionFolder, but with no selection a null parent id goes
     * to the manager instead of the local resources id.
     */
    protected Connection2 onNewConnection()
    {
        UUID parentId = null;
        Connection2 selection = getSelection();
        if (selection != null)
        {
            if (selection.isFolder())
            {
                parentId = selection.getId();
            }
            else
            {
                parentId = selection.getParentId();
            }
        }
        Connection2 conn = getManager().createItemInFolder(parentId);
        refreshStatus();
        return conn;
    }

    protected void onDelete()
    {
        List<Connection2> connections = connectionTree.getSelectedResults2();
        // The manager receives its own copy of the selected items, not the list the tree returned.
        getManager().deleteItems(new ArrayList<>(connections));
        refreshStatus();
    }

    protected void onSelectAll()
    {
        connectionTree.getTree().selectAll();
        updateButtons(true);
    }

    /**
     * Acts only when exactly one item is selected, and duplicates it by its id.
     */
    protected void onDuplicate()
    {
        List<Connection2> connections = connectionTree.getSelectedResults2();
        if (connections.size() != 1)
        {
            return;
        }
        Connection2 current = connections.get(0);
        getManager().duplicateConnectionById(current.getId());
        refreshStatus();
    }

    protected void onEdit()
    {
        // With nothing selected, the buttons are refreshed so that Edit turns off, and nothing
        // else happens.
        Connection2 conn = getSelection();
        if (null == conn)
        {
            updateButtons(false);
            return;
        }
        if (conn.isFolder())
        {
            editFolder(conn);
            return;
        }

        // Only when updateConnections reports a change are the main window's results, connections,
        // data tabs and task bar refreshed.
        if (getManager().updateConnections(conn.getId(), listConnections()))
        {
            AppWindow.getInstance().getResultsView().refresh();
            AppWindow.getInstance().reloadConnections();
            AppWindow.getInstance().refreshDataTabs();
            AppWindow.getInstance().getTaskBar().redraw();
        }
    }

    private void editFolder(Connection2 conn)
    {
        // The new name is checked against all stored connection infos, and the tree is refreshed
        // only when the rename succeeds.
        if (getManager().renameFolder(conn, getManager().getStore().getAllConnectionInfos()))
        {
            connectionTree.refresh();
        }
    }

    /**
     * Shared by double-click, the plain-key shortcut and OK. getConnectableSelection returns null
     * for folders and for zero or several selected items, in which case nothing happens and no
     * telemetry is logged.
     */
    protected void onOpen()
    {
        Connection2 t = getConnectableSelection();
        if (null != t)
        {
            TelemetryLogger.INSTANCE.logOpenedConnectionFromConnectionManagerList();
            connect(t);
        }
    }

    /**
     * Buttons and the New connection item are disabled for the whole attempt. A handler that
     * accepts the resource ends the attempt at once, and the controls are re-enabled. A factory
     * result is wrapped in an already-completed Future. Otherwise the manager connects
     * asynchronously behind a progress dialog: cancelling it resets the manager's connections, and
     * closing it re-enables the controls while the shell is alive. Any exception is logged and
     * leaves future null, which re-enables the controls.
     */
    protected void connect(Connection2 connection)
    {
        if (!isConnectAllowed())
        {
            return;
        }

        updateButtons(false);
        setConnectEnabled(false);

        Future<ClosedCheckable> future = null;
        try
        {
            if (handleSpecial(connection.getResource()))
            {
                updateButtons(true);
                setConnectEnabled(true);
                return;
            }

            ClosedCheckable cc = resolveConnection(connection);
            if (cc != null)
            {
                future = ConcurrentUtils.constantFuture(cc);
            }

            else
            {
                ProgressDialog progressDialog = createProgressDialog();
                progressDialog.addCancelListener((CancelAction) () -> {
                    getManager().resetConnections();
                });
                progressDialog.addCloseListener((CloseAction) () -> {
                    if (!SwtUtils.isWidgetDisposedOrNull(getShell()))
                    {
                        updateButtons(true);
                        setConnectEnabled(true);
                    }
                });

                if (connection instanceof Connection4)
                {
                    Connection4 impl = (Connection4) connection;
                    // The read-only icon is used only when the READ_ONLY_LOCK feature exists and
                    // the connection itself is read-only.
                    boolean readOnly = AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && impl.isReadOnly();
                    progressDialog.setIcon(ServerIcons.getServerIcon(readOnly));
                }
                progressDialog.setConnectingTo(connection);

                future = getManager().connectAsync(connection, ConnectMode.CONNECT, progressDialog);
            }
        }
        catch (Exception ex)
        {
            Logger.error(ex, "Unexpected Exception while attempting to connect.");
        }
        if (future != null)
        {
            waitForConnection(future);
        }
        else
        {
            updateButtons(true);
            setConnectEnabled(true);
        }
    }

    /**
     * The wait happens on a separate named thread so the UI thread is not blocked. The outcome is
     * handed back through asyncExec: a non-null result sets OK and closes the dialog, and a null
     * result re-enables the controls. An interruption or execution failure is logged.
     */
    public void waitForConnection(Future<ClosedCheckable> connectFuture)
    {
        new NamedThread(() -> {
            try
            {
                connectionResult = connectFuture.get();
                Display.getDefault().asyncExec(() -> {
                    if (connectionResult != null)
                    {
                        setReturnCode(IDialogConstants.OK_ID);
                        close();
                    }
                    else
                    {
                        updateButtons(true);
                        setConnectEnabled(true);
                    }
                });
            }
            catch (InterruptedException | ExecutionException e)
            {
                Logger.error(e);
            }
        }, "ConnectionManagerWindow::beginConnect.getConnection").start();
    }

    /**
     * Returns null when no factory is set or when the factory has nothing for this id; either way,
     * connect falls back to the manager.
     */
    private ClosedCheckable resolveConnection(Connection2 connection)
    {
        ClosedCheckable result = null;
        if (null != connectionFactory)
        {
            UUID id = connection.getId();
            result = connectionFactory.apply(id);
        }
        return result;
    }

    /**
     * OK does not close the dialog directly; it starts a connect, and the dialog closes only when
     * waitForConnection gets a non-null result.
     */
    @Override
    protected void okPressed()
    {
        onOpen();
    }

    /**
     * Key under which afterCreate loads and clears the expanded connection groups.
     */
    protected abstract String getStorageKey();

    /**
     * Widths are saved before super.close disposes the widgets, because they are read from the
     * live tree columns.
     */
    @Override
    public boolean close()
    {
        saveColumnWidths();

        return super.close();
    }

    /**
     * While the manager has pending tasks, Close aborts them, re-enables the controls and keeps
     * the dialog open; only when nothing is pending does it close normally.
     */
    @Override
    protected void cancelPressed()
    {
        Logger.debug("Cancel pressed. manager is connection: {0}", getManager().hasPendingTasks());

        if (getManager().hasPendingTasks())
        {
            getManager().resetConnections();
            updateButtons(true);
            setConnectEnabled(true);
        }
        else
        {
            super.cancelPressed();
        }
    }

    /**
     * Selected folders are replaced by their non-container child connections, and a LinkedHashMap
     * keyed by id drops duplicates while keeping the first-seen order. For example, selecting
     * folder F holding a and b, plus a itself, exports a and b once each.
     */
    protected void onExport()
    {
        final List<Connection2> connections = connectionTree.getSelectedResults2();

        Map<UUID, Connection2> toExport = new LinkedHashMap<>();
        for (Connection2 c : connections)
        {
            if (c.isFolder())
            {
                // if folder, add its children
                List<Connection2> list = getManager().getStore().getChildConnections(c, true);
                for (Connection2 child : list)
                {
                    if (child.isContainer())
                    {
                        // can't export folder
                        continue;
                    }
                    if (!toExport.containsKey(child.getId()))
                    {
                        toExport.put(child.getId(), child);
                    }
                }
            }
            else if (!toExport.containsKey(c.getId()))
            {
                toExport.put(c.getId(), c);
            }
        }

        ExportConnectionsDialog dlg = new ExportConnectionsDialog(getShell(), getManager());
        dlg.addConnections(toExport.values());
        dlg.open();
    }

    /**
     * The import target is the selected folder, or the parent of the selected item, and falls back
     * to local resources when there is no selection or the parent lookup returns null.
     */
    protected void onImport(Connection2 selection)
    {
        Connection2 parent = null; // top most
        if (selection != null)
        {
            if (selection.isFolder())
            {
                parent = selection;
            }
            else
            {
                parent = findConnection(selection.getParentId());
            }
        }
        if (parent == null)
        {
            parent = getManager().getStore().getLocalResources();
        }

        Shell shell = getShell();
        ConnectionManager mgr = getManager();
        new ImportDialog(shell, mgr, parent.getResource()).open();
        refreshStatus();
    }

    /**
     * Acts only when exactly one item is selected; the manager serves as the exporter for the URI
     * dialog.
     */
    protected void onExportUri()
    {
        final List<Connection2> connections = connectionTree.getSelectedResults2();
        if (connections.size() != 1)
        {
            return;
        }
        Shell shell = getShell();
        ConnectionUriDialog dlg = new ConnectionUriDialog(shell, false);
        dlg.setConnection(connections.get(0));
        dlg.setExporter(getManager());
        dlg.setTitle("Export URI");
        dlg.open();
    }

    /**
     * Supplies the manager behind almost every action, so subclasses decide which connection store
     * this dialog works on.
     */
    protected abstract ConnectionManager getManager();

    /**
     * The first handler that accepts the resource prepares its own dialog, and the true result
     * tells connect to skip the normal connect.
     */
    protected boolean handleSpecial(ShareableResource oid)
    {
        for (NodeActionProvider h : connectionHandlers)
        {
            if (h.accepts(oid))
            {
                h.prepareDialog(getShell(), oid);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the tree's selected handle once the tree exists, and the preset selectedConnection
     * before that.
     */
    private Connection2 getSelection()
    {
        if (connectionTree == null)
        {
            return selectedConnection;
        }
        return connectionTree.getSelectedHandle();
    }

    /**
     * Returns the tree's selected account node, or null before the tree exists; the menus use it
     * as the node to colour and to expand or collapse.
     */
    private TreeNode getTreeRoot()
    {
        if (connectionTree == null)
        {
            return null;
        }
        return connectionTree.getSelectedAccount();
    }

    /**
     * Non-null only when exactly one item is selected and it is not a folder.
     */
    protected final Connection2 getConnectableSelection()
    {
        SelectionState state = new SelectionState(this, true);
        if (!state.singleSelection)
        {
            return null;
        }
        return ((state.folderSelected) ? null : getSelection());
    }

    protected boolean canEditConnection()
    {
        SelectionState state = new SelectionState(this, true);
        // Editing needs a selection that is not inside a shared folder.
        return state.hasSelection && !state.inSharedFolder;
    }

    protected boolean canConnectSelection()
    {
        SelectionState state = new SelectionState(this, true);
        return state.hasSelection && !state.folderSelected && isConnectAllowed();
    }

    private void saveColumnWidths()
    {
        // Extract the widths from optional existing data, then update with preserved data
        Map<String, Integer> w = columnWidths != null ? new HashMap<>(columnWidths) : new HashMap<>();
        for (TreeColumn col : connectionTree.getColumns())
        {
            w.put(col.getText(), col.getWidth());
        }

        AppProperties prefs = AppProperties.getInstance();
        saveState(w, prefs);
        prefs.saveProperties();
    }

    /**
     * The loaded map is kept in columnWidths so that saveColumnWidths can merge with it later.
     */
    private void restoreColumnWidths()
    {
        AppProperties prefs = AppProperties.getInstance();
        columnWidths = loadState(prefs);
        connectionTree.applyColumnWidths(columnWidths);
    }

    public void refreshTree()
    {
        connectionTree.refresh();
    }

    /**
     * saveState and loadState must use the same keys, so that loadState returns the map that
     * saveState stored.
     */
    protected abstract void saveState(Map<String, Integer> w, AppProperties prefs);

    protected abstract Map<String, Integer> loadState(AppProperties prefs);
}
