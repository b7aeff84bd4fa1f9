/*
 * Exports every collection of every database on one connection. Each collection becomes an
 * ExportJob for a FindQuery created from only its database and collection names. enumerateSources
 * names each job by a database/collection path with reserved characters replaced, then releases
 * the request's provider. getDatabaseSources builds the same jobs, without names, over a
 * connection taken from the application's connection manager. Labels show the server name, or "Not
 * Connected" when the lookup finds no connection.
 */
package t3.utils.export.source2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import t3.utils.connman.client.CollectionInfo;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.cache.ConnectionProvider;
import t3.utils.cursor.ExportJob;
import t3.utils.mapping.aggregate.FindQuery;

public class ServerSource extends ConnectionTreeSource
{
    public ServerSource(UUID connectionId)
    {
        super(connectionId);
    }

    @Override
    public String getDisplayName()
    {
        return (getConnection() == null ? "Not Connected" : getConnection().getServerName());
    }

    @Override
    public String getTreeLabel()
    {
        return (getDisplayName());
    }

    @Override
    public StyledString getStyledLabel()
    {
        return (new StyledString(getDisplayName()));
    }

    @Override
    public String getTypeName()
    {
        return ("Server");
    }

    @Override
    public String getDescription()
    {
        return ("All databases from the specified server");
    }

    @Override
    public Path resolveFilePath(String replacement)
    {
        // A one-element path: the connection name, or "unspecified", is first sanitized and then
        // has reserved characters replaced.
        Path path = Paths.get(
                NameValidator.replaceReservedChars(sanitizeFileName(getConnectionName(), replacement), replacement)
        );

        return (path);
    }

    @Override
    public boolean isFolderExport()
    {
        return false;
    }

    public List getDatabaseSources()
    {
        List result = new ArrayList();

        // The connection comes from the application's connection manager by this source's id, not
        // from an ExportRequest.
        Connection3 connection = AppWindow.getInstance().getConnectionManager().connectOrWait(getConnectionId(), false, false);
        for (Pair<String, CollectionInfo> pair : (List<Pair<String, CollectionInfo>>) listChildren(connection))
        {
            // Only the database and collection names are set, with no filter, projection, sort or
            // limit.
            FindQuery query = FindQuery.create(pair.getFirst(), pair.getSecond().name);
            result.add(new ExportJob(connection, query, false, false));
        }

        return (result);
    }

    @Override
    public List enumerateSources(ExportRequest capture) throws ConnectionException
    {
        ConnectionProvider source = capture.getConnectionProvider();
        // The request's filter string serves as the replacement for reserved characters in both
        // name parts.
        String replacement = capture.getFilter();

        List result = new ArrayList();

        for (Pair<String, CollectionInfo> pair : (List<Pair<String, CollectionInfo>>) listChildren(source.getConnection()))
        {
            FindQuery query = FindQuery.create(pair.getFirst(), pair.getSecond().name);

            // The name uses the platform separator, so database "sales" and collection "orders"
            // give "sales/orders" on Unix-like systems.
            result.add(new Pair<>(
                    Paths.get(
                            NameValidator.replaceReservedChars(pair.getFirst(), replacement),
                            NameValidator.replaceReservedChars(pair.getSecond().name, replacement)
                    ).toString(),
                    new ExportJob(source, query, capture.isSampled(), capture.isLazy())
                    )
            );
        }
        // The provider is released only after every job has been created. Each job keeps a
        // reference to the provider itself.
        source.release();
        return (result);
    }

    // pairs of database name and collection info for every database of the connection
    private List listChildren(Connection3 connection)
    {
        List result = new ArrayList();

        // Unlike CollectionsSource, no views or system collections are filtered out here, so every
        // listed collection is included.
        for (String databaseName : (List<String>) connection.getDatabaseNames())
        {
            for (CollectionInfo tuple : CursorContext.getInstance().listCollectionNames(connection, databaseName))
            {
                result.add(new Pair<>(databaseName, tuple));
            }
        }
        return (result);
    }

    @Override
    public Map toMap()
    {
        Map map = super.toMap();
        map.put("type", ExportNodeType.SERVER.name());
        return (map);
    }

    public static ServerSource createServerSource(UUID uuid, Map map)
    {
        return (new ServerSource(uuid));
    }

    @Override
    public String getConnectionStatus()
    {
        return (getConnection() == null ? "Not Connected" : getConnection().getServerName());
    }

    @Override
    public String getPrimaryName()
    {
        // A server source has no primary or secondary name, and the host label and description
        // supply the text instead.
        return (null);
    }

    @Override
    public String getSecondaryName()
    {
        return (null);
    }

    @Override
    public String getHostLabel()
    {
        return (formatPrimaryElement(getConnection()));
    }

    @Override
    public String getHostDescription()
    {
        return (formatSecondaryElement(getConnection()));
    }

    @Override
    public String getSuffix()
    {
        // Null means no suffix, unlike "Collections" or "Find query" in the other sources.
        return (null);
    }

    @Override
    public ExportNodeType getSourceType()
    {
        return (ExportNodeType.SERVER);
    }

    @Override
    public AppFeature getAppFeature()
    {
        return (AppFeature.EXPORT_CONNECTION_TREE_ITEM);
    }
}
