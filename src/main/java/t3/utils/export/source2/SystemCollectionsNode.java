/*
 * Database-level export node grouping the system collections of one database. listNodes fetches
 * collection names over a live connection and keeps those that are not views, are system
 * collections and carry no GridFS suffix, so a system collection with such a suffix is listed by
 * neither this node nor GridFsBucketsNode, which drops system collections. toMap adds a
 * SYSTEM_COLLECTIONS_NODE type, and fromMap rebuilds from the database name and a connection id
 * supplied by the caller.
 */
package t3.utils.export.source2;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection3;
import t3.utils.connman.client.CollectionType;
import t3.utils.connman.connector.CursorContext;

/**
 * Export node for all system collections of a database
 */
public class SystemCollectionsNode extends DatabaseSource {
    public SystemCollectionsNode(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    @Override
    public String getTreeLabel() {
        // Appends to the display name inherited from DatabaseSource rather than building its own
        // connection label as GridFsBucketsNode does.
        return getDisplayName() + " > System Collections";
    }

    @Override
    public StyledString getStyledLabel() {
        // Extends the inherited styled label in place.
        return super.getStyledLabel().append(" > System Collections");
    }

    @Override
    public String getTypeName() {
        return "System Collections";
    }

    @Override
    public String getDescription() {
        return "All System collections from the specified database";
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    protected List listNodes(Connection3 connection) {
        var collections = CursorContext.getInstance().listCollectionNames(connection, getDatabaseName());
        return collections.stream()
                .filter(entry -> {
                    // A name passes only if it is not a view, is a system collection and
                    // stripGridfsSuffix returns null for it.
                    if(entry.type == CollectionType.VIEW) return false;
                    boolean isSystemCollection = Connection3.isSystemCollection(getDatabaseName(), entry.name);
                    if(!isSystemCollection) return false;
                    return Connection3.stripGridfsSuffix(entry.name) == null;
                })
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("type", ExportNodeType.SYSTEM_COLLECTIONS_NODE.name());
        return map;
    }

    /**
     * Only databaseName is read from the map; the connection id is passed in.
     */
    public static SystemCollectionsNode fromMap(UUID connectionId, Map map) {
        var databaseName = (String) map.get("databaseName");
        return new SystemCollectionsNode(connectionId, databaseName);
    }

    @Override
    public String getTooltip() {
        return "System Collections";
    }

    @Override
    public ExportNodeType getSourceType() {
        return ExportNodeType.SYSTEM_COLLECTIONS_NODE;
    }
}
