/*
 * Wraps one fetched cell together with its column metadata and converts it on demand into whatever
 * Java type a caller asks for. Each as* method first returns null when the cell is flagged null or
 * holds no object. It then tests the runtime class of the raw value in a fixed order, and a class
 * it does not handle also yields null. getKind comes from the column, so callers can pick the as*
 * method that matches it, while toDate hands the work to a supplied ValueConverter.
 */
package t3.veltavio.schema;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ValueConverter;

public class ColumnValue
{
    private final SqlColumn column;
    private final Object rawValue;
    /**
     * Set by the creator alongside rawValue; every converter treats either a true flag or a null
     * raw value as SQL NULL.
     */
    private final boolean nullFlag;

    public ColumnValue( SqlColumn column, Object rawValue, boolean nullFlag )
    {
        this.column = column;
        this.rawValue = rawValue;
        this.nullFlag = nullFlag;
    }

    public SqlColumn getColumn()
    {
        return column;
    }

    public Object getRawValue()
    {
        return rawValue;
    }

    public boolean isNullFlag()
    {
        return nullFlag;
    }

    public ValueKind getKind()
    {
        return getColumn().getKind();
    }

    public String asString()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        try
        {
            if ( rawValue instanceof String )
            {
                return (String) rawValue;
            }

            if ( rawValue instanceof Clob )
            {
                // Clob content is read fully through its character stream, which the try block
                // closes afterwards; an I/O or SQL failure lands in the catch below.
                try ( Reader characterStream = ( (Clob) rawValue ).getCharacterStream() )
                {
                    StringWriter writer = new StringWriter();
                    IOUtils.copy( characterStream, writer );
                    return writer.toString();
                }
            }

            // Matched by simple class name, so no driver class is needed at compile time; its
            // toString text is returned.
            if ( rawValue.getClass().getSimpleName().equals( "PGobject" ) )
            {
                return rawValue.toString();
            }


            if ( rawValue instanceof byte[] )
            {
                return new String( (byte[]) rawValue, "UTF-8" );
            }

            if ( rawValue instanceof SQLXML )
            {
                SQLXML xmlValue = (SQLXML) rawValue;
                return xmlValue.getString();
            }

            if ( rawValue instanceof Timestamp )
            {
                Timestamp ts = (Timestamp) rawValue;
                return new Time( ts.getTime() ).toString();
            }

            return rawValue.toString();
        }
        catch ( Exception e )
        {
            // Any failure while reading a stream or decoding is logged and reported as null, the
            // same as a missing value.
            Logger.error( e );
            return null;
        }
    }

    public Boolean asBoolean()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        if ( rawValue instanceof Boolean )
        {
            return (Boolean) rawValue;
        }
        if ( rawValue instanceof String )
        {
            // A string is read as an integer flag: "0" gives false and "1" or "-3" gives true,
            // while a string like "true" throws NumberFormatException to the caller, since nothing
            // here catches it.
            return Integer.parseInt( (String) rawValue ) != 0;
        }
        return null;
    }

    public byte[] asBytes()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        try
        {
            if ( rawValue instanceof byte[] )
            {
                return (byte[]) rawValue;
            }
            if ( rawValue instanceof UUID )
            {
                UUID uuid = (UUID) rawValue;
                // The UUID becomes 16 big-endian bytes with the most significant half first, since
                // ByteBuffer writes big-endian by default.
                ByteBuffer buffer = ByteBuffer.wrap( new byte[16] );
                buffer.putLong( uuid.getMostSignificantBits() );
                buffer.putLong( uuid.getLeastSignificantBits() );
                return buffer.array();
            }
            if ( rawValue instanceof Blob )
            {
                try ( InputStream binaryStream = ( (Blob) rawValue ).getBinaryStream() )
                {
                    return IOUtils.toByteArray( binaryStream );
                }
            }
            else
            {
                return null;
            }
        }
        catch ( Exception e )
        {
            Logger.error( e );
            return null;
        }
    }

    public Double asDouble()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        if ( rawValue instanceof Number )
        {
            return ( (Number) rawValue ).doubleValue();
        }

        return null;
    }

    public Integer asInt()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        if ( rawValue instanceof Number )
        {
            // Narrowing follows Number.intValue: a Double 3.9 becomes 3, and a Long 4294967297
            // keeps only its low 32 bits, giving 1.
            return ( (Number) rawValue ).intValue();
        }

        return null;
    }

    public Long asLong()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        if ( rawValue instanceof Number )
        {
            return ( (Number) rawValue ).longValue();
        }

        return null;
    }

    public JsonElement asJson()
    {
        // Reuses the string conversion, so a Clob, PGobject or byte array holding JSON text parses
        // too; any parse failure is logged as a warning and gives null.
        String str = asString();
        try
        {
            return new JsonParser().parse( str );
        }
        catch ( Exception e )
        {
            Logger.warn( e );
            return null;
        }
    }

    public Date toDate( ValueConverter converter )
    {
        // The converter supplies an Optional of Instant, as Date::from requires, and an empty
        // result becomes null.
        return converter.convert( this ).map( Date::from ).orElse( null );
    }

    public BigDecimal asBigDecimal()
    {
        if ( nullFlag || rawValue == null )
        {
            return null;
        }

        if ( rawValue instanceof BigDecimal )
        {
            return (BigDecimal) rawValue;
        }

        if ( rawValue instanceof Number )
        {
            // Going through toString keeps the decimal text: a Double 0.1 gives BigDecimal 0.1
            // rather than the exact binary expansion that new BigDecimal(0.1) would give.
            return new BigDecimal( rawValue.toString() );
        }

        return null;
    }
}
