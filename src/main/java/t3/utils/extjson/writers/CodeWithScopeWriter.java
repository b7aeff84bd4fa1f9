/*
 * Writes code with scope as Code("code", scope), where the scope document is written by the
 * delegate and ")" goes on a new line at the current indent. Accepts CodeWScope and CodeWithScope;
 * any other value is logged and writes nothing. The output is recorded as one marked range.
 */
package t3.utils.extjson.writers;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;

class CodeWithScopeWriter extends NestedValueWriter {

	CodeWithScopeWriter(FormatterContext delegate) {
		super(delegate);
	}

	@Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        String code;
        Document scope;
        if (value instanceof CodeWScope) {
            code = ((CodeWScope) value).getCode();
            // The old type's scope map is copied into a Document, so the delegate receives the
            // same type in both branches.
            scope = new Document(((CodeWScope) value).getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            code = ((CodeWithScope) value).getCode();
            scope = ((CodeWithScope) value).getScope();
        } else {
        	Logger.warn("Invalid CodeWScope serialization: " + value);
        	return;
        }

        markStart();

        appendText(buffer, "Code(\"");
        // The code text is placed between the quotes as is.
        appendText(buffer, code);
        appendText(buffer, "\", ");
        delegate.write(scope, buffer, outputMode);
        appendNewline(buffer);
        appendIndent(buffer);
        appendText(buffer, ")");

        markEnd();
    }
}
