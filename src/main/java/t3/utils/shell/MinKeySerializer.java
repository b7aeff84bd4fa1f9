/*
 * Writes the BSON min key as the Python call MinKey(), ignoring the value itself, and registers
 * the import.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MinKeySerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	MinKeySerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(Object value, StringBuilder buffer, final OutputMode mode) {
		writer.addImport("bson.min_key.MinKey");
		appendText(buffer, "MinKey()");
	}
}
