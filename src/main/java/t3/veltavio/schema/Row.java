/*
 * Holds one result row as an array of ColumnValue slots aligned with a fixed list of column names,
 * with both read and write addressed by name through a linear search.
 */
package t3.veltavio.schema;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Row
{
    private ColumnValue[] values;

    private List columnNames;

    public Row( List columnNames )
    {
        Preconditions.checkNotNull( columnNames );
        // The names are copied, so later changes to the caller's list do not shift slot positions.
        this.columnNames = new ArrayList( columnNames );
        values = new ColumnValue[columnNames.size()];
    }

    public void setValue( String columnName, ColumnValue value )
    {
        Preconditions.checkNotNull( columnName );
        Preconditions.checkNotNull( value );
        values[indexOfColumn( columnName )] = value;
    }

    public ColumnValue getValue( String columnName )
    {
        Preconditions.checkNotNull( columnName );
        return values[indexOfColumn( columnName )];
    }

    private Integer indexOfColumn( String columnName )
    {
        Integer index = null;
        for ( int i = 0; i < columnNames.size(); i++ )
        {
            // The first equal name wins, so with duplicate names the later ones are unreachable; a
            // name that is not found throws IllegalArgumentException.
            if ( columnNames.get( i ).equals( columnName ) )
            {
                index = i;
                break;
            }
        }

        if ( index == null )
        {
            throw new IllegalArgumentException( "Table contains no column named '" + columnName + "'." );
        }

        return index;
    }

    public ColumnValue[] getValues()
    {
        // The internal array is returned, so writes into it change the row; slots never set stay
        // null.
        return values;
    }

    public String getColumnName( int index )
    {
        return (String) columnNames.get( index );
    }
}
