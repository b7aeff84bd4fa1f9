/*
 * Writes a decimal value from its toString in shell form, e.g. Decimal128("1.5").
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class LegacyDecimal128Writer extends AbstractValueWriter {

    @Override
    public void write( Object value, StringBuilder sb, OutputMode outputMode ){

        appendText( sb, "Decimal128(\"" );
        appendText( sb, value.toString() );
        appendText( sb, "\")" );
    }
}
