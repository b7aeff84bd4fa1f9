package t3.utils.extjson.writers;

import java.util.Iterator;
import java.util.Map;

import app.utils.OutputMode;

/**
 * Writes a Map as a multi-line {...} block, one key : value pair per line.
 */
class MapWriter extends NestedValueWriter {

    /**
     * Creates an instance of the MapWriter.
     * @param delegator The delegating writer that can delegate to appropriate writers.
     */
    MapWriter( FormatterContext delegator ){

        super( delegator );
    }


    /**
    * Converts a Map values to strings and writes the key and values of the Map as a {...} Json string with key values, with each
    * value on a new line.
    * @param value The Map object to process.
    * @param sb The StringBuilder to write the formatted string to.
    */
    @SuppressWarnings( "unchecked" )
    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ){

        Map map = (Map)value;

        // Don't output field names for child elements
        if ( outputMode != OutputMode.CUT_OFF_BINARY_BLOBS )
            outputMode = OutputMode.NONE;

        appendText( sb, "{" );
        appendNewline( sb );
        increaseIndent();

        int count = 0;
        for ( Iterator<Map.Entry> iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = iterator.next();

            // A comma goes before every entry except the first, so there is no trailing comma.
            if ( count > 0 ) {
                appendText( sb, "," );
                appendNewline( sb );
            }

            appendIndent( sb );

            delegate.write( entry.getKey(), sb, outputMode );
            appendText( sb, " : " );
            delegate.write( entry.getValue(), sb, outputMode );
            count++;
        }

        // An empty map still prints a newline between the braces.
        appendNewline( sb );
        decreaseIndent();
        appendIndent( sb );
        appendText( sb, "}" );
    }
}
