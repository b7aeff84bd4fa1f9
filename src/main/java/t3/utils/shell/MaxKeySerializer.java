/*
 * Writes the BSON max key as the Python call MaxKey(), ignoring the value itself, and registers
 * the import.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MaxKeySerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	MaxKeySerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(Object value, StringBuilder buffer, final OutputMode mode) {
		writer.addImport("bson.max_key.MaxKey");
		appendText(buffer, "MaxKey()");
	}
}
