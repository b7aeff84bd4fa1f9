/*
 * Models a table as an ordered set of uniquely named columns plus an optional primary key made of
 * those column names.
 */
package t3.veltavio.schema;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Table2
{
    private final String name;
    /**
     * Insertion order is kept, so getColumns lists columns in the order addColumn received them,
     * and names act as unique keys.
     */
    private final Map<String, SqlColumn> columns = new LinkedHashMap<>();

    private List<String> primaryKey = null;

    public Table2( String name )
    {
        this.name = name;
    }

    public final void addColumn( String name, SqlType2 sqlType, String typeName, int size )
    {
        Preconditions.checkNotNull( name );
        if ( columns.containsKey( name ) )
        {
            throw new IllegalArgumentException( "A column with name `" + name + "` was already added." );
        }
        columns.put( name, new SqlColumn( name, sqlType, typeName, size ) );
    }

    public final Optional<SqlColumn> findColumn( String name )
    {
        Preconditions.checkNotNull( name );
        return Optional.ofNullable( columns.get( name ) );
    }

    public final String getName()
    {
        return name;
    }

    public final List<SqlColumn> getColumns()
    {
        return new ArrayList<>( columns.values() );
    }

    /**
     * @return the column names of the table's primary key or empty list if unset
     */
    public List<String> getPrimaryKey()
    {
        if ( primaryKey == null )
        {
            return Collections.emptyList();
        }
        return new ArrayList<>( primaryKey );
    }

    public void setPrimaryKey( List primaryKey )
    {
        // The key can be set only once, and all its columns must already be added; because
        // validation runs before assignment, a rejected call leaves the key unset so it may be
        // retried.
        if ( this.primaryKey != null )
        {
            throw new IllegalArgumentException( "A primary key has already been set." );
        }
        for ( final String column : (List<String>) primaryKey )
        {
            if ( !columns.containsKey( column ) )
            {
                throw new IllegalArgumentException( "A column named `" + column + "` does not exist." );
            }
        }
        // Stored as a copy, and getPrimaryKey hands out copies, so later changes to either list
        // leave the stored key untouched; an empty list still counts as set.
        this.primaryKey = new ArrayList<>( primaryKey );
    }

}
