/*
 * Base for export sources bound to a connection id, database name and collection name, supplying
 * their shared persistence, labels and connection lookup. Subclasses extend toMap with a type
 * entry, and the static create dispatches on an ExportNodeType to the matching subclass fromMap,
 * so those entries and the switch must stay in step. The connection is looked up by id on each
 * call rather than held, so labels and descriptions follow the current connection state. The stale
 * flag is set only by subclasses when they rebuild themselves from a saved map.
 */
package t3.utils.export.source2;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection4;
import app.utils.connman.DefaultConnectionInfoLookup;

/**
 * Base export source holding the connection id, database name and collection name
 */
public abstract class AbstractExportSource implements ExportSource, QueryExportSource {
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    protected final String separator = " > ";

    public AbstractExportSource(UUID connectionId, String databaseName, String collectionName) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * Stays false here; CursorSource and SelectedDocumentsSource set it to true when rebuilt from
     * a saved map, since their documents are not part of that map.
     */
    protected boolean stale = false; // set when restored from a saved map

    @Override
    public boolean isStale() {
        return stale;
    }

    @Override
    public Map toMap() {
        // Null identifiers are left out rather than stored as null, so a fromMap reader gets null
        // back from the missing key; queryString is always written, as an empty string when
        // buildScript returns null.
        Map map = new HashMap<>();
        if (connectionId != null) {
            map.put("connectionId", connectionId.toString());
        }
        if (databaseName != null) {
            map.put("databaseName", databaseName);
        }
        if (collectionName != null) {
            map.put("collectionName", collectionName);
        }
        map.put("queryString", Strings.nullToEmpty(buildScript()));
        return map;
    }

    /**
     * Three outcomes: empty when no connection id is set, Not Connected when the id no longer
     * resolves to a connection, otherwise the connection's display name.
     */
    private String getConnectionLabel(){
        if (connectionId != null) {
            return getConnection()==null?"Not Connected":getConnection().getDisplayName();
        }
        return "";
    }

    @Override
    public String getTreeLabel() {
        // Returns empty only when both names are null, and subclasses test for that empty result
        // to decide whether to put a separator before their own label.
        if (databaseName == null && collectionName == null) return "";
        return getConnectionLabel() + " > " + databaseName + " > " + collectionName;
    }

    @Override
    public StyledString getStyledLabel() {
        StyledString styled = new StyledString(getConnectionLabel());

        StyledString dbLabel = getPrimaryStyledLabel();
        StyledString collLabel = getSecondaryStyledLabel();

        // If either styled part is missing, the whole label is replaced by an empty one, including
        // the connection part already built; subclasses treat that empty result as having no
        // prefix.
        if (dbLabel == null || collLabel == null) {
            return new StyledString("");
        }
        styled.append(" > ").append(dbLabel);
        styled.append(" > ");
        styled.append(collLabel);
        return styled;
    }

    protected Connection4 getConnection() {
        // Resolved through the global lookup on every call, so callers must handle a null result,
        // as the label and subtitle methods here do.
        return DefaultConnectionInfoLookup.getLookup().findConnection2(connectionId);
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public static ExportSource create(ExportNodeType type, Map map) {
        // Only CURSOR, DOCUMENTS and ARRAY are rebuilt here; any other type falls through to the
        // exception.
        switch (type) {
            case CURSOR: return CursorSource.fromMap(map);
            case DOCUMENTS: return SelectedDocumentsSource.fromMap(map);
            case ARRAY: return ArrayNode.fromMap(map);
        }
        throw new IllegalStateException("Not supported Export source type: " + type.name());
    }

    @Override
    public boolean isServerBacked(){return false;}

    @Override
    public boolean isSchemaOnly(){return false;}

    @Override
    public boolean isQuerySource(){return false;}

    // one document set, like a single collection
    @Override
    public boolean isFolderExport(){return true;}

    @Override
    public String getSubtitle() {
        Connection4 conn = getConnection();
        if (conn == null) return null;
        return conn.getDisplayName();
    }

    @Override
    public String getPrimaryName() {
        return databaseName;
    }

    @Override
    public String getSecondaryName() {
        return collectionName;
    }

    @Override
    public String getPrimaryDescription() {
        return formatPrimaryElement(getConnection());
    }

    @Override
    public String getSecondaryDescription() {
        return formatSecondaryElement(getConnection());
    }

    /**
     * Defaults to the tooltip; CursorSource overrides it to leave out the stale marker its tooltip
     * can carry.
     */
    protected String getTypeLabel() {
        return getTooltip();
    }
}
