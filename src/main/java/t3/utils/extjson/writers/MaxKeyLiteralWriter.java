/*
 * Writes the bare MaxKey literal, ignoring the value and the output mode.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class MaxKeyLiteralWriter extends AbstractValueWriter {
    
    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ){ 
    
        appendText( sb, "MaxKey" );
    } 
}
