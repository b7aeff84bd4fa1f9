/*
 * Renders JavaScript code with a scope as a CodeWScope constructor call in generated Java,
 * accepting either the legacy CodeWScope or the newer CodeWithScope type. Both are first reduced
 * to a code string and a Document scope, and the scope is then written through the inherited
 * document writing, so nested values reuse the formatter's other writers.
 */
package t3.utils.codegen.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class CodeWScopeWriter extends DocumentWriter {
	final JavaValueFormatter context;

	public CodeWScopeWriter(JavaValueFormatter context, FormatterContext formatterContext) {
		super(context, formatterContext);
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		String code;
		Document scope;

		// Any other input only logs a warning and writes nothing.
		if (valueToEncode instanceof CodeWScope) {
			// CodeWScope (legacy driver)
			CodeWScope value = (CodeWScope) valueToEncode;
			code = value.getCode();
			scope = new Document(value.getScope().toMap());
		} else if (valueToEncode instanceof CodeWithScope) {
			CodeWithScope value = (CodeWithScope) valueToEncode;
			code = value.getCode();
			scope = value.getScope();
		} else {
			Logger.warn("Invalid CodeWScope serialization: " + valueToEncode);
			return;
		}

		context.addImport("org.bson.types.CodeWScope");

		// Output WithScope
		increaseIndent();
		appendText(output, "new CodeWScope(");
		increaseIndent();
		context.appendNewline(output);
		appendText(output, context.quote(code) + ",");
		context.appendNewline(output);
		writeValue(scope, output, mode);
		decreaseIndent();
		context.appendNewline(output);
		appendText(output, ")");
		decreaseIndent();
	}
}
