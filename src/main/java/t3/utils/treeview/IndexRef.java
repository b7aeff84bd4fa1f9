/*
 * Value object naming one index by connection, database, collection and index name. Equality and
 * hash code compare the connection by its id rather than by instance. Two references built from
 * different connection objects with the same id are therefore equal.
 */
package t3.utils.treeview;

import app.utils.connman.Connection3;

public class IndexRef
{
    Connection3 connection;
    String databaseName;
    String collectionName;
    String indexName;

    public IndexRef(Connection3 connection, String databaseName, String collectionName, String indexName)
    {
        super();
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.indexName = indexName;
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

    public String getIndexName()
    {
        return indexName;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof IndexRef)) return false;
        IndexRef other = (IndexRef) obj;

        // Each test treats two nulls as equal and null against non-null as different. The
        // connection test compares getId() values, so a non-null connection must have a non-null
        // id.
        if(null != connection ? (null == other.connection || !connection.getId().equals(other.connection.getId())) :
                null != other.connection) return false;
        if(null != databaseName ? !databaseName.equals(other.getDatabaseName()) : null != other
                .getDatabaseName()) return false;
        if(null != collectionName ? !collectionName.equals(other.getCollectionName()) : null != other
                .getCollectionName()) return false;
        if(null != indexName ? !indexName.equals(other.getIndexName()) : null != other.getIndexName()) return
                false;

        return true;
    }
    @Override
    public int hashCode()
    {
        // Combines the same four values as equals with the multiplier 31, using 0 for a null part,
        // so equal refs hash alike.
        int hash = null != connection ? connection.getId().hashCode() : 0 ;
        hash = 31 * hash + (null != databaseName ? databaseName.hashCode() : 0);
        hash = 31 * hash + (null != collectionName ? collectionName.hashCode() : 0);
        hash = 31 * hash + (null != indexName ? indexName.hashCode() : 0);
        return hash;
    }

}
