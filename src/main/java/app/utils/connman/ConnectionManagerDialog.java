/*
 * Modal dialog that lists connections in a tree and, depending on OpenOrSelectMode, either opens
 * them or returns one chosen connection. The constructor sets the title, modality, persisted
 * window settings and search providers from the ConnectionResolver. The base class builds the tree
 * through createConnectionTree and calls onOpen, populateMenu and the state hooks. In OPEN mode
 * onOpen connects each selected entry through the application window's connection manager and
 * closes only if every one starts; in SELECT mode it stores one connectable selection for
 * getSelectedConnection. The context menu adds a radio submenu for assigning quick connect
 * shortcuts to the selection.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.model.ResourceType;
import app.utils.actions.ShortcutAction2;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.settings.AppProperties;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Modal Connection Manager dialog.
 */
public class ConnectionManagerDialog extends ConnectionManagerDialogBase {

    /**
     * Fixed at construction; decides the OK button label and what onOpen does.
     */
    private final OpenOrSelectMode mode;
    /**
     * Supplies the search providers, the connection list checked on first open, and the manager
     * returned by getManager.
     */
    private final ConnectionResolver source;
    /**
     * Written only in SELECT mode by onOpen; stays null until a connectable entry is confirmed.
     */
    private Connection4 selectedConnection2;

    /**
     * Defaults to OPEN mode, so confirming connects rather than returning a selection.
     */
    public ConnectionManagerDialog(Shell parentShell, ConnectionResolver source) {
        this(parentShell, source, OpenOrSelectMode.OPEN);
    }

    public ConnectionManagerDialog(Shell parentShell, ConnectionResolver source, OpenOrSelectMode mode) {
        super(parentShell);
        this.source = source;
        this.mode = mode;

        // Blocking makes open() return only after the dialog closes, so callers can read
        // getReturnCode and getSelectedConnection right afterwards.
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setTitle("Connection Manager");
        setSettings("ConnectionManagerWindow_", true);
        setHandlers(source.getSearchProviders());
    }

    @Override
    protected ConnectionTreePanel createConnectionTree(Composite parent) {
        // The third argument is true when the shared ConnectionManager2 returns any connections
        // for a null type. The same check in applyShortcut decides whether the shortcut column is
        // removed.
        return new ConnectionNodePanel(this, parent,
                !ConnectionManager2.getInstance().getConnectionsByType(null).isEmpty(), ResourceType.MONGODB_CONNECTION);
    }

    @Override
    protected void populateMenu(Menu contextMenu) {
        super.populateMenu(contextMenu);
        // The double cast reinterprets the tree's raw result list; its entries are taken to be
        // Connection4.
        List<Connection4> selection = (List<Connection4>) (List) connectionTree.getSelectedResults2();
        if (null != selection && !selection.isEmpty()) {
            // Collects the distinct shortcut values across the selection, null included. A single
            // distinct value means every selected connection shares it; for example, three
            // unassigned connections give [null].
            List<ShortcutAction2> uniqueShortcuts = (List) selection.stream()
                    .map(Connection4::getQuickConnectShortcutValue)
                    .distinct()
                    .collect(Collectors.toList());
            boolean singleShortcutType = uniqueShortcuts.size() == 1;
            new MenuItem(contextMenu, SWT.SEPARATOR);
            ActionMenuItem shortcutMenu = new ActionMenuItem(contextMenu, SWT.CASCADE);
            shortcutMenu.setText("Assign quick connect shortcut");
            shortcutMenu.applyBlankImage();
            Menu shortcutSubmenu = new Menu(shortcutMenu);
            shortcutMenu.setMenu(shortcutSubmenu);
            final ActionMenuItem shortcutDenyCommand = new ActionMenuItem(shortcutSubmenu, SWT.RADIO);
            shortcutDenyCommand.setText("None");
            shortcutDenyCommand.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                // SWT fires selection both on the radio item being unchecked and on the one being
                // checked, so only the newly checked item applies its shortcut.
                if (!shortcutDenyCommand.getSelection()) {
                    return;
                }
                applyShortcut(selection, null);
            }));
            // Pre-checks None only when no selected connection has a shortcut; a mixed selection
            // leaves every radio item unchecked.
            shortcutDenyCommand.setSelection(singleShortcutType && uniqueShortcuts.get(0) == null);
            new MenuItem(shortcutSubmenu, SWT.SEPARATOR);
            // One radio item per entry in QUICK_CONNECT_SHORTCUTS, labelled with its description
            // followed by its first key combination in parentheses.
            for (ShortcutAction2 shortcut : (List<ShortcutAction2>) ConnectionManager2.QUICK_CONNECT_SHORTCUTS) {
                final ActionMenuItem shortcutCommand = new ActionMenuItem(shortcutSubmenu, SWT.RADIO);
                shortcutCommand.setText(shortcut.getDescription()
                        + " (" + shortcut.formatFirstKeyCombination() + ")");
                shortcutCommand.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    if (!shortcutCommand.getSelection()) {
                        return;
                    }
                    applyShortcut(selection, shortcut);
                }));
                // Identity comparison: the item is checked only when the shared value is this very
                // list entry.
                shortcutCommand.setSelection(singleShortcutType && uniqueShortcuts.get(0) == shortcut);
            }
            new MenuItem(shortcutSubmenu, SWT.SEPARATOR);
            final ActionMenuItem whatsThisCommand = new ActionMenuItem(shortcutSubmenu, SWT.PUSH);
            whatsThisCommand.setText("What's this?");
            whatsThisCommand.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                MessageDialogs.showInformation(getShell(), "Assign quick connect shortcut",
                        "Quick connect shortcuts allow you to easily connect to one or more connections"
                                + " using a single keyboard shortcut. Just assign one of the 9 available shortcuts to any of"
                                + " your connections.");
            }));
            // The submenu is still shown when canEditConnection is false, but disabled.
            SwtUtils.setMenuItemEnabled(shortcutMenu, canEditConnection());
        }
        // Runs for every context menu, with or without a selection, after any shortcut items.
        populateContextMenu(contextMenu);
    }

    // select or connect to the chosen connections
    @Override
    protected void onOpen() {
        // SELECT mode keeps the single connectable selection and closes with OK; if there is none,
        // the dialog stays open.
        if (mode == OpenOrSelectMode.SELECT) {
            selectedConnection2 = (Connection4) getConnectableSelection();
            // apply selection and close dialog
            if (null != selectedConnection2) {
                setReturnCode(Window.OK);
                close();
            }
        } else {
            // OPEN mode does nothing unless canConnectSelection allows it, and it closes only when
            // connectAll reports success.
            if (!canConnectSelection()) {
                return;
            }
            // connect to all selected items
            if (connectAll()) {
                setReturnCode(Window.OK);
                close();
            }
        }
    }

    @Override
    protected String getStorageKey() {
        return "cm";
    }

    protected ConnectionResolver getSource() {
        return source;
    }

    /**
     * saveState and loadState must use the same AppProperties entry so that column widths
     * round-trip between sessions.
     */
    @Override
    protected void saveState(Map columnWidths, AppProperties store) {
        store.setMongoColumnWidths(columnWidths);
    }

    @Override
    protected Map loadState(AppProperties store) {
        return store.getMongoColumnWidths();
    }

    @Override
    public int open() {
        // Queued rather than run inline because super.open blocks until the dialog closes. The
        // new-connection flow starts only when AppProperties reports isAnonymousIdCreated and the
        // source has no connections at all.
        SwtUtils.asyncExecOnDisplay(() -> {
            // show dialog for new connection in case of empty list on first start
            if (AppProperties.getInstance().isAnonymousIdCreated() && source.getAllConnections().isEmpty()) {
                onNewConnection();
            }
        });
        return super.open();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Called before the buttons are created, so the checkbox and spacer take the leftmost
        // columns and push the buttons to the right.
        createExtraControls(parent);
        // override default buttons
        createButton(parent, IDialogConstants.OK_ID, mode == OpenOrSelectMode.SELECT ? "Select" : "Connect", true);
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
    }

    // display "Show on startup" check box
    protected void createExtraControls(Composite parent) {
        parent.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Button openOnStartup = new Button(parent, SWT.CHECK);
        openOnStartup.setLayoutData(LayoutDataBuilder.create().build());
        openOnStartup.setText("Show on startup");
        openOnStartup.setSelection(AppProperties.getInstance().isStartupWithCm());
        openOnStartup.addSelectionListener(new ShowOnStartupListener(this, openOnStartup));
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        GridLayout layout = (GridLayout) parent.getLayout();
        // Each added control needs its own column; without this, the GridLayout would wrap the
        // buttons onto another row.
        layout.numColumns += 2;
        // Unequal columns let the spacer absorb the spare width instead of every column being
        // sized alike.
        layout.makeColumnsEqualWidth = false;
    }

    /**
     * Logs one telemetry event, then connects the selected connections one at a time and waits for
     * each future before starting the next. It returns false as soon as connectAsyncOrWait yields
     * null, which leaves later selections unconnected and the dialog open; connections already
     * made here stay made.
     */
    private boolean connectAll() {
        TelemetryLogger.INSTANCE.logOpenedConnectionFromConnectionManagerList();
        for (Connection4 conn : (List<Connection4>) (List) connectionTree.getSelectedResults2()) {
            ListenableFuture result = AppWindow.getInstance().getConnectionManager().connectAsyncOrWait(conn.getId(),
                    true, true);
            if (null == result) {
                return false;
            }
            waitForConnection(result);
        }
        return true;
    }

    public Connection4 getSelectedConnection() {
        return selectedConnection2;
    }

    /**
     * Passes the shortcut, or null for None, to every selected connection. It then removes the
     * shortcut column when getConnectionsByType(null) is empty, otherwise re-applies the saved
     * column width, and finally refreshes the tree.
     */
    private void applyShortcut(List selection, ShortcutAction2 shortcut) {
        selection.forEach((Consumer<Connection4>) connection -> connection.setQuickConnectShortcut(shortcut));
        if (ConnectionManager2.getInstance().getConnectionsByType(null).isEmpty()) {
            connectionTree.removeShortcutColumn();
        } else {
            connectionTree.applyColumnWidth(columnWidths, connectionTree.getShortcutColumn());
        }
        connectionTree.refresh();
    }

    @Override
    protected ConnectionManager getManager() {
        // Returns the ConnectionResolver given to the constructor, so the base class works against
        // the same source.
        return getSource();
    }

}
