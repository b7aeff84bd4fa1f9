/*
 * Enumerates the SQL types the schema layer distinguishes, each carrying one or more integer type
 * codes, mostly from java.sql.Types plus some vendor codes. A static map from code to constant
 * lets byCode turn a code read from metadata into a constant.
 */
package t3.veltavio.schema;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public enum SqlType2
{
    INTERVAL_YEAR_TO_MONTH( -103 ),

    INTERVAL_DAY_TO_SECOND( -104 ),

    TIMESTAMP_WITH_LOCAL_TIMEZONE( -102 ),

    BINARY_DOUBLE( 101 ),

    BINARY_FLOAT( 100 ),

    BFILE( -13 ),

    BIGINT( Types.BIGINT ),

    INTEGER( Types.INTEGER ),

    TINYINT( Types.TINYINT ),

    SMALLINT( Types.SMALLINT ),

    DOUBLE( Types.DOUBLE ),

    DECIMAL( Types.DECIMAL ),

    FLOAT( Types.FLOAT ),

    NUMERIC( Types.NUMERIC ),

    REAL( Types.REAL ),

    CHAR( Types.CHAR ),

    NCHAR( Types.NCHAR ),

    NVARCHAR( Types.NVARCHAR ),

    VARCHAR( Types.VARCHAR ),

    LONGNVARCHAR( Types.LONGNVARCHAR ),

    LONGVARCHAR( Types.LONGVARCHAR ),

    CLOB( Types.CLOB ),

    NCLOB( Types.NCLOB ),

    ROWID( Types.ROWID ),

    SQLXML( Types.SQLXML ),

    STRUCT( Types.STRUCT ),

    ARRAY( Types.ARRAY ),

    DATE( Types.DATE ),

    TIME( Types.TIME ),

    TIME_WITH_TIMEZONE( Types.TIME_WITH_TIMEZONE ),

    TIMESTAMP( Types.TIMESTAMP ),

    TIMESTAMP_WITH_TIMEZONE( Types.TIMESTAMP_WITH_TIMEZONE, -101 ),

    BOOLEAN( Types.BOOLEAN ),

    BIT( Types.BIT ),

    BINARY( Types.BINARY ),

    BLOB( Types.BLOB ),

    VARBINARY( Types.VARBINARY ),

    LONGVARBINARY( Types.LONGVARBINARY ),

    REF( Types.REF ),

    REF_CURSOR( Types.REF_CURSOR, -10 ),

    NULL( Types.NULL ),

    DATALINK( Types.DATALINK ),

    JAVA_OBJECT( Types.JAVA_OBJECT ),

    OTHER( Types.OTHER, 2007 );

    private static final Map lookup = new HashMap<>();

    static
    {
        // Runs after all constants exist and after lookup is created, since both precede this
        // block; a code listed under two constants would map to the later one.
        Stream.of( values() ).forEach(
                ( type ) -> IntStream.of( type.typesCodes ).forEach( ( i ) -> lookup.put( i, type ) ) );
    }

    private final int[] typesCodes;

    /**
     * Varargs lets a constant accept several codes, as TIMESTAMP_WITH_TIMEZONE, REF_CURSOR and
     * OTHER do.
     */
    SqlType2( int... typesCodes )
    {
        this.typesCodes = typesCodes;
    }

    public static SqlType2 byCode( int code )
    {
        SqlType2 type = (SqlType2) lookup.get( code );
        if ( type == null )
        {
            // An unknown code never throws: it becomes OTHER with a warning, and SqlColumn then
            // resolves OTHER by type name.
            type = OTHER;
            Logger.warn( "Code {0} not found. Return {1}", code, type );
        }
        return type;
    }

}
