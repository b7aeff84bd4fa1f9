/*
 * Writes only the JavaScript text of a Code value, unquoted; the cast throws ClassCastException
 * for any other type.
 */
package t3.utils.extjson.writers;

import org.bson.types.Code;

import app.utils.OutputMode;

class CodeWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, ((Code) value).getCode());
    }
}
