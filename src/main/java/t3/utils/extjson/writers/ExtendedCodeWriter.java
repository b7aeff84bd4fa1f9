/*
 * Renders a Code value in shell style as Code("..."), with the code text inserted exactly as
 * stored.
 */
package t3.utils.extjson.writers;

import org.bson.types.Code;

import app.utils.OutputMode;

class ExtendedCodeWriter extends AbstractValueWriter {
    @Override
    public void write(Object value, StringBuilder out, OutputMode outputMode) {
        Code code = (Code) value;
        appendText(out, "Code(\"");
        // Unlike ExtendedCodeWScopeWriter, this code text is not JSON-escaped.
        appendText(out, code.getCode());
        appendText(out, "\")");
    }
}
