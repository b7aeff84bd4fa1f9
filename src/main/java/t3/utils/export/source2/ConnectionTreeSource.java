/*
 * Base for export sources bound to one connection id. The live connection is looked up on demand
 * through DefaultConnectionInfoLookup, so a source can outlive its connection and report
 * "unspecified" or not editable. toMap stores only the id as text, and fromMap reads it back and
 * passes the map to the subclass factory chosen by the node type. Equality and hashing use only
 * the id and the exact class. registerConverters must run on an XStream before it reads stored
 * sources, so that the short field and type aliases resolve to these classes.
 */
package t3.utils.export.source2;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection4;
import app.utils.connman.DefaultConnectionInfoLookup;

public abstract class ConnectionTreeSource implements ExportSource
{
    // field name is looked up by registerConverters
    private UUID ju;

    public ConnectionTreeSource(UUID connectionId)
    {
        this.ju = connectionId;
    }

    @Override
    public UUID getConnectionId()
    {
        return (ju);
    }

    public Connection4 getConnection()
    {
        return (DefaultConnectionInfoLookup.getLookup().findConnection2(ju));
    }

    public String getConnectionName()
    {
        Connection4 connection = getConnection();

        // The same "unspecified" fallback is used when FindQuerySource builds its paths.
        return (connection == null ? "unspecified" : connection.getName());
    }

    @Override
    public Map toMap()
    {
        Map result = new HashMap();
        result.put("connectionId", ju.toString());
        return (result);
    }

    public static ConnectionTreeSource fromMap(ExportNodeType type, Map map)
    {
        // UUID.fromString rejects a missing or malformed "connectionId", so a damaged map fails
        // here before any factory runs.
        UUID connector = UUID.fromString((String)map.get("connectionId"));
        // Each case hands the same map to the subclass factory, which reads its own keys. Any node
        // type without a case throws IllegalStateException.
        switch (type)
        {
            case COLLECTION:
                return WholeCollectionSource.fromMap(connector, map);
            case FIND_QUERY:
                return FindQuerySource.createFindQuery(connector, map);
            case AGGREGATION_QUERY:
                return AggregationQuerySource.fromMap(connector, map);
            case SERVER:
                return ServerSource.createServerSource(connector, map);
            case DATABASE:
                return DatabaseSource.fromMap(connector, map);
            case  VIEWS_NODE:
                return ViewsSource.fromMap(connector, map);
            case GRID_FS_NODE:
                // This name resolves to the export source class in this package, not the explorer
                // tree node of the same simple name.
                return GridFsBucketsNode.fromMap(connector, map);
            case COLLECTIONS_NODE:
                return CollectionsSource.createCollections(connector, map);
            case SYSTEM_COLLECTIONS_NODE:
                return SystemCollectionsNode.fromMap(connector, map);
            case GRID_FS_BUCKET:
                return GridFsBucketSource.fromMap(connector, map);
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public String getDatabaseName()
    {
        // Server-level sources have no database or collection, so both getters return null unless
        // a subclass overrides them.
        return (null);
    }

    @Override
    public String getCollectionName()
    {
        return (null);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass means a subclass never equals a sibling or base instance, even when
        // the connection id is the same.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ConnectionTreeSource that = (ConnectionTreeSource)o;
        return (Objects.equals(ju, that.ju));
    }

    @Override
    public int hashCode()
    {
        return (Objects.hash(ju));
    }

    @Override
    public String toString()
    {
        return ("SerializableExportSource{" +
                "connectionId=" + ju +
                '}');
    }

    @Override
    public boolean isQuerySource()
    {
        return (false);
    }

    @Override
    public boolean isSchemaOnly()
    {
        return (false);
    }

    @Override
    public boolean isEditable()
    {
        Connection4 connection = getConnection();

        // The result is true only when the connection is found, the READ_ONLY_LOCK feature is
        // present and the connection is read-only. A missing connection gives false.
        return (connection == null ? false : AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.isReadOnly());
    }

    public static void registerConverters(XStream xStream)
    {
        try
        {
            // map serialized field and type names to the current classes
            xStream.aliasField("we", ConnectionTreeSource.class, ConnectionTreeSource.class.getDeclaredField("ju").getName());

            // "we" and "wh" both alias the same field, so stored data written under either name
            // restores into the connection id. getDeclaredField fails with NoSuchFieldException if
            // that field is renamed.
            xStream.aliasField("wh", ConnectionTreeSource.class, ConnectionTreeSource.class.getDeclaredField("ju").getName());
            xStream.aliasField("dR", DatabaseSource.class, DatabaseSource.class.getDeclaredField("databaseName").getName());
            xStream.aliasType("t3.utils.export.c.n", ConnectionTreeSource.class);
            xStream.aliasType("t3.utils.export.c.h", DatabaseSource.class);
            xStream.aliasType("t3.utils.export.c.v", ServerSource.class);
        } catch (NoSuchFieldException e)
        {
            // All aliases share one try block, so the first missing field skips every alias
            // registered after it.
            Logger.error(e, "Field not found");
        }
    }
}
