/*
 * Writes the fixed extended JSON text { "$maxKey" : 1 }, whatever the value or mode.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class MaxKeyWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        appendText(buffer, "{ \"$maxKey\" : 1 }");
    }
}
