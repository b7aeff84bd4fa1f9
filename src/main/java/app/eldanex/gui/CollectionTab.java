/*
 * A query tab bound to one database and collection. It is built either through create, which
 * activates the new tab, or by the package-private constructor that rebuilds it from a
 * CollectionTabState whose keys match those written by buildState. Closing goes through close and
 * validate, which prompt about dirty JSON editors and an unsaved query and report cancellation
 * through fields of a StartupSettings object. Rename and change callbacks compare connection,
 * database and collection before they touch the tab, and a feature tour is installed on first
 * open.
 */
package app.eldanex.gui;

import org.apache.commons.lang3.StringUtils;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.tour.CollectionTour;
import app.utils.DbObjectType;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import t3.utils.datefilter.JsonInputDialog;
import t3.utils.datefilter.IdQueryBuilder;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.UnsavedChangesChoicePrompt;
import t3.utils.gui.dialogs.UnsavedChangesChoice;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;
import app.utils.StartupSettings;
import app.utils.Validatable;
import t3.utils.findquery.SavedQuery;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.Experiment;
import app.utils.actions.ShortcutAction2;

public final class CollectionTab extends CollectionQueryTab implements Validatable,
                                                                        Lifecycle {
    /** Stateless; static so it is there when the base class asks for the query text while it is built. */
    private static final IdQueryBuilder idFilterBuilder = new IdQueryBuilder();

    private static final String COLLECTION_TAB_NAME = "CollectionTab";

    /**
     * Registers the tab with the results view and adds a dispose listener that unregisters it, so
     * the registration lasts as long as the widget.
     */
    private CollectionTab(Composite parent,AppWindow appWindow,Connection3 connection,
                 TabItem2 tabItem,String databaseName,String collectionName) {
        super(parent,appWindow,connection,tabItem,databaseName,collectionName);

        AppWindow.getInstance().getResultsView().register(this);
        addDisposeListener(event -> AppWindow.getInstance().getResultsView().unregister(CollectionTab.this));

        registerTab();
        completeInitialization();

        if (AppProperties.getInstance().isAutoOpenVqb()) {
            // The visual builder opens on a later UI event, by which time the tab may be disposed.
            // visualBuilderOpen is forced to false first so the toggle starts from the closed
            // state.
            Display.getCurrent().asyncExec(() -> {
                if (isDisposed()) {
                    return;
                }
                visualBuilderOpen = false;
                toggleVisualBuilder();
            });
        }

        showFeatureTour();
    }

    /**
     * Rebuilds a tab from saved state: widget arguments come from params and names from the state
     * keys. The connection is null here because withConnection supplies it later, so layout and
     * builder state are restored at once while connection-dependent steps wait for the callback.
     */
    CollectionTab(CollectionTabState state,KeyValues params) {
        super((Composite)params.get("parent"),(AppWindow)params.get("appWindow"),null,(TabItem2)params.get("tabItem"),
              (String)state.get("query.database"),(String)state.get("query.collection"));

        registerTab();
        restoreLastQueryState(state);

        restoreQueryBuilderState(state);
        restoreState(state);
        restoreSashWeights(state);
        restoreBuilderState(state);

        withConnection(state,(Consumer<Connection3>) connection -> {
            getParent().redraw();

            // In the UI thread the grid gets the connection first, then query state, read-only
            // mode and sample documents, and after the sample load the last query, page size and
            // builder state are applied again.
            SwtUtils.runInUiThread(() -> {
                dataGrid.updateConnection(connection);

                restoreQueryState(state);

                updateReadOnly();

                loadSampleDocuments();

                restoreLastQueryState(state);
                restorePageSize(state);
                restoreQueryBuilderState(state);

                // Wrapped in a retained state context so setting the AI helper context during
                // restore is treated as part of the restore.
                getContext().retain();
                super.setAiHelperContext(connection,(String)state.get("query.database"),(String)state.get("query.collection"));
                attachContext(getContext());
            });
        });

        // The AI helper panel is reopened only when the saved flag is true, and a missing key
        // counts as false.
        if ((Boolean)state.getOrDefault("aiHelperExpanded",false)) {
            toggleAiHelper();
        }

        restoreAutoSuggestState(state);
    }

    /**
     * The constructor is private, so tabs built here are always activated before they are
     * returned.
     */
    public static CollectionTab create(Composite parent,AppWindow appWindow,Connection3 connection,
                                        TabItem2 tabItem, String databaseName, String collectionName) {
        CollectionTab tab = new CollectionTab(parent,appWindow,connection,tabItem,databaseName,collectionName);
        tab.activate();
        return tab;
    }

    protected void registerTab() {
        TabItem2 tabItem = getTabItem();

        // A tab with no item, or a disposed one, gets no tooltip.
        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }

        TabCloseUtils.setTabTooltip(tabItem, DbObjectType.COLLECTION, Connection3.formatDatabaseName(getConnection(),dbName),
            Connection3.getStyledFieldLabel(getConnection(),dbName,collectionName));
    }

    /**
     * A bare _id value typed as the query (a number, ObjectId, UUID, quoted string or date) is
     * turned into an _id filter; any other text is kept as it is.
     */
    @Override
    protected String transformQueryText(String original) {
        String alias = idFilterBuilder.toIdFilter(original);
        // Falls back to the original text when no _id form fits it.
        return alias != null ? alias : original;
    }

    protected void updateReadOnly() {
        // The lock is off when the checkbox item does not exist; the refresh below runs only when
        // the track-opened-collection setting is on.
        setReadOnlyLockState(readOnlyLockItem != null && readOnlyLockItem.getSelection());

        if (AppProperties.getInstance().isTrackOpenedCollectionOn()) {
            refresh();
        }
    }

    /**
     * Runs the unsaved changes prompt.
     *
     * @return True if closing was cancelled.
     */
    @Override
    public boolean allowsEmptyQuery() {
        // Runs validate with the header 'Save Changes ?', which selects the shorter message
        // without the shortcut hint. validate records a cancel in useSsl, and that value is
        // returned.
        StartupSettings settings = new StartupSettings();
        settings.hostName = "Save Changes ?";
        validate(settings);
        return settings.useSsl;
    }

    @Override
    public void requestPage(int newRangeStart,int newRangeEnd) {
        // Re-applies the current page size before the base class fetches the range.
        setPageSize(getPageSize());

        super.requestPage(newRangeStart,newRangeEnd);
    }

    @Override
    public void saveState(AppState state) {
        // store "Read Only" checkbox value
        state.put2("readOnlyLock",
            readOnlyLockItem != null &&
            readOnlyLockItem.getSelection());

        super.saveState(state);
    }

    // restores the "Read Only" checkbox value
    @Override
    public void restoreState(AppState state) {
        super.restoreState(state);

        // States below version 2 stop after the base restore and leave the checkbox unchanged.
        // From version 2 on, the stored value is read as a Boolean.
        if (state.getVersion() < 2) {
            return;
        }

        if (!SwtUtils.isWidgetDisposedOrNull(readOnlyLockItem)) {
            readOnlyLockItem.setSelection(
                (Boolean)state.get("readOnlyLock"));
        }
    }

    @Override
    public void validate(StartupSettings settings) {
        // autoConnect is set by the DISCARD_ALL choice below. When it is already set, nothing is
        // prompted, saved or reset.
        if (settings.autoConnect) {
            return;
        }

        // The pair gives a JSON input dialog, null when there is none, and the editor count shown
        // in the prompt.
        Pair pr = findCountedWindow();
        JsonInputDialog activeWindow = (JsonInputDialog)pr.getFirst();
        int delta = (Integer)pr.getSecond();
        String dialogTitle;
        String buttonTitle;

        if (activeWindow != null) {
            // update message and button texts depending on the number of editors
            if (delta == 1) {
                dialogTitle = "editor has";
                buttonTitle =
                    "Discard Unsaved Changes";
            } else {
                dialogTitle = "editors have";
                buttonTitle =
                    "Discard All Unsaved Changes";
            }

            // finally show the prompt
            String prompt =
                delta +
                " JSON " +
                dialogTitle +
                " unsaved changes.";

            // Any result other than 0 sets useSsl. That value later blocks the reset of the
            // editor's dirty flag and is what allowsEmptyQuery returns.
            settings.useSsl =
                MessageDialogs.showMessage(
                    activeWindow.getShell(),
                    "JSON",
                    prompt,
                    3,new String[] { buttonTitle,"Cancel Closing" },0) != 0;
        }

        if (hasUnsavedChanges()) {
            int query = 0;
            // Example: a saved query named Orders gives "Query 'Orders'", and a blank name gives
            // "Current query".
            String savedQueryName = ((SavedQuery)getQuery()).getName();
            String prompt =
                StringUtils.isBlank(savedQueryName)
                    ? "Current query"
                    : "Query '%s'".formatted(savedQueryName);
            String noPromptShortcut =
                ShortcutAction2.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
            String header;
            String message;

            // A non-empty hostName becomes the header and picks the message without the shortcut
            // hint. That message has one %s, so String.formatted ignores the extra shortcut
            // argument. Otherwise, verbose with retryCount 3 gives the header 'Close 3 tabs'.
            if (StringUtils.isNotEmpty(settings.hostName)) {
                header = settings.hostName;
                message = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n";
            } else {
                header = settings.verbose ? "Close " + settings.retryCount + " tabs" : "Close tab";
                message = "%s contains unsaved changes.\n\nWould you like to save the changes now?\n\n(Use %s to close a tab without being prompted to save.)";
            }

            UnsavedChangesChoice choice =
                UnsavedChangesChoicePrompt.show(
                    getShell(),
                    header,
                    message.formatted(prompt,noPromptShortcut),settings.verbose);

            // Only SAVE sets query to 1 and so saves. DISCARD_ALL also sets autoConnect, so later
            // validate calls with these settings return at once, and CANCEL sets useSsl to report
            // the cancel.
            switch (choice) {
                case SAVE -> {
                    query = 1;
                }
                case DISCARD -> {
                    query = 0;
                }
                case DISCARD_ALL -> {
                    query = 0;
                    settings.autoConnect = true;
                }
                case CANCEL -> {
                    query = 0;
                    settings.useSsl = true;
                }
            }

            if (0 != query) {
                saveQuery(
                    (SavedQuery)getQuery(),
                    shouldShareQuery((SavedQuery)getQuery()));
            }
        }

        // The JSON editor's dirty flag is reset only when its changes are discarded and the close
        // goes ahead.
        if (activeWindow != null && !settings.useSsl) {
            activeWindow.editor.setDirty(false);
        }
    }

    @Override
    public boolean close(boolean fast) {
        // A fast close skips every prompt and is always allowed; otherwise isValid2 decides.
        if (fast) {
            return true;
        }
        return isValid2();
    }

    @Override
    public void onIndexCreated(
        Connection3 connection,
        DatabaseNode dbDescriptor,
        DatabaseObjectNode index,
        String collection) {

        TabItem2 tabItem = getTabItem();

        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }

        if (connection == null || dbDescriptor == null || index == null) {
            return;
        }

        // Acts only when this tab shows the renamed collection: the connection config id matches,
        // the database name matches, and index.getName(), the old name, equals this tab's
        // collection name. collection holds the new name.
        if (!getConnection()
                .getConfig().getId()
                .equals(connection.getConfig().getId()) || !getDatabaseName()
                .equals(dbDescriptor.getName()) || !getCollectionName()
                .equals(index.getName())) {
            return;
        }

        // set the new collection name in the open tab
        setCollectionName(collection);

        // collection renamed - update tab tooltip
        TabCloseUtils.setTabTooltip(
            tabItem, DbObjectType.COLLECTION, TextUtils2.styledLabel(dbDescriptor.getName(), dbDescriptor.getAlias()),
            TextUtils2.styledLabel(collection, index.getAlias()));

        setNamespace(dbDescriptor.getName(), collection);

        // update the UI
        refreshWithExecutionStats();
    }

    @Override
    public void onCollectionChanged(Connection3 connection,String database,String collection) {
        // Matches on connection id and database name, and a null collection matches any collection
        // there. For example, a change to database sales with no collection refreshes every tab
        // open on sales for that connection.
        if ((connection != null && getConnectionId() != null &&
             getConnectionId().equals(connection.getId())) && (getDatabaseName() != null &&
                                                             getDatabaseName()
                                                                 .equals(database)) && (collection == null ||
                                                                                        getCollectionName() != null &&
                                                                                        getCollectionName()
                                                                                            .equals(collection))) {
            refresh();
            setNamespace(dbName,collectionName);
        }
    }

    // shows the interactive Collection UI tour once
    private void showFeatureTour() {
        // The tour is skipped for toolbar group 'A' of the FeatureTour experiment and when the
        // bookmark flag is already 1. The flag is set before the install, so the tour appears at
        // most once.
        if (AppProperties.getInstance().getToolbarGroup(
            Experiment.FeatureTour).equals("A")) {
            return;
        }

        // already seen?..
        if (1 == AppProperties.getInstance().getBookmarks().getInt("feature_tour_collection_tab")) {
            return;
        }

        // mark as seen
        AppProperties.getInstance().getBookmarks().setInt("feature_tour_collection_tab",1);

        // init the tour bubble and events
        CollectionTour.install(getShell());

        // Step 0 is registered before the welcome tip is shown and steps 1 to 5 after it. Each
        // step pairs a tip action with the control it points at, or null for the welcome and
        // finish tips.
        CollectionTour.getInstance().registerStepAction(
            0,
            () -> CollectionTour.getInstance().showWelcomeTip(),null);

        getShell().addControlListener(new ContentPieceResizeListener(CollectionTab.this));

        // show the first tip
        CollectionTour.getInstance().showWelcomeTip();

        CollectionTour.getInstance().registerStepAction(
            1,
            () -> CollectionTour.getInstance().showFilterTip(queryBuilderPanel),queryBuilderPanel);

        CollectionTour.getInstance().registerStepAction(
            2,
            () -> CollectionTour.getInstance().showQueryTip(queryBuilderToolBar),queryBuilderToolBar);

        CollectionTour.getInstance().registerStepAction(
            3,
            () -> CollectionTour.getInstance().showRunTip(mainToolBar),mainToolBar);

        CollectionTour.getInstance().registerStepAction(
            4,
            () -> CollectionTour.getInstance().showExploreTip(resultsComposite),resultsComposite);

        CollectionTour.getInstance().registerStepAction(
            5,
            () -> CollectionTour.getInstance().showFinishTip(),null);
    }

    /**
     * Utility method used to save all state for this tab.
     * @return Collection of values to be preserved.
     */
    public CollectionTabState buildState() {
        // Saves each part in turn. The names go under query.database and query.collection, the
        // keys the restoring constructor reads back.
        CollectionTabState state = new CollectionTabState();

        saveQueryState(state);
        saveLastQueryState(state);
        saveQueryBuilderState(state);
        saveAutoSuggestState(state);
        savePageSize(state);
        addConnectionInfo(state);
        saveState(state);
        saveSashWeights(state);

        // collection name
        state.put2("query.database",getDatabaseName());
        state.put2("query.collection",getCollectionName());

        saveAiHelperState(state);
        // The AI helper panel's own state is added only when the panel exists.
        if (aiHelperPanel != null) {
            state.accept(aiHelperPanel);
        }

        return state;
    }

    @Override
    public AppState captureState() {

        // Delegates to buildState, so a generic capture stores the same keys.
        return buildState();
    }
}
