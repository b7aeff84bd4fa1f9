/*
 * Renders JavaScript-with-scope values, in either the legacy CodeWScope or the CodeWithScope form,
 * as a multi-line C# BsonJavaScriptWithScope constructor call. The quoted code goes on one line,
 * and the scope document is written through the shared writer registry.
 */
package t3.utils.export.csharp;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class CodeWScopeWriter extends DocumentWriter {

	final BsonWriter serializer;

	public CodeWScopeWriter(BsonWriter serializer, FormatterContext state) {
		super(serializer, state);
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		String code;
		Document scope;
		// The legacy type's scope is copied into a Document so that both forms reach writeValue as
		// the same type.
		if (value instanceof CodeWScope) {
			CodeWScope v = (CodeWScope)value;
			code = v.getCode();
			scope = new Document(v.getScope().toMap());

		}
		else if (value instanceof CodeWithScope) {
			CodeWithScope v = (CodeWithScope)value;
			code = v.getCode();
			scope = v.getScope();
		}
		else {
			// Any other type is logged and produces no output at all.
			Logger.warn("Invalid CodeWScope serialization: " + value);
			return;
		}

		serializer.addImport("MongoDB.Bson");
		// The outer indent level frames the call, and the inner level places both arguments one
		// step deeper. Each flushLine starts a new line at the current indent, and the two
		// decreases restore the caller's level.
		increaseIndent();
		appendText(appendable, "new BsonJavaScriptWithScope(");
		increaseIndent();
		serializer.flushLine(appendable);
		appendText(appendable, serializer.quote(code) + ",");
		serializer.flushLine(appendable);
		writeValue(scope, appendable, mode);
		decreaseIndent();
		serializer.flushLine(appendable);
		appendText(appendable, ")");
		decreaseIndent();
	}
	
}
