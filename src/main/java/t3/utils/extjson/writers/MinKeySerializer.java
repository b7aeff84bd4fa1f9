/*
 * Writes the literal MinKey() for any value, ignoring both value and mode.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class MinKeySerializer extends AbstractValueWriter {

    public MinKeySerializer() {
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode mode) {
        appendText(out, "MinKey()");
    }

}
