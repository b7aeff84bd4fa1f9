/*
 * Base for migration sources. It keeps the connection ID, database name and source kind, looks up
 * and caches the connection on demand, and writes these to a plain map and reads them back.
 * fromMap picks the concrete subclass from the stored "type" and hands the connection ID and
 * database to that subclass's own restore method.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.export.NamedExportItem;
import t3.utils.cursor.ScanResult;

public abstract class MigrationSource
implements NamedExportItem {
    private SourceType kind;
    protected UUID connectionId;
    protected String databaseName;
    private Connection4 connection;

    public MigrationSource(UUID connectionId, String database, SourceType sourceType) {
        this.connectionId = connectionId;
        this.kind = sourceType;
        this.databaseName = database;
    }

    public abstract ScanResult fetchAll(Connection3 connection, boolean includeSystemData);

    public abstract ScanResult fetchLimited(Connection3 connection, ScanMode mode, int count);

    public UUID getConnectionId() {
        return this.connectionId;
    }

    public abstract String getDisplayName();

    public abstract StyledString getStyledName();

    /**
     * Caches only a connection that was found; while the manager returns null, each call looks it
     * up again.
     */
    public Connection4 getConnection() {
        if (this.connection == null) {
            this.connection = (Connection4)ConnectionManager2.getInstance().findConnection(this.connectionId);
        }
        return this.connection;
    }

    /**
     * Subclasses call this and add their own keys; "type" is the key fromMap dispatches on.
     */
    public Map toMap() {
        HashMap map = new HashMap();
        map.put("type", this.kind.toString());
        map.put("database", this.databaseName);
        map.put("connectionID", this.connectionId);
        return map;
    }

    /**
     * The map must hold a "type" string, because a missing one throws NullPointerException; any
     * type other than SINGLE_COLLECTION is restored as a MergedSource.
     */
    public static MigrationSource fromMap(Map m) {
        String type = (String)m.get("type");
        UUID connectionId = (UUID)m.get("connectionID");
        String database = (String)m.get("database");
        if (type.equals(SourceType.SINGLE_COLLECTION.toString())) {
            return CollectionSource.fromMap(m, connectionId, database);
        }
        return MergedSource.restore(m, connectionId, database);
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    /**
     * The collection the source reads from (for a merged source, the collection the lookups start
     * from).
     */
    public abstract String getCollectionName();

    public abstract String getSummary();

    @Override
    public String getTitle() {
        return this.getDisplayName();
    }

    /**
     * False when there is no connection; otherwise true only when the READ_ONLY_LOCK feature is
     * present and the connection is marked read-only.
     */
    @Override
    public boolean isEditable() {
        Connection4 connection = this.getConnection();
        return connection == null ? false : AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.isReadOnly();
    }
}
