/*
 * Shows the stored functions of one database as a list beside a folder of editor tabs, and runs
 * loads, saves, renames and removals through the DocumentOps store. Most store calls run between
 * tryBeginCommand and endCommand, which share a single busy flag and show the command text in a
 * status label; success callbacks call endCommand and errors go through showError, which calls it
 * too. Fetched names fill the list, and opening a name creates a FunctionEditor tab. Creating,
 * selecting and disposing tabs writes the panel state, which saveState captures and the KeyValues
 * constructor restores.
 */
package t3.eldanex.gui.function;

import com.google.common.base.Strings;
import com.mongodb.MongoCommandException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.eldanex.gui.TabRestoreErrorPanel;
import app.utils.NestedMap;
import app.utils.Refreshable;
import app.utils.StartupSettings;
import app.utils.TabCloseListener;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.gui.CloseableTabs;
import app.utils.mongo.DocumentOps;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.FunctionNameValidator;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.BaseComposite;

public final class StoredFunctionsPanel extends AbstractTab implements Validatable, Refreshable, CloseableTabs {

    public static final String addEditTitle = "Add / Edit Stored Functions";
    public static final String storedFunctionsTitle = "Stored Functions";

    protected final AppWindow appWindow;
    protected final DocumentOps store;
    protected final String database;

    protected ResizableSashForm splitter;
    private DatabaseInfoBar collectionPanel;

    /**
     * Stamp of the last applied function list. It starts at construction time, so
     * updateFunctionList drops any list stamped earlier than that.
     */
    protected Date lastUpdated = new Date();
    /**
     * Names from the last applied fetch. saveFunction and trySaveFunction check it to decide
     * whether to prepare an overwrite confirmation.
     */
    protected List functionNames = new ArrayList();
    protected org.eclipse.swt.widgets.List functionList;
    protected TabFolder2 tabFolder;
    protected Label statusLabel;
    private final DisposeListener tabDisposeListener;

    /**
     * One busy flag for all commands. Only tryBeginCommand checks it, so each started command must
     * be closed by endCommand, either directly or through showError.
     */
    protected boolean commandInProgress = false;
    protected String currentCommand = null;

    /**
     * A single instance is attached to the panel, the tool bar, the function list and the tab
     * folder.
     */
    protected final FocusListener focusListener = new FocusRefreshListener(this);
    /**
     * The same listener serves both the tool bar remove button and the popup menu's remove item.
     */
    protected final SelectionListener removeListener = new RemoveFunctionsListener(this);

    private static final String managerName = "StoredJSManager";

    public static StoredFunctionsPanel create(Composite parent, AppWindow appWindow, Connection3 conn, String database) {
        final StoredFunctionsPanel panel = new StoredFunctionsPanel(parent, appWindow, conn, database);
        // activate is called only after the constructor has built every widget.
        panel.activate();
        return panel;
    }

    public StoredFunctionsPanel(Composite parent, AppWindow appWindow, Connection3 conn, String database) {
        super(parent, SWT.NONE, conn);
        this.appWindow = appWindow;
        store = appWindow.getConnectionManager().getDocumentOps();
        this.database = database;

        // Closing a tab saves the panel state, but only while appWindow.isRunning is true;
        // otherwise disposal leaves the saved state as it was.
        tabDisposeListener = event -> {
            if (appWindow.isRunning()) {
                saveOwnState();
            }
        };

        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        addFocusListener(focusListener);

        // Children are added in order: the info bar, then the tool bar, then the splitter from
        // buildLayout.
        initCollection();

        buildToolBar(this);

        buildLayout();

        // By this point buildLayout has created statusLabel, which setCommandStatus writes to, so
        // the panel starts with an empty status text.
        endCommand();
    }

    /**
     * Restore path. It passes a null connection, so buildLayout skips the first fetch. It then
     * rebuilds the saved tabs, and the withConnection callback points the info bar at the
     * connection and defers a refresh.
     */
    StoredFunctionsPanel(StoredJsManagerTabFactory fac, KeyValues data) {
        this((Composite) data.get("parent"),
                (AppWindow) data.get("appWindow"),
                null,
                (String) fac.get("database"));
        restoreTabs(fac);
        withConnection(fac, conn -> {
            collectionPanel.updateConnection(conn);
            getParent().redraw();
            deferRunnable(this::refresh);
        });
    }

    protected void setCommandStatus(boolean inProgress, String command) {
        commandInProgress = inProgress;
        // A null command becomes empty. Blank text clears the label; otherwise Loading f is shown
        // as " Loading f...  ".
        currentCommand = Strings.nullToEmpty(command);

        Logger.debug("commandInProgress = " + commandInProgress + " (" + currentCommand + ")");

        // Callbacks that arrive after disposal still update the flag but leave the label alone.
        if (!isDisposed()) {
            if (StringUtils.isBlank(currentCommand)) {
                statusLabel.setText("");
            } else {
                statusLabel.setText(" " + currentCommand + "...  ");
            }
            // Lays the parent out again so the label's width follows the new text.
            statusLabel.getParent().layout();
        }
    }

    protected void beginCommand(String command) {
        setCommandStatus(true, command);
    }

    protected void endCommand() {
        setCommandStatus(false, "");
    }

    /** Returns true if a command is in progress */
    protected boolean tryBeginCommand(String command) {
        // Callers return at once on true. On false the command has begun, and the caller must end
        // it on every path; otherwise every later command is refused with this dialog.
        if (commandInProgress) {
            MessageDialogs.showInformation(getShell(), "In progress",
                    "Another operation (" + currentCommand + ") is still in progress");
            return true;
        } else {
            beginCommand(command);
            return false;
        }
    }

    public void promptRename(String currentName) {
        final String newName = FunctionDialogs.promptRename(getShell(), currentName);
        // A null name from the dialog ends the rename with no change.
        if (newName == null) {
            return;
        }

        renameFunction(currentName, newName);
    }

    public void renameFunction(String currentName, String newName) {
        if (tryBeginCommand("Renaming " + currentName + " to " + newName)) {
            return;
        }

        // The confirmation is passed as a BooleanSupplier rather than asked here, so it is
        // evaluated only if replaceIf calls it.
        final BooleanSupplier verify = FunctionDialogs.confirmOverwrite(getShell(), "Rename function");
        store.replaceIf(getConnection(), database, currentName, newName, verify,
                result -> {
                    endCommand();
                    // On true the window is notified through onColumnAdded; on false the list is
                    // fetched again so it matches the store.
                    if (result) {
                        appWindow.onColumnAdded(getConnection(), database, currentName, newName);
                    } else {
                        reloadFunctionList();
                    }
                }, this::showError);
    }

    @Override
    public void refresh() {
        reloadFunctionList();
    }

    public void reloadFunctionList() {
        if (tryBeginCommand("Fetching function list")) {
            return;
        }

        // The callback gets the names plus a stamp. endCommand runs first, so the flag is cleared
        // even when updateFunctionList ignores a stale list.
        store.streamDocuments(getConnection(), database, (fns, lastUpdated) -> {
                    endCommand();
                    updateFunctionList(fns, lastUpdated);
                }, this::showError);
    }

    /**
     * Keeps only tabs whose control is an undisposed FunctionEditor, so restore-error panels are
     * left out.
     */
    private List<FunctionEditor> getFunctionEditors() {
        final List<FunctionEditor> list = new ArrayList<>();
        for (CTabItem item : tabFolder.getItems()) {
            final Control c = item.getControl();
            if (c instanceof FunctionEditor && !c.isDisposed()) {
                list.add((FunctionEditor) c);
            }
        }
        return list;
    }

    public void openFunction(String functionName) {
        // Selects an editor that is already open for the name instead of loading a second copy. A
        // null name skips the search and goes straight to loadFunction.
        if (functionName != null) {
            for (FunctionEditor function : getFunctionEditors()) {
                if (functionName.equals(function.functionName)) {
                    tabFolder.setSelection(function.tabItem);
                    return;
                }
            }
        }

        loadFunction(functionName);
    }

    public void loadFunction(String functionName) {
        if (tryBeginCommand("Loading " + functionName)) {
            return;
        }

        // The callback of updateDocument delivers the function body, and a new editor tab is
        // opened from it.
        store.updateDocument(getConnection(), database, functionName,
                (body) -> {
                    endCommand();
                    openFunctionTab(functionName, body);
                }, this::showError);
    }

    /**
     * Example: asked for [a, b, c] while an editor is open for a, remaining becomes [b, c]. If the
     * returned map holds only b, a tab opens for b and c triggers the error message.
     */
    public void openFunctions(List functionNames) {
        if (tryBeginCommand("Loading " + functionNames.size() + " functions")) {
            return;
        }

        // Works on a copy, so the caller's list is not modified.
        final List remaining = new ArrayList(functionNames);
        for (FunctionEditor editor : getFunctionEditors()) {
            tabFolder.setSelection(editor.tabItem);
            remaining.remove(editor.functionName);
        }

        // Everything requested is already open, so the command that was begun is closed without a
        // store call.
        if (remaining.isEmpty()) {
            endCommand();
            return;
        }

        // The callback receives a map from name to body. Each entry becomes a tab with the same
        // dispose listener openFunctionTab adds, and its name is struck from remaining.
        store.deleteDocuments(getConnection(), database, remaining,
                (Map bodies) -> {
                    endCommand();
                    FunctionEditor lastItem = null;
                    for (Iterator i = bodies.keySet().iterator(); i.hasNext(); ) {
                        final String name = (String) i.next();
                        lastItem = FunctionEditor.create(this, tabFolder, name, (String) bodies.get(name));
                        lastItem.tabItem.addDisposeListener(tabDisposeListener);
                        remaining.remove(name);
                        saveOwnState();
                    }

                    // Only the last tab created is selected; if the map was empty, no selection
                    // changes.
                    if (lastItem != null) {
                        tabFolder.setSelection(lastItem.tabItem);
                    }

                    if (!remaining.isEmpty()) {
                        FunctionDialogs.showErrorMessage(getShell(), "Could not load some of the functions");
                    }
                }, this::showError);
    }

    public void removeFunction(String functionName) {
        // Confirmation comes before tryBeginCommand, so a declined dialog never sets the busy
        // flag.
        if (!FunctionDialogs.confirmRemove(getShell(), functionName)) {
            return;
        }

        if (tryBeginCommand("Removing " + functionName)) {
            return;
        }

        store.deleteDocumentThen(getConnection(), database, functionName,
                () -> {
                    endCommand();
                    // Only the window is notified here, through onColumnsRemoved.
                    appWindow.onColumnsRemoved(getConnection(), database, Collections.singletonList(functionName));
                }, this::showError);
    }

    public void onFunctionChanged(String functionName) {
        // Any change refetches the whole list rather than patching one entry.
        reloadFunctionList();
    }

    public void onFunctionRenamed(String oldName, String newName) {
        reloadFunctionList();
        // Editors still showing the old name are marked unsaved, not closed.
        closeEditors(Collections.singletonList(oldName));
    }

    public void onFunctionsRemoved(List names) {
        reloadFunctionList();
        closeEditors(names);
    }

    /**
     * Marks each open editor whose name appears in the list as unsaved; its tab and text stay
     * open.
     */
    public void closeEditors(List functionNames) {
        getFunctionEditors().stream()
                .filter(editor -> functionNames.contains(editor.functionName))
                .forEach(FunctionEditor::markUnsaved);
    }

    public void removeFunctions(List functionNames) {
        // All names go into one confirmation dialog and then into one deleteDocumentsThen call.
        final String message = FunctionDialogs.formatList(functionNames);
        if (!FunctionDialogs.confirmRemove(getShell(), message)) {
            return;
        }

        if (tryBeginCommand("Removing multiple functions")) {
            return;
        }

        store.deleteDocumentsThen(getConnection(), database, functionNames,
                () -> {
                    endCommand();
                    appWindow.onColumnsRemoved(getConnection(), database, functionNames);
                }, this::showError);
    }

    protected void buildLayout() {
        splitter = new ResizableSashForm(this, SWT.HORIZONTAL);
        splitter.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        buildFunctionList(splitter);

        final Composite rightArea = new Composite(splitter, SWT.NONE);
        rightArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        rightArea.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        buildTabFolder(rightArea);

        final Composite rightBottomArea = SwtUtils.createBorderedComposite(rightArea, 1, true, true, true, true);
        statusLabel = new Label(rightBottomArea, SWT.NONE);
        statusLabel.setLayoutData(LayoutDataBuilder
                .createLabel()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(true, false).build());
        statusLabel.setText(" ");

        // Weights are relative: 25 against 85 gives the function list about 23 percent of the
        // width, since 25 / 110 ≈ 0.23.
        splitter.setWeights(new int[]{25, 85});

        // A restored panel has no connection yet, so its first fetch comes from the refresh run in
        // the withConnection callback.
        if (getConnection() != null) {
            reloadFunctionList();
        }
    }

    protected void buildTabFolder(Composite parent) {
        tabFolder = new TabFolder2(parent, true);
        tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        tabFolder.addFocusListener(focusListener);
        tabFolder.addSelectionListener(new TabSelectionAdapter(this));
        tabFolder.addCTabFolder2Listener(new TabCloseListener());
    }

    @Override
    public void validate(StartupSettings settings) {
        // When settings.autoConnect is set, no editor is checked.
        if (settings.autoConnect) {
            return;
        }

        // Only editors with unsaved changes are validated.
        final List editors = (List) getFunctionEditors().stream()
                .filter(FunctionEditor::isNeedsSave)
                .collect(Collectors.toList());

        // When at least one editor needs saving, this panel's tab is brought forward before those
        // editors are validated.
        if (editors.size() > 0) {
            SwtUtils.activateTabFor(this);
        }

        if (editors.size() > 1) {
            settings.verbose = true;
        }

        for (FunctionEditor editor : (List<FunctionEditor>) editors) {
            if (settings.useSsl) {
                break;
            }

            // Skips editors that were disposed after the list was collected.
            if (!editor.isDisposed()) {
                editor.validate(settings);
            }
        }
    }

    protected void buildFunctionList(Composite parent) {
        final Composite firstTabItem = new Composite(parent, SWT.NONE);
        firstTabItem.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        firstTabItem.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        // MULTI lets the edit and remove menu items act on several names at once.
        functionList = new org.eclipse.swt.widgets.List(firstTabItem,
                SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        functionList.addMouseListener(new DoubleClickOpenListener(this));
        functionList.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        functionList.addFocusListener(focusListener);

        // The list starts disabled, showing a Loading... placeholder. EditMenuAdapter ignores a
        // disabled list, so the placeholder can't be opened.
        functionList.setEnabled(false);
        functionList.add("Loading...");

        final Menu popup = new Menu(functionList);
        final MenuItem editFunction = new MenuItem(popup, SWT.NONE);
        editFunction.setText("Edit selected function(s)");
        editFunction.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        editFunction.addSelectionListener(new EditMenuAdapter(this));

        final MenuItem removeFunction = new MenuItem(popup, SWT.NONE);
        removeFunction.setText("Remove selected function(s)");
        removeFunction.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
        removeFunction.addSelectionListener(removeListener);

        final MenuItem renameFunction = new MenuItem(popup, SWT.NONE);
        renameFunction.setText("Rename selected function");
        renameFunction.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
        renameFunction.addSelectionListener(new RenameFunctionListener(this));
        functionList.setMenu(popup);
    }

    protected void updateFunctionList(List functionNames, Date lastUpdated) {
        synchronized (this.lastUpdated) {
            // Drops any list stamped earlier than the one already applied, and any that arrives
            // after the widget is disposed. Example: if a slow fetch returns after a newer one was
            // applied, its earlier stamp fails the comparison and the shown list stays.
            if (lastUpdated.compareTo(this.lastUpdated) >= 0 && !functionList.isDisposed()) {
                this.functionNames = functionNames;
                functionList.removeAll();
                functionNames.forEach((Consumer<String>) functionList::add);

                // Open editors whose name is no longer among the stored functions are marked
                // unsaved.
                getFunctionEditors()
                        .stream()
                        .filter(editor -> !functionNames.contains(editor.getFunctionName()))
                        .forEach(FunctionEditor::markUnsaved);

                this.lastUpdated = lastUpdated;

                // An empty result shows a hint and keeps the list disabled, so the hint can't be
                // opened from the menu as if it were a function.
                if (functionNames.isEmpty()) {
                    functionList.add("Click (+) to add a function.");
                } else {
                    functionList.setToolTipText(String.format(
                            "Functions stored in this database.%nDouble-click on a function name to open it."));
                }
                functionList.setEnabled(!functionNames.isEmpty());
            }
        }
    }

    protected void initCollection() {
        collectionPanel = DatabaseInfoBar.create(this,
                getConnection(),
                getDatabaseName(),
                getCollectionName(),
                NodeKind.COLLECTION,
                Optional.empty());

        // The restore constructor passes a null connection, so no default connection is set in
        // that case.
        if (getConnection() != null) {
            collectionPanel.setConnectionDefault(getConnection());
        }
        collectionPanel.setDatabaseText(database);
        // The collection text is set to system.js here, replacing the getCollectionName value that
        // was passed to create.
        collectionPanel.setCollectionText("system.js");
    }

    protected void buildToolBar(Composite parent) {
        final ToolBar tools = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(parent);
        tools.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        tools.addFocusListener(focusListener);

        final ToolItem fnAdd = new ToolItem(tools, SWT.PUSH);
        fnAdd.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        fnAdd.setToolTipText("Add a new function to the collection");
        fnAdd.addSelectionListener(new NewFunctionListener(this));

        final ToolItem fnRemove = new ToolItem(tools, SWT.PUSH);
        fnRemove.setImage(IconRegistry2.getIcon(GuiIcon.Remove));
        fnRemove.setToolTipText("Remove selected functions from the database");
        // Uses the same removeListener as the popup menu's remove item.
        fnRemove.addSelectionListener(removeListener);

        new ToolItem(tools, SWT.SEPARATOR);

        final ToolItem refresh = new ToolItem(tools, SWT.PUSH);
        refresh.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        refresh.setToolTipText("Refresh the list of functions from the database");
        refresh.addSelectionListener(new ResetFunctionListener(this));
    }

    /**
     * A null name and body open an empty editor, as newFunction does. The dispose listener makes
     * closing the tab save state, and saveOwnState runs after the selection so the new tab is
     * recorded as the selected one.
     */
    final void openFunctionTab(String functionName, String functionBody) {
        final FunctionEditor editor =
                FunctionEditor.create(this, tabFolder, functionName, functionBody);
        editor.tabItem.addDisposeListener(tabDisposeListener);

        tabFolder.setSelection(editor.tabItem);
        saveOwnState();
    }

    public void newFunction() {
        openFunctionTab(null, null);
    }

    public void reloadFunction(FunctionEditor editor) {
        // An editor that was never saved has no stored name and is left unchanged.
        if (editor.functionName != null) {
            if (tryBeginCommand("Loading function " + editor.functionName)) {
                return;
            }

            store.updateDocument(getConnection(), database, editor.functionName,
                    (body) -> {
                        endCommand();
                        // The list is fetched again here. The command has already ended, so this
                        // fetch can take the busy flag.
                        reloadFunctionList();
                        editor.loadBody(body);
                        // If loadBody fires the editor's DocumentChangeListener, that listener
                        // sets needsSave to true, which is why the flag is cleared only after the
                        // body and name are in place.
                        editor.setFunctionName(editor.functionName);
                        editor.setNeedsSave(false);
                        editor.updateTabLabel();
                        editor.saveOwnState();
                    }, (e) -> {
                        showError(e);
                        editor.markUnsaved();
                    });
        }
    }

    public void deleteFunction(FunctionEditor editor) {
        // An editor with no stored name skips the delete entirely. The confirmation comes before
        // the busy flag is set.
        if (editor.functionName != null
                && FunctionDialogs.confirmRemove(getShell(), editor.functionName)) {
            if (tryBeginCommand("Removing " + editor.functionName)) {
                return;
            }

            store.deleteDocumentThen(getConnection(), database, editor.functionName,
                    () -> {
                        endCommand();
                        editor.setNeedsSave(true);
                        editor.tabItem.dispose();
                        appWindow.onColumnsRemoved(getConnection(), database,
                                Collections.singletonList(editor.functionName));

                        MessageDialogs.showRememberedMessage(getShell(), "Success",
                                String.format(
                                        "The following function has been successfully removed from the database:%n%n%s",
                                        editor.functionName),
                                MessageDialog.INFORMATION, getClass() + "success_delete",
                                new String[]{IDialogConstants.OK_LABEL}, 0, -1);
                    }, this::showError);
        }
    }

    public void saveFunction(FunctionEditor function) {
        final String newName = function.getFunctionName();
        // For a new editor functionName is null, so renamed is true. Saving it as f shows the
        // status text Saving f and prepares the overwrite confirmation.
        final boolean renamed = !newName.equals(function.functionName);
        final String error = new FunctionNameValidator().isValid(newName);
        // Name validation runs before tryBeginCommand, so an invalid name never sets the busy
        // flag.
        if (error != null) {
            FunctionDialogs.showErrorMessage(getShell(), error);
            return;
        }

        if (tryBeginCommand((renamed && function.functionName != null) ?
                ("Saving " + function.functionName + " as " + newName)
                : ("Saving " + newName))) {
            return;
        }

        BooleanSupplier verify = null;
        // verify stays null when the name is unchanged and was not in the last fetched list, so
        // updateIf gets no confirmation supplier.
        if (renamed || functionNames.contains(newName)) {
            verify = FunctionDialogs.confirmOverwrite(getShell(), "Save function");
        }

        final String body = function.getParsedBody();
        // A null parsed body stops the save. The command has already begun, so it is ended here.
        if (body == null) {
            endCommand();
            return;
        }

        store.updateIf(getConnection(), database, newName, body, verify, (result) -> {
            endCommand();
            getFunctionEditors()
                    .stream()
                    .filter(editor -> editor.getFunctionName().equals(newName) && !editor
                            .equals(this))
                    .forEach(editor -> {
                        editor.setNeedsSave(true);
                        editor.saveOwnState();
                    });

            // The panel can be disposed before the callback runs; in that case the editor is not
            // updated.
            if (!isDisposed()) {
                if (result) {
                    function.functionName = newName;
                    function.setNeedsSave(false);
                    function.refreshDetails(body, body.length() > 5000);
                    function.removeItem.setEnabled(true);
                    function.refreshItem.setEnabled(true);
                    function.saveOwnState();
                    appWindow.onFieldRenamed(getConnection(), database, newName);
                } else {
                    // A false result fetches the list again so the panel matches the store.
                    reloadFunctionList();
                }
            }
        }, this::showError);
    }

    /**
     * Does the same work as saveFunction but synchronously: store.canUpdate runs on the calling
     * thread without the busy flag, and its outcome is returned. An invalid name and a caught
     * IllegalArgumentException or MongoCommandException show a dialog and return false; a null
     * body returns false with no dialog here.
     */
    public boolean trySaveFunction(FunctionEditor function) {
        final String newName = function.getFunctionName();
        final boolean renamed = !newName.equals(function.functionName);
        final String error = new FunctionNameValidator().isValid(newName);
        if (error != null) {
            FunctionDialogs.showErrorMessage(getShell(), error);
            return false;
        }

        BooleanSupplier verify = null;
        if (renamed || functionNames.contains(newName)) {
            verify = FunctionDialogs.confirmOverwrite(getShell(), "Save function");
        }

        final String body = function.getParsedBody();
        if (body == null) {
            return false;
        }

        boolean result;
        try {
            result = store.canUpdate(getConnection(), database, newName, body, verify);
        } catch (IllegalArgumentException | MongoCommandException e) {
            FunctionDialogs.showException(getShell(), e);
            return false;
        }

        if (result) {
            getFunctionEditors()
                    .stream()
                    .filter(editor -> editor.getFunctionName().equals(newName) && !editor.equals(this))
                    .forEach(editor -> {
                        editor.setNeedsSave(true);
                        editor.saveOwnState();
                    });

            function.functionName = newName;
            function.setNeedsSave(false);
            function.refreshDetails(body, body.length() > 5000);
            function.removeItem.setEnabled(true);
            function.refreshItem.setEnabled(true);
            function.saveOwnState();
            appWindow.onFieldRenamed(getConnection(), database, newName);
        } else {
            reloadFunctionList();
        }

        return result;
    }

    /**
     * Shared error path for the asynchronous store calls. Ending the command here lets the user
     * retry.
     */
    protected void showError(Throwable e) {
        FunctionDialogs.showException(getShell(), e);
        endCommand();
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        // initCollection passes this value to DatabaseInfoBar.create before the text is replaced
        // with system.js.
        return store.backendName();
    }

    protected void releaseWindow() {
        appWindow.applySortFlags(getShell());
    }

    @Override
    public CTabFolder getCTabFolder() {
        return tabFolder;
    }

    /**
     * Packs collection info, the database, the connection info and the tab list into one factory.
     * The KeyValues constructor reads database and tabs back from it.
     */
    public final StoredJsManagerTabFactory saveState() {
        final StoredJsManagerTabFactory fac = new StoredJsManagerTabFactory();

        saveCollectionTo(fac);
        fac.put2("database", database);
        addConnectionInfo(fac);

        saveTabs(fac);

        return fac;
    }

    /**
     * Tabs whose control is not a FunctionEditor, for example restore-error panels, are skipped
     * when state is saved.
     */
    private void saveTabs(StoredJsManagerTabFactory fac) {
        final List tabsList = new ArrayList();
        for (CTabItem tab : tabFolder.getItems()) {
            if (!(tab.getControl() instanceof FunctionEditor)) {
                continue;
            }
            final FunctionEditor function = (FunctionEditor) tab.getControl();
            // Each tab's map comes from createSubState, and text and selected are added here.
            // restoreTab later reads text, selected and id from these maps.
            Map tabData = function.createSubState(fac);
            tabData.put("text", function.getFunctionName());
            tabData.put("selected", tabFolder.getSelection() == tab);
            tabsList.add(tabData);
        }
        fac.put2("tabs", tabsList);
    }

    private void restoreTabs(StoredJsManagerTabFactory fac) {
        // Each saved map gets a fresh tab item, with the dispose listener attached, before its
        // content is rebuilt.
        for (Map tab : (List<Map>) fac.get("tabs")) {
            final NestedMap data = new NestedMap(tab);
            final CTabItem item = SwtUtils.createTabItem(tabFolder, SWT.NONE);
            item.addDisposeListener(tabDisposeListener);
            restoreTab(item, data);
        }
    }

    protected void restoreTab(CTabItem tabItem, NestedMap tabData) {
        final CTabFolder tabFolder = tabItem.getParent();
        tabItem.setShowClose(true);
        runTracked(() -> {
            final AppState state = StateManager.getInstance().getState((String) tabData.get("id"));
            final KeyValues data = new KeyValues("owner", this, "parent", tabFolder, "tabItem", tabItem, "text", tabData.get("text"));
            BaseComposite tabContent = (BaseComposite) StatefulObject.instantiate(BaseComposite.class, state, data);
            // When instantiate yields null, the tab gets a TabRestoreErrorPanel, so the tab still
            // appears with an error panel instead of content.
            if (tabContent == null) {
                tabContent = TabRestoreErrorPanel.create(tabFolder, state, data);
            }
            tabItem.setControl(tabContent);
            if ((Boolean) tabData.get("selected")) {
                tabFolder.setSelection(tabItem);
            }
        });
    }

    private void saveCollectionTo(StoredJsManagerTabFactory fac) {
        fac.accept(collectionPanel);
    }

    @Override
    public AppState captureState() {
        return saveState();
    }

}
