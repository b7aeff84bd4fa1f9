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
 * Server status tab.
 * <p>
 * This GUI component displays the status information
 * of the MongoDB server.
 *
 * @see StatsTab
 */
public final class ServerStatusTab extends StatsTab {

    private static final String TAB_TYPE = "ServerStatusTab";

    /**
     * Create a {@code ServerStatusTab} instance using the specified
     * parameters.
     *
     * @param parent     the parent composite
     * @param appWindow  the app window
     * @param connection the current connection
     * @return A new {@code ServerStatusTab} instance.
     */
    public static ServerStatusTab create(Composite parent, AppWindow appWindow, Connection3 connection) {
        ServerStatusTab stats = new ServerStatusTab(parent, appWindow, connection);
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
    public ServerStatusTab(Composite parent, AppWindow appWindow, Connection3 connection) {
        super(parent, appWindow, connection);
        titleLabel.setText("Server Status");
    }

    /**
     * Config constructor.
     *
     * @param config tab configuration
     * @param props  properties object
     */
    public ServerStatusTab(ServerStatusTabConfig config, KeyValues props) {
        this(
                (Composite) props.get("parent"),
                (AppWindow) props.get("appWindow"),
                null);
        // Built with no connection; the restored connection is applied later on the UI thread,
        // followed by refresh.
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
        this.getConnection().getFetcher().fetchServerStatus(this.getConnection(), (Consumer<CursorResult>) (result) -> {
            if (display.isDisposed()) return;
            display.asyncExec(() -> {
                finishOperation();
                showResult(result, false);

                TelemetryLogger.INSTANCE.logServerStatusSuccessful();
            });
        }, (Consumer<Throwable>) (t) -> {
            if (display.isDisposed()) return;
            display.asyncExec(() -> {
            	
            	// Telemetry records only unauthorized MongoException failures; every error still
            	// gets the message shown below.
            	if(null != t && t.getMessage() != null && t.getMessage().contains("Unauthorized") && t instanceof MongoException) {
            		MongoException ex = (MongoException) t;
            		TelemetryLogger.INSTANCE.logFailedReadingServerStatus(ex);
            	}
            	reportError("Server Status", t);
                // Ends the operation even after an error, so busy is cleared and a later refresh
                // can run.
                finishOperation();
            });
        });

        // Started after the read is issued; the callbacks use asyncExec, so endOperation runs
        // after this on the UI thread.
        showStatus("Reading server status", true, false);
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
        expandAllTree();
    }

    /**
     * @return the server status tab configuration.
     */
    public final ServerStatusTabConfig createConfig() {
        ServerStatusTabConfig config = new ServerStatusTabConfig();
        addConnectionInfo(config);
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
