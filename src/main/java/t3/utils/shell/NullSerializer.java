/*
 * Writes Python None for every value passed in, because the value is never inspected.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NullSerializer extends AbstractValueWriter{
	final PythonValueFormatter writer;

	NullSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(Object value, StringBuilder buffer, final OutputMode mode) {
		appendText(buffer, "None");
	}
}
