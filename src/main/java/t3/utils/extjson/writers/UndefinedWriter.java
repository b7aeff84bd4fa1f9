/*
 * Writes the fixed extended JSON text { "$undefined" : true } for any value.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class UndefinedWriter extends AbstractValueWriter {

    @Override
	public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, "{ \"$undefined\" : true }");
    }
}
