/*
 * Writes the literal text null for any value it receives, whatever the output mode.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

class CSharpWriter extends AbstractValueWriter {

    final WriterRegistry owner;

    CSharpWriter(WriterRegistry owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object o, StringBuilder out, OutputMode outputMode) {
        appendText(out, "null");
    }
}
