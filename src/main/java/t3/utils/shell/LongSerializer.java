/*
 * Writes a Long as Int64(n), for example Int64(42), so the generated Python marks the number as a
 * 64-bit integer. It also registers the bson.int64 import.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class LongSerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	LongSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		Long longVal = (Long) value;
		writer.addImport("bson.int64.Int64");
		appendText(buffer, "Int64(" + longVal.toString() + ")");
	}
}
