package t3.eldanex.gui.onboarding;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.auth.proxy.ProxySettings;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelper.AiHelper;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.AppLauncher;
import app.model.Resource2;
import app.utils.AppInfo;
import app.utils.ConnectionUtils;
import app.utils.FileFilter;
import app.utils.Platform2;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionProvider;
import app.utils.connman.connections.MongoConnectionsStore;
import app.utils.connman.connections.SqlConnectionsStore;
import t3.utils.crypto.EncryptionManager;
import t3.utils.crypto.KeyStoreType;
import app.utils.gui.CloseableTabs;
import t3.utils.gui.dialogs.UnsavedChangesChoice;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.settings.EncryptionSettingsPanel;
import t3.utils.gui.settings.ThrowingBiConsumer;
import t3.utils.gui.settings.DefaultKeyStoreConverter;
import t3.utils.gui.settings.ThrowingPairAction;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.TabItem2;

public class OnboardingTab extends BaseComposite implements Validatable, CloseableTabs
{
    private static final String TYPE_NAME = "OnboardingTab";
    
    /**
     * Set by both constructors' callers (the factory path and getInstance) and cleared by the
     * dispose listener. getInstanceTab and finishOnboarding reach the tab through it.
     */
    private static OnboardingTab instance = null;
    
    private final Browser browser;
    
    ConnectionManager2 connectionManager = ConnectionManager2.getInstance();
    /**
     * Connections parsed from files the user loaded. Each load appends to this list rather than
     * replacing it, and finishOnboarding filters it down to confirmedIds.
     */
    List<Connection4> importedConnections;
    /**
     * Stays null until the page sends a confirm action. An empty list then makes finishOnboarding
     * drop every imported connection.
     */
    private List<UUID> confirmedIds;
    
    private boolean connectAfterImport = true;
    private List<Connection4> addedConnections = new ArrayList<>();
    private boolean connectAfterAdd = true;
    
    /**
     * Stays null until the page sends a key-store action. While it is null, finishOnboarding
     * leaves encryption untouched and validate treats the choice as no change.
     */
    private KeyStoreType keyStore;
    /**
     * Assigned only together with PrivateKeyStore, and read only by finishOnboarding when it
     * creates the private key store.
     */
    private String masterPassword;
    
    /**
     * Set at the start of finishOnboarding so that validate skips its discard prompt for a tab
     * that has already applied its changes.
     */
    private boolean finished = false;
    
    /**
     * Used when the tab is restored through OnboardingTabFactory. The parent composite comes from
     * the "parent" key. Unlike getInstance, this path does not call activate.
     */
    OnboardingTab(OnboardingTabFactory factory, KeyValues values)
    {
        this((Composite) values.get("parent"));
        instance = this;
    }
    
    /**
     * Builds the browser, hooks the menu, script and location listeners, and then loads the page.
     * Content is set last so that every listener is in place before the page runs.
     */
    private OnboardingTab(Composite parent) throws SWTError
    {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        setBackground(Theme.resolveColorFrom("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));
        
        try
        {
            this.browser = new Browser(this, SWT.NONE);
        }
        catch (SWTError e)
        {
            Logger.error(e, "Failed to initialize the Browser for Welcome Page");
            // Disposing runs the overridden dispose, so resetSessionState also runs before the
            // SWTError is rethrown to the caller.
            dispose();
            throw e;
        }
        
        // Hide the browser until the page content has been loaded
        if (ThemeSettings.instance.isThemeApplied())
            this.browser.setVisible(false);
        
        // The browser grabs all space in the tab's grid. It stays hidden under an applied theme
        // until evaluateScript first runs a script.
        this.browser.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        this.browser.setJavascriptEnabled(true);
        // Clearing instance here lets the next getInstance call build a fresh tab instead of
        // returning a disposed one.
        this.addDisposeListener(e -> {
            this.browser.close();
            instance = null;
        });
        
        /*
         * Override the browser context menu
         */
        this.browser.addMenuDetectListener(e -> {
            // Cancels the browser's native context menu.
            e.doit = false;
            return;
        });
        
        // Created only for its effect on the browser under the name executeOnLoad; the reference
        // is not kept.
        new ExecuteOnLoadFunction(this, this.browser, "executeOnLoad");
        
        /*
         * Override the browser location listener
         */
        this.browser.addLocationListener(new BrowserLocationListener(this));
        
        /*
         * Give browser content
         */
        this.loadPage();
    }
    
    /**
     * Creates and activates the tab on first use. Later calls return the same tab, and the parent
     * argument is then ignored.
     */
    public static OnboardingTab getInstance(Composite parent) throws SWTError
    {
        if (instance == null)
        {
            instance = new OnboardingTab(parent);
            instance.activate();
        }
        
        return instance;
    }
    
    /**
     * Returns null when no tab is open, which lets callers test whether the welcome tab exists.
     */
    public static TabItem2 getInstanceTab()
    {
        if (instance == null)
        {
            return null;
        }
        return instance.getTabItem();
    }
    
    /**
     * Runs on every dispose unless the main window is shutting down. It turns the welcome page off
     * for later starts, saves the properties, and refreshes the views.
     */
    public static void resetSessionState()
    {
        if (!AppWindow.getInstance().isShuttingDown())
        {
            /*
             * Set "hide welcome page" to true automatically on exit.
             */
            AppProperties.getInstance().setWelcomePageEnabled(false);
            AppProperties.getInstance().saveProperties();
            
            /*
             * Refresh the license view if its state no longer matches the license.
             */
            AppWindow kh = AppWindow.getInstance();
            kh.refreshAll(true);
            // The license view is refreshed only when its cached validity differs from the
            // launcher's current answer.
            if (AppLauncher.isLicenseValid() != kh.getLicenseView().isLicenseValid())
            {
                kh.getLicenseView().refresh();
            }
        }
    }
    
    /**
     * Hands the URL to the operating system's default handler. A failure is only logged, so the
     * page keeps working.
     */
    final void openLink(String link)
    {
        try
        {
            Program.launch(link);
        }
        catch (Exception e)
        {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }
    
    /**
     * Runs the script asynchronously on the UI thread, so handlers called from browser callbacks
     * or dialogs can queue page updates. Disposed widgets or displays end the call quietly, both
     * before queueing and when the task runs.
     */
    final void evaluateScript(String formattedAction)
    {
        if (isDisposed()) return;
        
        Display display = getDisplay();
        if (display.isDisposed()) return;
        
        display.asyncExec(() -> {
            try
            {
                if (SwtUtils.isWidgetDisposedOrNull(browser)) return;
                
                // The script runs only after the loaded page text contains the executeOnLoad();
                // call. Before that, updates are dropped rather than queued.
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();"))
                {
                    // The first successful script also reveals the browser that the constructor
                    // hid under an applied theme.
                    browser.evaluate(formattedAction);
                    
                    if (ThemeSettings.instance.isThemeApplied())
                        this.browser.setVisible(true);
                }
            }
            catch (Exception e)
            {
                showBrowserError(e);
            }
        });
    }
    
    /**
     * Logs the failure and asks whether to turn off the show-what's-new-on-update preference.
     * Answering yes saves that preference at once.
     */
    private void showBrowserError(Throwable e)
    {
        Logger.error(e, "interaction with the browser component has failed.");
        if (MessageDialogs.confirmYesNo(getShell(), "Welcome Page Error",
                "An error has been encountered in attempting to display the What's new Page. " +
                         "If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the \"Show What's new tab after updating " +
                         AppInfo.getName() +
                         "\" option in the 'Online' tab in Preferences." + "\n\n" +
                         "Would you like to disable the \"Show What's new tab after updating " +
                         AppInfo.getName() +
                         "\" option now?"))
        {
            AppProperties.getInstance().setShowWhatsNewPageOnUpdate(false);
            AppProperties.getInstance().saveProperties();
        }
    }
    
    /**
     * Appends startingStep(0); when there are imports and startingStep(1); otherwise.
     */
    final void appendStartingStep(StringBuilder builder, boolean hasImports)
    {
        builder.append(new StringBuilder("startingStep(" + (hasImports ? "0" : "1") + ");"));
    }
    
    final void appendSetStepNumbers(StringBuilder builder)
    {
        builder.append(new StringBuilder("setStepNumbers();"));
    }
    
    final void appendKeyboardNavigation(StringBuilder builder)
    {
        builder.append(new StringBuilder("setKeyboardNavigation();"));
    }
    
    /**
     * Builds one updateImportedConnections call from the whole list. With two connections it
     * yields updateImportedConnections([{guid:'…', title:'…', source: '…'},{…}]); and with none it
     * yields updateImportedConnections([]);.
     */
    final void appendImportedConnections(StringBuilder builder)
    {
        StringBuilder listBuilder = new StringBuilder();
        listBuilder.append("updateImportedConnections([");
        
        for (Connection4 connection : importedConnections)
        {
            ConnectionProvider provider = connection.getProvider();
            // A connection without a provider, or with a blank implementation name, is shown with
            // the application name as its source.
            String source = provider != null ? provider.getImplementationName().trim() : "";
            // Names and sources pass through escapeEcmaScript so that quotes in them cannot end
            // the single-quoted JavaScript strings.
            listBuilder.append(String.format("{guid:'%s', title:'%s', source: '%s'},",
                    connection.getId().toString(),
                    StringEscapeUtils.escapeEcmaScript(connection.getName()),
                    StringEscapeUtils.escapeEcmaScript(source.isEmpty() ? AppInfo.getName() : source)));
        }
        
        if (!importedConnections.isEmpty())
        {
            // Drops the comma after the last object so the array literal stays valid.
            listBuilder.setLength(listBuilder.length() - 1);
        }
        listBuilder.append("]);");
        
        builder.append(listBuilder);
    }
    
    final void handleImportAction(String action)
    {
        switch (action)
        {
            case "connectafter/true" -> connectAfterImport = true;
            case "connectafter/false" -> connectAfterImport = false;
            
            case "load" -> {
                FileFilter[] filters = {FileFilter.CONNECTION_URI_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES};
                FileOpenDialog loadDialog = new FileOpenDialog(getShell(), "Import connections from file...").setFilters(filters);
                File file = loadDialog.openFile();
                if (file == null)
                {
                    return;
                }
                
                String input = null;
                try
                {
                    // The file is read in the platform default charset. An IOException leaves
                    // input null, which turns into the load error message below.
                    input = Files.readString(file.toPath(), Charset.defaultCharset());
                }
                catch (IOException e)
                {
                    Logger.error("Unable to read URI connections file");
                }
                
                // Both an unreadable file and one longer than 1024 * 1024 = 1,048,576 characters
                // stop the load with a message. Nothing is parsed in either case.
                String error = null;
                if (input == null)
                {
                    error = "An error has occurred while loading the file.";
                }
                else if (input.length() > 1024 * 1024)
                {
                    error = "The connection string is too long.";
                }
                
                if (error != null)
                {
                    String finalError = error; // Only here to make lambda happy.
                    // The dialog goes through runIfNotPending with this shell.
                    SwtUtils.runIfNotPending(getShell(), (Runnable) () -> MessageDialog.openInformation(getShell(), "Import Connections", finalError));
                    
                    return;
                }
                
                // Only the key of each parsed pair is used, cast to Connection4. The page is then
                // sent the full accumulated list, so earlier loads stay visible.
                List<Pair> uriList = connectionManager.parseList(input);
                for (Pair uriConnectionPair : uriList)
                {
                    importedConnections.add((Connection4) uriConnectionPair.getKey());
                }
                
                StringBuilder builder = new StringBuilder();
                appendImportedConnections(builder);
                evaluateScript(builder.toString());
            }
            
            default -> {
                // The first "confirm/".length() = 8 characters are cut off without checking them.
                // "confirm/" alone gives an empty, non-null list, and "confirm/a,b" splits into
                // two ids.
                String confirmList = action.substring("confirm/".length());
                if (confirmList.isEmpty())
                {
                    confirmedIds = new ArrayList<>();
                    return;
                }
                
                // A malformed id makes UUID.fromString throw before the assignment, so the
                // previous confirmedIds value remains.
                confirmedIds = Arrays.stream(confirmList.split(",")).map(UUID::fromString).toList();
            }
        }
    }
    
    /**
     * An empty list is sent as updateAddedConnections(); with no argument; otherwise each
     * connection is sent with its URI string from toUriString(false). isRemote is always written
     * as false.
     */
    final void appendAddedConnections(StringBuilder builder)
    {
        StringBuilder listBuilder = new StringBuilder();
        
        if (addedConnections.isEmpty())
        {
            listBuilder.append("updateAddedConnections();");
        }
        else
        {
            listBuilder.append("updateAddedConnections([");
            for (Connection4 connection : addedConnections)
            {
                listBuilder.append(String.format("{guid:'%s', title:'%s', url: '%s', isRemote: %s},",
                        connection.getId().toString(),
                        StringEscapeUtils.escapeEcmaScript(connection.getName()),
                        StringEscapeUtils.escapeEcmaScript(connection.toUriString(false)),
                        "false"));
            }
            
            if (!addedConnections.isEmpty())
            {
                listBuilder.setLength(listBuilder.length() - 1);
            }
            listBuilder.append("]);");
        }
        
        builder.append(listBuilder);
    }
    
    final void handleConnectionAction(String action)
    {
        switch (action)
        {
            case "connectafter/true" -> this.connectAfterAdd = true;
            case "connectafter/false" -> this.connectAfterAdd = false;
            
            // A null result from createNewConnection leaves both the list and the page unchanged.
            case "addremote" -> SwtUtils.runIfNotPending(this, (Runnable) () -> {
                Connection4 newConnection = connectionManager.createNewConnection();
                if (newConnection == null)
                {
                    return;
                }
                
                this.addedConnections.add(newConnection);
                
                StringBuilder builder = new StringBuilder();
                appendAddedConnections(builder);
                evaluateScript(builder.toString());
            });
            
            default -> {
                if (action.startsWith("remove"))
                {
                    // The id is compared as text with each connection's UUID string. An id that
                    // matches no connection changes nothing, but the list is still re-sent below.
                    String guidString = action.substring("remove/".length());
                    for (Connection4 connection : addedConnections)
                    {
                        if (guidString.equals(connection.getId().toString()))
                        {
                            // The loop stops right after removing the connection, so the for-each
                            // iterator is never advanced over the changed list.
                            addedConnections.remove(connection);
                            break;
                        }
                    }
                }
                else if (action.startsWith("edit"))
                {
                    String guidString = action.substring("edit/".length());
                    for (Connection4 connection : addedConnections)
                    {
                        if (guidString.equals(connection.getId().toString()))
                        {
                            // The edited connection replaces the original at the same index, which
                            // keeps the page order.
                            Connection4 editedConnection = connectionManager.editConnectionDialog(connection);
                            if (editedConnection != null)
                            {
                                int index = addedConnections.indexOf(connection);
                                addedConnections.set(index, editedConnection);
                                
                                StringBuilder builder = new StringBuilder();
                                appendAddedConnections(builder);
                                evaluateScript(builder.toString());
                            }
                            break;
                        }
                    }
                }
                
                // Runs for remove, for edit, and for any unknown action, so the page always shows
                // the current list afterwards.
                StringBuilder builder = new StringBuilder();
                appendAddedConnections(builder);
                evaluateScript(builder.toString());
            }
        }
    }
    
    /**
     * Any action other than "default" selects the private key store. The first
     * "cryptographic/".length() = 14 characters are cut off as the prefix, so "cryptographic/abc"
     * stores the master password "abc".
     */
    final void handleKeyStoreAction(String action)
    {
        switch (action)
        {
            case "default" -> this.keyStore = KeyStoreType.DefaultKeyStore;
            default -> {
                this.keyStore = KeyStoreType.PrivateKeyStore;
                this.masterPassword = action.substring("cryptographic/".length());
            }
        }
    }
    
    /**
     * Names are passed to ConnectionUtils.merge with an empty second list. The loop assumes the
     * result keeps one name per connection in the same order, pairing names.get(i) with
     * connections.get(i).
     */
    private void ensureUniqueNames(List<Connection4> connections)
    {
        List<String> names = connections.stream().map(Connection2::getName).collect(Collectors.toList());
        names = ConnectionUtils.merge(names, Collections.emptyList());
        for (int i = 0; i < connections.size(); i++)
        {
            Connection4 connection = connections.get(i);
            connection.setName(names.get(i));
        }
    }
    
    /**
     * Applies the collected choices in a fixed order: save connections, switch the key store,
     * auto-connect, then close the tab through the static instance. Connections are stored before
     * the key-store switch, so convertPasswords also re-encrypts these new entries.
     */
    public void finishOnboarding()
    {
        this.finished = true;
        
        /*
         * Save imported connections
         */
        if (this.confirmedIds != null && CollectionUtils.isNotEmpty(this.importedConnections))
        {
            // Only connections the page confirmed are kept. The auto-connect loop below also sees
            // this filtered list.
            this.importedConnections.removeIf(connection -> !confirmedIds.contains(connection.getId()));
            
            // Mark imported connections with the import date
            this.importedConnections.forEach(c -> c.setName(MessageFormat.format("{0} - imported on {1,date}", c.getName(), new Date())));
            // Each kept name now has " - imported on " and the current date appended. Uniqueness
            // is enforced after that renaming, among the imported connections only.
            this.ensureUniqueNames(this.importedConnections);
            // Stored by id, so an existing stored connection with the same id is replaced.
            ConnectionManager2.getInstance().getStore().getStore().storeConnections(new ArrayList<>(this.importedConnections));
            // This flag is set whenever this block runs, even when filtering removed every import.
            AppProperties.getInstance().setHasImportedExternalConnections(true);
        }
        
        /*
         * Save manually added connections
         */
        if (CollectionUtils.isNotEmpty(this.addedConnections))
        {
            this.ensureUniqueNames(this.addedConnections);
            ConnectionManager2.getInstance().getStore().getStore().storeConnections(new ArrayList<>(this.addedConnections));
        }
        
        /*
         * Save Master Key
         */
        if (keyStore == KeyStoreType.DefaultKeyStore)
        {
            // Nothing is migrated when the default key store is already active.
            boolean keyStoreChanged = EncryptionManager.getActive().getKeyStoreType() != KeyStoreType.DefaultKeyStore;
            if (keyStoreChanged)
            {
                EncryptionManager oldEncryptionManager = EncryptionManager.getActive();
                EncryptionManager newEncryptionManager = EncryptionManager.createDefault();
                
                // A failing migration step is reported and stops the switch, so the old manager
                // stays active.
                boolean migrationFailed = false;
                // Each converter receives the old and the new manager, in the order of
                // switchToDefaultActions.
                for (DefaultKeyStoreConverter change : EncryptionSettingsPanel.switchToDefaultActions)
                {
                    try
                    {
                        change.accept(oldEncryptionManager, newEncryptionManager);
                    }
                    catch (Exception ex)
                    {
                        Logger.error(ex);
                        MessageDialogs.showError(getShell(), "Switch to Default Key Store", ex);
                        migrationFailed = true;
                        break;
                    }
                }
                
                if (!migrationFailed)
                {
                    // Passwords are converted only when every converter succeeded.
                    convertPasswords(oldEncryptionManager, newEncryptionManager);
                    
                    EncryptionManager.reset();
                }
            }
        }
        else if (keyStore == KeyStoreType.PrivateKeyStore)
        {
            // Reached only for PrivateKeyStore; when no key-store action arrived nothing changes.
            boolean cancelled = false;
            // Chosen through handleKeyStoreAction, which also set masterPassword. This branch runs
            // even if the private key store is already active.
            EncryptionManager oldEncryptionManager = EncryptionManager.getActive();
            
            MongoConnectionsStore localConnectionsStore = new MongoConnectionsStore(false);
            SqlConnectionsStore sqlConnectionsStore = new SqlConnectionsStore();
            
            // The warning about deleting old connection files appears only when either store still
            // has legacy files. Declining it skips the switch, while the rest of finishOnboarding
            // still runs.
            if (localConnectionsStore.hasLegacyFiles() || sqlConnectionsStore.hasLegacyFiles())
            {
                String title = "Switch to Cryptographic Key Store";
                String message =
                        "Please note that to secure your data, " +
                                AppInfo.getName() +
                                " will delete all old connection files when you switch to the new cryptographic key store. " +
                                "All saved connections will remain in the Connection Manager. " +
                                "However, once you have switched to the new cryptographic key store, " +
                                "if you downgrade to an older " +
                                AppInfo.getName() +
                                " version that does not support this feature, " +
                                AppInfo.getName() +
                                " will lose all of your connections.";
                String switchButton = "Switch";
                
                if (!MessageDialogs.confirmWithLabel(getShell(), title, message, switchButton))
                {
                    cancelled = true;
                }
            }
            
            if (!cancelled)
            {
                try
                {
                    EncryptionManager newEncryptionManager = EncryptionManager.fromMasterPassword(this.masterPassword.toCharArray());
                    // When the default key store is active, the data is copied into the new store;
                    // otherwise the move actions are used.
                    if (oldEncryptionManager.getKeyStoreType() == KeyStoreType.DefaultKeyStore)
                    {
                        for (ThrowingPairAction copyTo : EncryptionSettingsPanel.copyToPrivateActions)
                        {
                            copyTo.accept(EncryptionManager.getActive(), newEncryptionManager);
                        }
                    }
                    else
                    {
                        for (ThrowingBiConsumer move : EncryptionSettingsPanel.moveToPrivateActions)
                        {
                            move.accept(EncryptionManager.getActive(), newEncryptionManager);
                        }
                    }
                    
                    convertPasswords(oldEncryptionManager, newEncryptionManager);
                }
                catch (Exception ex)
                {
                    // An exception from creating the manager or from a copy or move action happens
                    // before convertPasswords, so the old manager stays active.
                    Logger.error(ex);
                    MessageDialogs.showError(getShell(),
                            "Master Password",
                            "Failed to create key store with new master password.",
                            ex);
                }
            }
        }
        
        /*
         * Auto-Connect after save
         */
        if (this.connectAfterImport)
        {
            // Connection is requested by id after saving, through the main window's controller.
            // The loop assumes the connections are already stored.
            for (Connection4 connection : this.importedConnections)
            {
                this.getConnectionProvider().connectAsyncOrWait(connection.getId(), true, true);
            }
        }
        if (this.connectAfterAdd)
        {
            for (Connection4 connection : this.addedConnections)
            {
                this.getConnectionProvider().connectAsyncOrWait(connection.getId(), true, true);
            }
        }
        
        /*
         * Finally, close the tab
         */
        this.getInstanceTab().close(false);
    }
    
    /**
     * Re-encrypts stored secrets from oldMgr to newMgr. The Mongo and SQL connection stores go
     * first, then the resource cache is reloaded, then the AI helper's secrets are converted. Only
     * after that is newMgr made active and its key-store type saved, and the proxy credentials are
     * converted before the properties are written.
     */
    private void convertPasswords(EncryptionManager oldMgr, EncryptionManager newMgr)
    {
        MongoConnectionsStore localConnectionsStore = new MongoConnectionsStore(getShell(), false);
        SqlConnectionsStore sqlConnectionsStore = new SqlConnectionsStore(getShell());
        
        localConnectionsStore.convertPasswords(oldMgr, newMgr);
        sqlConnectionsStore.convertPasswords(oldMgr, newMgr);
        
        ConnectionManager2.getInstance().getResourceCache().loadList();
        AiHelper.convertPasswords(oldMgr, newMgr);

        // Switching the active manager after the conversions means every earlier step still reads
        // with oldMgr and writes with newMgr.
        EncryptionManager.setActive(newMgr);
        // This sets the key store.
        AppProperties.getInstance().setKeyStore(newMgr.getKeyStoreType());
        
        // Converting passwords of the proxy credentials
        ProxySettings oldProxy = AppProperties.getInstance().getProxyCredentials();
        // The converted proxy credentials are saved with the properties and then handed to the
        // license manager's proxy configuration.
        oldProxy.convertPasswords(oldMgr, newMgr);
        
        // Save the settings
        AppProperties.getInstance().saveProperties();
        
        // Notify and refresh proxy authenticators in the session
        t3.utils.settings.ProxySettings.getInstance().setProxyConfigForLicenseManager(oldProxy);
        
        // Legacy files are deleted only when moving to the private key store, and only after every
        // conversion and save above.
        if (newMgr.getKeyStoreType() == KeyStoreType.PrivateKeyStore)
        {
            localConnectionsStore.deleteLegacyFiles();
            sqlConnectionsStore.deleteLegacyFiles();
        }
    }
    
    /**
     * Resolved from the main window on each call, not cached.
     */
    public AppController getConnectionProvider()
    {
        return AppWindow.getInstance().getAppController();
    }
    
    /**
     * Loads the HTML content for the Quickstart webpage.
     */
    private void loadPage()
    {
        // The page template is read as UTF-8 from the classpath. Its {{STYLING}} and
        // {{OS_STYLING}} placeholders are replaced, so "<style>{{STYLING}}</style>" becomes that
        // tag holding the theme CSS. Any failure is only logged, leaving the browser without
        // content.
        try (InputStream inputStream = OnboardingTab.class.getResourceAsStream("/t3/eldanex/onboarding/index.html"))
        {
            String html = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("STYLING", loadThemeCss());
            placeholders.put("OS_STYLING", loadOsStyles());

            String resolved = StringSubstitutor.replace(html, placeholders, "{{", "}}");
            
            if (!SwtUtils.isWidgetDisposedOrNull(browser))
            {
                browser.setText(resolved);
            }
        }
        catch (Exception e)
        {
            Logger.error(e, "Unable to initialize welcome page.");
        }
    }
    
    /**
     * Loads the CSS styling for the quickstart page.
     */
    private String loadThemeCss() throws IOException
    {
        // Dark themes use dark-theme.css; every other theme uses native-theme.css.
        String path = ThemeSettings.instance.isDarkTheme()
                ? "/t3/eldanex/onboarding/styles/dark-theme.css"
                : "/t3/eldanex/onboarding/styles/native-theme.css";
        
        try (InputStream inputStream = OnboardingTab.class.getResourceAsStream(path))
        {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }
    }
    
    /**
     * Extra OS CSS is added only for dark themes, with one file for macOS and one for other
     * platforms. Other themes get an empty string, so the {{OS_STYLING}} placeholder is removed.
     */
    private String loadOsStyles() throws IOException
    {
        if (ThemeSettings.instance.isDarkTheme())
        {
            String path = Platform2.isMac()
                    ? "/t3/eldanex/onboarding/styles/os-style-mac.css"
                    : "/t3/eldanex/onboarding/styles/os-style-default.css";
    
            try (InputStream inputStream = OnboardingTab.class.getResourceAsStream(path))
            {
                return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            }
        }
        return "";
    }
    
    /**
     * Passes focus on to the browser and reports success even when the browser is disposed.
     */
    @Override
    public boolean setFocus()
    {
        super.setFocus();
        if (!SwtUtils.isWidgetDisposedOrNull(this.browser)) this.browser.setFocus();
        
        return true;
    }
    
    /**
     * The welcome tab cannot be detached.
     */
    public boolean isDetachable()
    {
        return false;
    }
    
    /**
     * resetSessionState runs before super.dispose, while the tab and main window are still intact.
     */
    @Override
    public void dispose()
    {
        /*
         * Update the session state before disposing, e.g. the preferences after closing
         */
        OnboardingTab.resetSessionState();
        super.dispose();
    }
    
    @Override
    public CTabFolder getCTabFolder()
    {
        return null;
    }
    
    /**
     * Asks before unsaved onboarding choices are thrown away and reports the answer through fields
     * of settings.
     */
    @Override
    public void validate(StartupSettings settings)
    {
        // If finishOnboarding was called, validation is done and we don't need to check anything.
        // If there are no changes made in the welcome tab, we don't need to validate a thing.
        if (this.finished) return;
        // Choosing the default key store alone, or importing files without confirming any ids,
        // does not trigger the prompt.
        if (CollectionUtils.isEmpty(confirmedIds) && CollectionUtils.isEmpty(addedConnections) &&
                this.keyStore != KeyStoreType.PrivateKeyStore)
            return;
        
        List<UnsavedChangesChoice> choices = Lists.newArrayList();
        
        // In verbose mode the title counts tabs from retryCount, so a retryCount of 3 gives "Close
        // 3 tabs"; in verbose mode DISCARD_ALL is also offered.
        String title = settings.verbose ? "Close " + settings.retryCount + " tabs" : "Close tab";
        String message = "All connections imported, connections added, and cryptographic keys changes made in the Welcome tab will be lost.\nAre you sure you want to proceed?";
        
        int choiceIndex;
        if (settings.verbose)
        {
            choices.add(UnsavedChangesChoice.DISCARD);
            choices.add(UnsavedChangesChoice.CANCEL);
            choices.add(UnsavedChangesChoice.DISCARD_ALL);
            
            choiceIndex = MessageDialogs.showChoiceWithDiscardAll(getShell(),
                    title,
                    message,
                    3,
                    choices.stream().map(UnsavedChangesChoice::getButtonText).toArray(String[]::new),
                    1);
        }
        else
        {
            choices.add(UnsavedChangesChoice.DISCARD);
            choices.add(UnsavedChangesChoice.CANCEL);
            
            choiceIndex = MessageDialogs.showChoice(getShell(),
                    title,
                    message,
                    3,
                    choices.stream().map(UnsavedChangesChoice::getButtonText).toArray(String[]::new),
                    1);
        }
        
        // An index outside the offered choices is handled like CANCEL, by setting useSsl.
        if (choiceIndex < 0 || choiceIndex >= choices.size())
        {
            Logger.error("Unexpected value: " + choiceIndex);
            settings.useSsl = true;
        }
        else if (choiceIndex == choices.indexOf(UnsavedChangesChoice.DISCARD))
        {
            // DISCARD sets autoConnect to false, and DISCARD_ALL sets it to true.
            settings.autoConnect = false;
        }
        else if (choiceIndex == choices.indexOf(UnsavedChangesChoice.DISCARD_ALL))
        {
            settings.autoConnect = true;
        }
        else
        {
            // CANCEL
            settings.useSsl = true;
        }
    }
    
    public OnboardingTabFactory createFactory()
    {
        return new OnboardingTabFactory();
    }
    
    /**
     * The captured state is a factory with no values, so restoring builds a fresh tab without the
     * collected choices.
     */
    @Override
    public AppState captureState()
    {
        return createFactory();
    }

}
