/*
 * Writes a BSON JavaScript code value as a Python Code(...) call around its unicode-quoted source
 * text, and registers the bson.code import that the call needs.
 */
package t3.utils.shell;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class CodeSerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	CodeSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		Code code = (Code) value;

		writer.addImport("bson.code.Code");
		appendText(buffer, "Code(" + writer.unicodeQuote(code.getCode()) + ")");
	}
}
