/*
 * Holds a connection together with a database name, a collection name and a list of children. The
 * getters return them exactly as stored, and the list is kept by reference.
 */
package t3.utils.treeview;

import java.util.List;

import app.utils.connman.Connection3;

public class CollectionRef
{
    Connection3 connection;
    String databaseName;
    String collectionName;
    /**
     * Raw list stored by reference, so callers share it with this object; its element type is not
     * fixed here.
     */
    List children;

    public CollectionRef(Connection3 connection, String databaseName, String collectionName,
                         List children)
    {
        super();
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.children = children;
    }

    public Connection3 getConnection()
    {
        return connection;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getCollectionName()
    {
        return collectionName;
    }

    public List getChildren()
    {
        return children;
    }

}
