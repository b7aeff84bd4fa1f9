/*
 * Database-level export node grouping the GridFS bucket collections of one database. listNodes
 * queries the collection names over a live connection and keeps those that are not views, not
 * system collections and whose names carry a GridFS suffix. Persistence adds a GRID_FS_NODE type
 * to the inherited map, and fromMap rebuilds the node from the database name plus a connection id
 * supplied by the caller.
 */
package t3.utils.export.source2;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import t3.utils.connman.client.CollectionType;
import t3.utils.connman.connector.CursorContext;

/**
 * Export node for all GridFS buckets of a database
 */
public class GridFsBucketsNode extends DatabaseSource {
    public GridFsBucketsNode(UUID connectionId, String databaseName) {
        super(connectionId, databaseName);
    }

    /**
     * Uses the connection's toString, falling back to Not Connected when the id no longer resolves
     * to a connection.
     */
    private String getConnectionLabel(){
        String dbName = "Not Connected";
        Connection4 conn = getConnection();
        if(conn!=null){
            dbName = conn.toString();
        }
        return dbName;
    }

    @Override
    public String getDisplayName() {
        // Serves as the prefix of getTreeLabel, e.g. a connection shown as local with database
        // shop gives local > shop.
        return getConnectionLabel() + " > " + getDatabaseName();
    }

    @Override
    public String getTreeLabel() {
        return getDisplayName() + " > GridFS Buckets";
    }

    @Override
    public StyledString getStyledLabel() {
        // Mirrors getTreeLabel but uses the styled database label in place of the plain name.
        var styled = new StyledString(getConnectionLabel())
                .append(" > ")
                .append(getPrimaryStyledLabel())
                .append(" > GridFS Buckets");
        return styled;
    }

    @Override
    public String getTypeName() {
        return "GridFS Buckets";
    }

    @Override
    public String getDescription() {
        return "All GridFS buckets from the specified database";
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
                    // Filters run in order: views are dropped first, then system collections, then
                    // any name for which stripGridfsSuffix returns null, i.e. names without a
                    // GridFS suffix.
                    if(entry.type == CollectionType.VIEW) return false;
                    boolean isSystemCollection = Connection3.isSystemCollection(getDatabaseName(), entry.name);
                    if(isSystemCollection) return false;
                    return Connection3.stripGridfsSuffix(entry.name) != null;
                })
                .collect(Collectors.toList());
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("type", ExportNodeType.GRID_FS_NODE.name());
        return map;
    }

    /**
     * The connection id comes from the caller, not the map; only databaseName is read here.
     */
    public static GridFsBucketsNode fromMap(UUID connectionId, Map map) {
        var databaseName = (String) map.get("databaseName");
        return new GridFsBucketsNode(connectionId, databaseName);
    }

    @Override
    public String getTooltip() {
        return "GridFS Buckets";
    }

    @Override
    public ExportNodeType getSourceType() {
        return ExportNodeType.GRID_FS_NODE;
    }
}
