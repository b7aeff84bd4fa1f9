package t3.utils.extjson.writers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.utils.OutputMode;

/**
 * Picks the writer by the runtime class of each value, falling back to superclasses and then
 * interfaces.
 */
public class WriterRegistry extends AbstractValueWriter {
    private Map writers = new HashMap( 10 );


    /**
    * The default constructor registers the writer for null values.
    */
    public WriterRegistry() {

        // Registered under the null key, so a null value is found by the first lookup in
        // findWriter.
        writers.put( null, new CSharpWriter(this) );
        
    }


    /**
    * Registers a value writer for the given type and hands it this registry's state.
    * @param type The value type the writer handles.
    * @param writer The value writer to register with the given type.
    */
    public void registerWriter( Class type, FormatterContext writer ) {

        // Every registered writer shares this registry's state, so the labels and offsets it
        // records appear in one result.
        writer.setState( getState() );
        writers.put( type, writer );
    }


    /**
    * Implements the abstract write method. Called while processing child values. Resolves the specific writer for the child value in question and
    * calls the write method of that writer.
    * @param value The value to write to the string builder
    * @param sb The StringBuilder to write the formatted string to.
    * @param outputMode The output mode to write the child value with.
    */
    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ) {

        FormatterContext valueWriter = findWriter( value );

        if ( valueWriter == null ) {

            // Unsupported values are written as a quoted placeholder string instead of failing the
            // whole output.
            appendText( sb, "\"(cannot serialize type " + value.getClass() + ")\"" );
        }
        else {

            valueWriter.write( value, sb, outputMode );
        }
    }


    /**
    * Attempt to locate the correct writer for the value in question. If the value is not found, null is returned. This function supports exact
    * class writers and is also able to retrieve writers for sub-classes of the specified value class.
    * @param value The value to retrieve the writer for.
    */
    private FormatterContext findWriter( Object value ) {

        FormatterContext res = null;
        Class type = ( value != null ) ? value.getClass() : null;

        do {

            res = (FormatterContext) writers.get( type );
            if ( res != null ) {
                if ( ( value != null ) && ( type != value.getClass() ) ) {
                    writers.put( type, res );
                }
                break;
            }
            else  {
                type = type.getSuperclass();
            }
        } while ( type != Object.class );


        // If not found, try match the interfaces
        if ( res == null ) {
            // Interface matching takes the first hit in HashMap order, so a value that implements
            // several registered interfaces may get any one of them.
            Iterator it = writers.entrySet().iterator();
            while ( it.hasNext() ) {
                Map.Entry e = (Map.Entry) it.next();
                Class intf = (Class) e.getKey();
                if ( intf != null && intf.isInterface() && intf.isInstance( value ) ) {
                    res = (FormatterContext) e.getValue();
                    // Stores the interface match under the concrete class so the next value of
                    // that class is found directly.
                    writers.put( type, res );
                    break;
                }
            }
        }
        return res;
    }
}
