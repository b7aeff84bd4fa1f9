/*
 * Writes JavaScript code with its scope as a Python Code(source, scope) call. It accepts both BSON
 * code-with-scope types and writes the scope document through the inherited nested-value writer.
 */
package t3.utils.shell;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.querycode.DocumentWriter;

class CodeWScopeSerializer extends DocumentWriter {
	final PythonValueFormatter writer;

	public CodeWScopeSerializer(PythonValueFormatter writer, FormatterContext context) {
		super(writer, context);
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		String code;
		Document scope;

		if (value instanceof CodeWScope) {
			CodeWScope cws = (CodeWScope) value;
			code = cws.getCode();
			// This type's scope is copied into a Document so that both branches hand the same kind
			// of value to writeValue.
			scope = new Document(cws.getScope().toMap());
		} else if (value instanceof CodeWithScope) {
			CodeWithScope cws = (CodeWithScope) value;
			code = cws.getCode();
			scope = cws.getScope();
		} else {
			Logger.warn("Invalid CodeWScope serialization: " + value);
			return;
		}

		writer.addImport("bson.code.Code");
		int startDepth = writer.getLineCount();
		appendText(buffer, "Code(");
		increaseIndent();
		appendText(buffer, writer.unicodeQuote(code) + ",");
		// A scope with content moves to its own indented line, while an empty scope stays on the
		// same line after a space.
		if (writer.hasContent(scope)) {
			writer.appendNewline(buffer);
		} else {
			appendText(buffer, " ");
		}

		writeValue(scope, buffer, mode);
		decreaseIndent();

		// If writing the scope added lines, the closing parenthesis goes on a new line; otherwise
		// the whole call stays on one line.
		if (writer.getLineCount() > startDepth) {
			writer.appendNewline(buffer);
		}

		appendText(buffer, ")");
	}
}
