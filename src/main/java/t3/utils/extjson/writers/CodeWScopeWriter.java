/*
 * Writes code with scope across several lines. "CodeWScope(" ends the first line, the code text
 * and the scope document follow on an indented line, and ")" closes at the outer indent. Both the
 * old CodeWScope type and CodeWithScope are accepted, and the scope is written by the delegate.
 * The whole value is recorded as one marked range.
 */
package t3.utils.extjson.writers;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;

class CodeWScopeWriter extends NestedValueWriter {

	CodeWScopeWriter(FormatterContext delegate) {
		super(delegate);
	}

	@Override
    public void write(Object value, StringBuilder buffer, OutputMode outputMode) {
        String code;
        Document scope;
        if (value instanceof CodeWScope) {
            code = ((CodeWScope) value).getCode();
            // The old type's scope is turned into a map and copied into a Document, so both
            // branches pass a Document to the delegate.
            scope = new Document(((CodeWScope) value).getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            code = ((CodeWithScope) value).getCode();
            scope = ((CodeWithScope) value).getScope();
        } else {
        	Logger.warn("Invalid CodeWScope serialization: " + value);
        	return;
        }

        markStart();

        appendText(buffer, "CodeWScope(");
        appendNewline(buffer);
        increaseIndent();
        appendIndent(buffer);
        // The code text is written as is, with no quotes added.
        appendText(buffer, code);
        appendText(buffer, ", ");
        delegate.write(scope, buffer, outputMode);
        appendNewline(buffer);
        // Lowered before appendIndent, so ")" lines up with the line that opened the value.
        decreaseIndent();

        appendIndent(buffer);
        appendText(buffer, ")");

        markEnd();
    }
}
