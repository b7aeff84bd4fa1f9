/*
 * Identifies a collection by connection id, database name and collection name, and resolves the
 * live connection by id on each getConnection call instead of storing it. Labels join the
 * connection display name, database and collection with " > ", substituting "Connection no longer
 * exists" when the lookup finds nothing. toMap and fromMap round-trip the three values as strings.
 */
package t3.utils.export.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.connman.DefaultConnectionInfoLookup;

public class ExportTarget {
    protected UUID connectionId;
    protected String databaseName;
    protected String collectionName;

    public ExportTarget(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getConnectionName() {
        return getConnection() == null ? "Connection no longer exists" : getConnection().getDisplayName();
    }

    public StyledString toStyledString() {
        // Database and collection parts are styled by Connection2 against the current connection,
        // which may be null when the lookup fails.
        return new StyledString(getConnectionName())
                .append(" > ")
                .append(Connection2.styledValue(getConnection(), databaseName))
                .append(" > ")
                .append(Connection2.styledLookup(getConnection(), databaseName, collectionName));
    }

    public String getLabel() {
        return (getConnection() == null ? "Connection no longer exists" : getConnection().getDisplayName()) + " " +
                "> " + databaseName + " > " + collectionName;
    }

    public String getDisplayName() {
        return getLabel();
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Connection4 getConnection() {
        return DefaultConnectionInfoLookup.getLookup().findConnection2(connectionId);
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("connectionId", connectionId.toString());
        map.put("databaseName", databaseName);
        // The collection name is stored under the key "selectionName"; fromMap and
        // ExportTargetDatabase.fromMap13 read it back from there.
        map.put("selectionName", collectionName);
        return map;
    }

    public static ExportTarget fromMap(Map map) {
        // A missing or malformed "connectionId" string makes UUID.fromString throw, so the map
        // must carry a valid id.
        UUID connectionId = UUID.fromString((String) map.get("connectionId"));
        String databaseName = (String) map.get("databaseName");
        String collectionName = (String) map.get("selectionName");
        return new ExportTarget(connectionId, databaseName, collectionName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison keeps subclasses holding the same three values, such as a
        // database target and a collection target, unequal.
        if (o == null || getClass() != o.getClass()) return false;
        ExportTarget target = (ExportTarget) o;
        return Objects.equals(connectionId, target.connectionId) && Objects.equals(databaseName, target.databaseName) && Objects.equals(collectionName, target.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, databaseName, collectionName);
    }
}
