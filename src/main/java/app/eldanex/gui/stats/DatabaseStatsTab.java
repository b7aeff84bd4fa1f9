package app.eldanex.gui.stats;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.aggregate.FindQuery;

/**
 * Database statistics tab.
 * <p>
 * This GUI component displays statistics about the selected database.
 *
 * @see StatsTab
 */
public final class DatabaseStatsTab extends StatsTab {

    private static final String TAB_TYPE = "DatabaseStatsTab";

    /**
     * Create a {@code DatabaseStatsTab} instance using the specified
     * parameters.
     *
     * @param parent     the parent composite
     * @param appWindow  the app window
     * @param connection the current connection
     * @return A new {@code DatabaseStatsTab} instance.
     */
    public static DatabaseStatsTab create(Composite parent, AppWindow appWindow, Connection3 connection) {
        DatabaseStatsTab stats = new DatabaseStatsTab(parent, appWindow, connection);
        stats.activate();
        return stats;
    }

    /**
     * Constructor.
     *
     * @param parent     parent composite
     * @param appWindow  application window
     * @param connection connection
     * @see StatsTab
     */
    private DatabaseStatsTab(Composite parent, AppWindow appWindow, Connection3 connection) {
        super(parent, appWindow, connection);
        titleLabel.setText("Database Statistics");
    }

    /**
     * Config constructor.
     *
     * @param config tab configuration
     * @param props  properties object
     */
    DatabaseStatsTab(DatabaseStatsTabConfig config, KeyValues props) {
        // Built with no connection; the connection is restored asynchronously below and refresh
        // runs only once it is available.
        this(
                (Composite) props.get("parent"),
                (AppWindow) props.get("appWindow"),
                null);

        // Set before restoring the connection so the refresh in the callback reads the saved
        // database.
        this.dbName = (String) config.get("database");
        restoreConnection(config, (conn) -> {
            setConnection(conn);
            refresh();
        });
    }

    /**
     * Save the tab state to the dashboard.
     */
    public void saveToDashboard() {
        // An uninitialized tab has no connection to register, so nothing is added to the
        // dashboard.
        if (!isInitialized()) {
            return;
        }

        AppWindow appWindow = AppWindow.getInstance();
        appWindow.addDatabaseStats(getConnection(), this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Only one read may run at a time; a second refresh is refused rather than queued.
        if (this.busy) {
            MessageDialogs.showWarning(
                    getShell(),
                    "Busy",
                    "Previous operation still running!");
            return;
        }

        Display display = getDisplay();
        this.getConnection().getFetcher().fetchDbStats(this.getConnection(), dbName, (Consumer<DocumentField2>) (doc) -> {
            // Reader callbacks may arrive on another thread; a disposed display means the window
            // is gone, so the result is dropped.
            if (display.isDisposed()) return;
            display.asyncExec(() -> {
                finishOperation();

                FindQuery query = FindQuery.createWithConnection(
                        getConnection(),
                        this.dbName,
                        this.collectionName);
                CursorResult result = new CursorResult(query);
                result.addDocument(doc);
                // The single stats document is shown under a fixed display name, as item (1).
                doc.setName("(1) {database stats}");

                showResult(result, false);
            });
        }, (Consumer<Throwable>) (t) -> {
            if (display.isDisposed()) return;
            display.asyncExec(() -> reportError("Database Statistics", t));
        });

        // Started after the read is issued; the callbacks run later on the UI thread through
        // asyncExec, so endOperation comes after this.
        showStatus("Reading statistics", true, false);
        this.dirty = false;
    }

    /**
     * @param result The result to display in the view.
     */
    @Override
    public void showResult(CursorResult result, boolean pagination) {
        if (isDisposed()) {
            return;
        }

        super.showResult(result, pagination);
        // Stats documents are small and read as a whole, so the tree is fully expanded.
        expandAllTree();
    }

    /**
     * @return the database statistics tab configuration.
     */
    public final DatabaseStatsTabConfig createConfig() {
        DatabaseStatsTabConfig config = new DatabaseStatsTabConfig();
        addConnectionInfo(config);
        saveChildren(config);

        // A null database is left out of the config instead of stored as a null value.
        if (this.dbName != null) {
            config.put2("database", this.dbName);
        }
        return config;
    }

    /**
     * @return The tab configuration that can be used to restore the
     * tab back to the current state.
     */
    @Override
    public AppState captureState() {
        return createConfig();
    }
}
