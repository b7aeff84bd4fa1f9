package app.eldanex.gui.stats;

import com.mongodb.MongoException;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Server build information tab.
 * <p>
 * This GUI component displays the build information
 * of the MongoDB server.
 *
 * @see StatsTab
 */
public final class ServerBuildInfoTab extends StatsTab {

    private static final String UNAUTHORIZED_MESSAGE = "Unauthorized";
    
	private static final String TAB_TYPE = "ServerBuildInfoTab";

    /**
     * Create a {@code ServerBuildInfoTab} instance using the specified
     * parameters.
     *
     * @param parent     the parent composite
     * @param appWindow  the app window
     * @param connection the current connection
     * @return A new {@code ServerBuildInfoTab} instance.
     */
    public static ServerBuildInfoTab create(Composite parent, AppWindow appWindow, Connection3 connection) {
        ServerBuildInfoTab stats = new ServerBuildInfoTab(parent, appWindow, connection);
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
    public ServerBuildInfoTab(Composite parent, AppWindow appWindow, Connection3 connection) {
        super(parent, appWindow, connection);
        titleLabel.setText("Server Build Info");
    }

    /**
     * Config constructor.
     *
     * @param config tab configuration
     * @param props  properties object
     */
    public ServerBuildInfoTab(ServerBuildInfoTabConfig config, KeyValues props) {
        // Built with no connection; the restored connection is applied later on the UI thread.
        this(
                (Composite) props.get("parent"),
                (AppWindow) props.get("appWindow"),
                null);
        restoreConnection(config, (conn) -> {
            asyncExecOnUiThread(() -> {
                setConnection(conn);
                refresh();
            });
        });
    }

    /**
     * Save the tab state to the dashboard.
     */
    public void saveToDashboard() {
        if (!isInitialized()) {
            return;
        }

        AppWindow appWindow = AppWindow.getInstance();
        appWindow.addServerInfo(getConnection());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        if (this.busy) {
            MessageDialogs.showWarning(
                    getShell(),
                    "Busy",
                    "Previous operation still running!");
            return;
        }

        Display display = getDisplay();
        this.getConnection().getFetcher().fetchBuildInfo(this.getConnection(), (Consumer<CursorResult>) (result) -> {
            if (display.isDisposed()) return;
            display.asyncExec(() -> {
                finishOperation();

                showResult(result, false);
                
                TelemetryLogger.INSTANCE.logServerBuildInfoSuccessful();
            });
        }, (Consumer<Throwable>) (t) -> {
            if (display.isDisposed()) return;
            display.asyncExec(() -> {
            	
            	// Telemetry records only unauthorized MongoException failures; every error still
            	// gets the message shown below.
            	if(null != t && t.getMessage() != null && t.getMessage().contains(UNAUTHORIZED_MESSAGE) && t instanceof MongoException) {
            		MongoException ex = (MongoException) t;
            		TelemetryLogger.INSTANCE.logFailedReadingServerBuildInfo(ex);
            	}
            	reportError("Server Build Info", t);
                // Ends the operation even after an error, so busy is cleared and a later refresh
                // can run.
                finishOperation();
            });
        });

        // Started after the read is issued; the callbacks use asyncExec, so endOperation runs
        // after this on the UI thread.
        showStatus("Reading server build info", true, false);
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
        // Build info is small and read as a whole, so the tree is fully expanded.
        expandAllTree();
    }

    /**
     * @return the server build info tab configuration.
     */
    public final ServerBuildInfoTabConfig createConfig() {
        ServerBuildInfoTabConfig config = new ServerBuildInfoTabConfig();
        addConnectionInfo(config);
        // No connection details of its own are stored; restore relies on the base state written
        // above.
        saveChildren(config);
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
