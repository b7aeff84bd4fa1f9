package t3.utils.extjson.writers;

import app.utils.OutputMode;
import app.utils.document.DocumentField;
import t3.utils.indent.ExportContext;

/**
 * Writes one document field and records where its text starts and ends in the output.
 */
class DocumentFieldWriter extends NestedValueWriter {

    /**
     * Creates an instance of the DocumentFieldWriter.
     * @param delegator The delegating writer that can delegate to appropriate writers.
     */
    DocumentFieldWriter( FormatterContext delegator ){

        super( delegator );
    }


    /**
    * Writes a document field as "name : value", the full path instead of the name, or the value alone,
    * depending on the output mode, and records the field's start and end offsets in the state.
    * @param value The DocumentField object to process.
    * @param sb The StringBuilder to write the formatted string to.
    */
    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ){

        DocumentField field = (DocumentField)value;
        ExportContext state = getState();

        // Offsets are positions in sb, taken before and after the write, so markStart and markEnd
        // bracket all the text for this field.
        state.markStart( value, sb.length() );

        // Full-path mode writes the path in place of the name, then resets the mode to NONE so
        // nested values fall back to the normal form.
        if ( OutputMode.FIELD_WITH_FULL_PATHNAME == outputMode ) {
            delegate.write( field.getFullPath(), sb, OutputMode.NONE );
            appendText( sb, " : " );
            outputMode = OutputMode.NONE;
        }
        else if ( OutputMode.FIELD_VALUE_ONLY == outputMode ) {
            outputMode = OutputMode.NONE;
        }
        else if ( !field.isAnonymous() ) {
            delegate.write( field.getName(), sb, outputMode );
            appendText( sb, " : " );
        }
        delegate.write( field.getValue(), sb, outputMode );

        state.markEnd( value, sb.length() );
    }
}
