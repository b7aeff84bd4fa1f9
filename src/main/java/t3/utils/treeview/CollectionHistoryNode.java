/*
 * Tree node for a collection's history entry, which takes its database from the wrapped collection
 * node. Its color lives in the connection's color store under a three-part key: database name,
 * collection name and a fixed marker.
 */
package t3.utils.treeview;

import org.eclipse.swt.graphics.Color;

public class CollectionHistoryNode extends DatabaseChildNode
{
    private final CollectionNode3 collection;

    public CollectionHistoryNode(CollectionNode3 collection)
    {
        this.collection = collection;
    }

    @Override
    public TreeNode getParent()
    {
        // The parent is the collection's document node, not the collection node itself.
        return collection.getDocument();
    }

    @Override
    public String getName()
    {
        return "Collection history";
    }

    @Override
    public DatabaseNode getDatabase()
    {
        return collection.getDatabase();
    }

    public CollectionNode3 getCollection()
    {
        return collection;
    }

    @Override
    public Color getColor()
    {
        // A color set directly for the history node wins; otherwise the color stored under the
        // collection's folder key and name (the collection's own color) is used.
        Color c = getConnection().colorStore().getColor(this.collection.getDatabaseName(), this.collection.getName(),
                "$CollectionHistory");
        if(c != null)
        {
            return c;
        }

        return getConnection().colorStore().getColor(this.collection.getDatabaseName(),
                this.collection.getParent().typeKey(), collection.getName());
    }

    @Override
    public void setColor(Color color)
    {
        var conn = getConnection();
        // Without a connection there is no color store, so the color is silently dropped.
        if(conn == null) return;

        // Writes the same three-part key that getColor reads first, so a color set here takes
        // precedence over the fallback.
        conn.colorStore().setColor(color, this.collection.getDatabaseName(), this.collection.getName(),
                "$CollectionHistory");
    }
}
