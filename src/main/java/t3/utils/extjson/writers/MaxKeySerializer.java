/*
 * Writes the literal MaxKey() for any value, ignoring both value and mode.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class MaxKeySerializer extends AbstractValueWriter {

    public MaxKeySerializer() {
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        appendText(out, "MaxKey()");
    }

}
