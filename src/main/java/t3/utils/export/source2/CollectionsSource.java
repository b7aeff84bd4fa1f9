/*
 * Exports the ordinary collections of one database as a single source. Connection and database
 * handling come from DatabaseSource, and this class narrows which children are listed and changes
 * the labels. Its map form adds the COLLECTIONS_NODE type tag, and createCollections rebuilds the
 * source from the "databaseName" entry.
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

public class CollectionsSource extends DatabaseSource
{

    public CollectionsSource(UUID id, String databaseName )
    {
        super(id, databaseName);
    }

    @Override
    public String getTreeLabel()
    {
        return (getDisplayName() + " > Collections");
    }

    @Override
    public StyledString getStyledLabel()
    {
        return (new StyledString(getTreeLabel()));
    }

    @Override
    public String getTypeName()
    {
        return ("Collections");
    }

    @Override
    public String getDescription()
    {
        return ("All collections from the specified database");
    }

    @Override
    public boolean isFolderExport()
    {
        return false;
    }

    // collections of the database, without views and system collections
    @Override
    protected List listNodes(Connection3 connection )
    {
        // Views are dropped by their CollectionInfo type, and system collections by name through
        // Connection3.isSystemCollection. The raw List cast keeps the element type loose for the
        // caller.
        return (List) (
                CursorContext.getInstance().listCollectionNames(connection, getDatabaseName()).stream()
                        .filter(j -> j.type != CollectionType.VIEW)
                        .filter(j -> !Connection3.isSystemCollection(getDatabaseName(), j.name))
                .collect(Collectors.toList()));
    }

    @Override
    public Map toMap()
    {
        Map map = super.toMap();
        // This tag matches the COLLECTIONS_NODE case that ConnectionTreeSource.fromMap routes to
        // createCollections.
        map.put("type", ExportNodeType.COLLECTIONS_NODE.name());
        return (map);
    }

    public static CollectionsSource createCollections(UUID uuid, Map map)
    {
        // The connection id comes from the caller, not the map. A map without "databaseName" gives
        // a source with a null database name.
        return (new CollectionsSource(uuid, (String)map.get("databaseName")));
    }

    @Override
    public String getSuffix()
    {
        return ("Collections");
    }

    @Override
    public ExportNodeType getSourceType()
    {
        return (ExportNodeType.COLLECTIONS_NODE);
    }

}
