/*
 * Modal dialog that lists stored SQL connections in a tree and opens the chosen one.
 * connect(SqlConnection) checks, in order: whether connecting is allowed, special resources,
 * edition features for Oracle and Sybase, and whether the JDBC driver is present. If all of these
 * pass, it works on a copy of the connection that collects any missing credentials before handing
 * it to the base class. Column widths are kept in AppProperties as the SQL column widths, and
 * "sql" is given to the base as the storage key.
 */
package t3.veltavio.connection;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.model.ResourceType;
import app.veltavio.SqlFormat;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionManagerDialogBase;
import app.utils.connman.ConnectionTreePanel;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.AuthPromptType;
import app.utils.settings.AppProperties;

public class ConnectionManagerDialog
    extends ConnectionManagerDialogBase
{
    private final SqlConnectionManager manager;


    public ConnectionManagerDialog(Shell parent, SqlConnectionManager manager)
    {
        super(parent);
        this.manager = manager;

        // With blocking open, open() returns only after the dialog closes; the application-modal
        // style stops other windows of the application from taking input meanwhile.
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
        setTitle("SQL Connection Manager");
        setSettings("SQLConnectionManagerWindow_", true);
        setHandlers(manager.getSearchProviders());
    }


    /**
     * Create the tree panel for displaying connection info.
     */
    @Override
    protected ConnectionTreePanel createConnectionTree(Composite parent)
    {
        // The panel is created as a non-add panel for SQL_CONNECTION resources and keeps this
        // dialog as its owner.
        return new SqlConnectionTreePanel(this, parent, false, ResourceType.SQL_CONNECTION);
    }


    @Override
    protected void populateMenu(Menu menu)
    {
        super.populateMenu(menu);
        // Base menu items and context-menu items both go into the same menu.
        super.populateContextMenu(menu);
    }


    protected void connect(SqlConnection info)
    {
        // The first check that applies ends the call, so the order of these checks decides which
        // outcome the user sees.
        if ( !isConnectAllowed())
            return;

        if (handleSpecial(info.getResource()))
            return;

        // The edition checks throw instead of returning, so the caller gets an
        // IllegalStateException that names the edition instead of a silent no-op.
        if (info.api.isOracle() && !AppInfo.hasFeature(AppFeature.ORACLE_DB))
            throw new IllegalStateException("Connecting to Oracle Database is not available in this edition ("+AppInfo.getLicense().getEdition().getFullAppDisplayString()+")");

        if (info.api == SqlFormat.SYBASE && !AppInfo.hasFeature(AppFeature.SYBASE_DB))
            throw new IllegalStateException("Connecting to Sybase Database is not available in this edition ("+AppInfo.getLicense().getEdition().getFullAppDisplayString()+")");

        SqlFormat format = info.api;
        // When no driver is available, the user is prompted for one and no connection is attempted
        // in this call.
        if (!format.checkDriverAvailable()) {
            JdbcDriverPrompt.promptForDriver(AppWindow.getInstance(), format);
        }
        else {
            // A null copy means one of the authentication prompts stopped the connect.
            SqlConnection copy = prepareConnection(info);
            if (copy == null)
                return;

            super.connect(copy);
        }
    }


    @Override
    protected String getStorageKey()
    {
        return "sql";
    }


    protected SqlConnectionManager getManager2()
    {
        return manager;
    }


    @Override
    protected void saveState(Map<String, Integer> columnWidths, AppProperties props)
    {
        props.setSqlColumnWidths(columnWidths);
    }


    @Override
    protected Map<String, Integer> loadState(AppProperties props)
    {
        return props.getSqlColumnWidths();
    }


    /**
     * Works on a copy so that credentials entered in a prompt are not written into the stored
     * connection info. Returns null when either prompt call returns true; otherwise returns the
     * filled-in copy.
     */
    private SqlConnection prepareConnection(SqlConnection info)
    {
        SqlConnection copy = new SqlConnection(info);

        if (SqlConnection.promptForAuthentication(copy, getShell()))
            return null;

        // The password check reads the original info, and the dialog is also given the original.
        // Its callbacks write the entered password and username only into the copy.
        if ( !info.getPassword().hasPassword()) {
            // Prompt for credentials.
            String serverInfo = info.getServerAddresses().isEmpty()
                                           ? ""
                                           : (String)info.getServerAddresses().get(0);

            if (SqlConnection.openCredentialDialog(
                        getShell(),
                        "Authentication: Database",
                        String.format("Please provide the authentication details to connect to your SQL database.%nThey will be used to connect to:%n%nServer: %s%n%n", serverInfo),
                        info,
                        (Consumer<char[]>)p -> copy.setPasswordFromChars(p, false),
                        (Consumer<String>)copy::setUsername,
                        AuthPromptType.USER_AND_PASSWORD))
            {
                return null;
            }
        }

        return copy;
    }


    @Override
    protected ConnectionManager getManager()
    {
        return getManager2();
    }


    /**
     * Base-class entry point; the cast throws ClassCastException for any Connection2 that is not a
     * SqlConnection.
     */
    @Override
    protected void connect(Connection2 sci)
    {
        connect((SqlConnection)sci);
    }

}
