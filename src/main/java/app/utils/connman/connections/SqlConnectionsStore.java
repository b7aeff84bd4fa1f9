/*
 * Stores SQL connection entries in versioned list files through ConnectionStoreBase. Unlike the
 * MongoDB store, it never loads entries in its constructors and searches only prefixed versions 41
 * down to 19. Before persisting, it passes each entry to the registry's encryptFields.
 */
package app.utils.connman.connections;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.veltavio.connection.SqlConnection;
import app.utils.AppPaths;
import t3.utils.ai.passwords.ConnectionRegistry;

public class SqlConnectionsStore extends ConnectionStoreBase<SqlConnection> {

    public SqlConnectionsStore() {
        this(null);
    }

    public SqlConnectionsStore(Shell shell) {
        // The default prefix matches the file names built in getDefaultSourceFiles.
        super(shell, "SQLconnections.v", ".list");
    }

    public SqlConnectionsStore(Shell shell, String fileNamePrefix) {
        super(shell, fileNamePrefix, ".list");
    }

    @Override
    protected String getFormatChangedMessage () {
        return "The format of the SQL connection settings shared with other tools "
                + "from your Acme suite has changed. You may still use this application "
                + "in the current version but you won't be able to see any changes made "
                + "with tools you already upgraded.";
    }

    @Override
    protected List getDefaultSourceFiles () {
        List paths = new ArrayList();
        // Paths are ordered newest version first, for example version 41 before version 40.
        for (int i = 41; i >= 19; i--) {
            paths.add(AppPaths.getHomeRoamingFile(
                    "SQLconnections.v" + i + ".list"));
        }
        return paths;
    }

    @Override
    protected void persistEntries (List entries) {
        // Any entry that is not a SqlConnection makes the cast fail during iteration.
        for (SqlConnection item: ((List<SqlConnection>)entries)) {
            ConnectionRegistry.getInstance().encryptFields(item);
        }
    }
}
