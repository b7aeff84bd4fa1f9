/*
 * Describes one column by name, JDBC type, database type name and size, and maps that description
 * to a ValueKind. The kind is not stored but recomputed by resolveKind on every getKind call from
 * the fields fixed at construction.
 */
package t3.veltavio.schema;

import com.google.common.base.Strings;

public class SqlColumn
{
    private final String name;
    private final SqlType2 sqlType;
    private final String typeName;
    private final int size;

    public SqlColumn( String name, SqlType2 sqlType, String typeName, int size )
    {
        this.name = name;
        this.sqlType = sqlType;
        this.typeName = typeName;
        this.size = size;
    }

    public String getName()
    {
        return name;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public ValueKind getKind()
    {
        return resolveKind( sqlType, typeName, size );
    }

    public SqlType2 getSqlType()
    {
        return sqlType;
    }

    public int getSize()
    {
        return size;
    }

    private static ValueKind resolveKind( SqlType2 type, String typeName, Integer size )
    {
        // A type name of "json" in any letter case wins over the JDBC type, so a json column
        // reported as OTHER or VARCHAR still maps to JSON.
        if ( "json".equalsIgnoreCase( typeName ) )
        {
            return ValueKind.JSON;
        }

        switch ( type )
        {
            case FLOAT:
            case DOUBLE:
            case REAL:
            case BINARY_DOUBLE:
            case BINARY_FLOAT:
                return ValueKind.DOUBLE;

            case SMALLINT:
            case TINYINT:
            case INTEGER:
            case INTERVAL_YEAR_TO_MONTH:
            case INTERVAL_DAY_TO_SECOND:
                return ValueKind.INT32;

            case DECIMAL:
                return ValueKind.DECIMAL;

            case NUMERIC:
                // A size of zero or less marks a whole number: NUMERIC with size 0 maps to INT64
                // and with size 10 to DECIMAL; size arrives boxed from an int, so the null test
                // never fires.
                return size != null && size <= 0 ? ValueKind.INT64 : ValueKind.DECIMAL;

            case BIGINT:
                return ValueKind.INT64;


            case CHAR:
            case VARCHAR:
            case LONGVARCHAR:
            case NCHAR:
            case NVARCHAR:
            case LONGNVARCHAR:
            case CLOB:
            case NCLOB:
            case SQLXML:
                return ValueKind.STRING;

            case BOOLEAN:
            case BIT:
                return ValueKind.BOOL;

            case BINARY:
            case VARBINARY:
            case BLOB:
            case LONGVARBINARY:
            case BFILE:
                return ValueKind.BYTES;

            case ROWID:
                return ValueKind.INT64;

            case REF:
            case REF_CURSOR:
            case STRUCT:
            case ARRAY:
                return ValueKind.JSON;

            case DATE:
            case TIMESTAMP:
            case TIMESTAMP_WITH_TIMEZONE:
            case TIMESTAMP_WITH_LOCAL_TIMEZONE:
                return ValueKind.TIMESTAMP;

            case TIME:
            case TIME_WITH_TIMEZONE:
                return ValueKind.STRING;

            default:
            {
                // Types with no case above, such as OTHER, JAVA_OBJECT or NULL, fall back on
                // substrings of the lowercased type name, with an absent name treated as empty;
                // for example "uuid" gives BYTES, which fits the 16-byte form ColumnValue.asBytes
                // builds for UUID values.
                String lowerName = Strings.nullToEmpty( typeName ).toLowerCase();
                if ( lowerName.contains( "uuid" ) )
                {
                    return ValueKind.BYTES;
                }

                if ( lowerName.contains( "json" ) )
                {
                    return ValueKind.JSON;
                }

                if ( lowerName.contains( "xml" ) )
                {

                }
            }
            // Anything not matched by name ends as STRING.
            return ValueKind.STRING;
        }
    }


}
