/*
 * Renders a document-like value, through the adapter returned for it, as a BasicDBObject followed
 * by one chained append call per element. Each element is written by the inherited value writing,
 * and the shared formatter's line count decides where closing parentheses go.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.bson.codec.AdapterFactory;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.extjson.writers.FormatterContext;

class DocumentWriter extends BaseCollectionSerializer {
	final JavaValueFormatter context;

	public DocumentWriter(JavaValueFormatter context, FormatterContext formatterContext, AdapterFactory adapterFactory) {
		super(context, formatterContext, adapterFactory);
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		SizedIterable iterable = getAdapterFor(valueToEncode);

		context.addImport("com.mongodb.BasicDBObject");
		// Indent is pushed only for non-empty input, so an empty document stays on one line as
		// "new BasicDBObject()" and nothing needs to be popped afterwards.
		if (iterable.getSize() > 0) {
			increaseIndent();
		}
		appendText(output, "new BasicDBObject()");
		if (iterable.getSize() > 0) {
			increaseIndent();
		}

		for (Object v : iterable) {
			context.appendNewline(output);
			appendText(output, ".append(");

			int countLines = context.getLineCount();
			writeValue(v, output, mode);

			// When writing the element added lines, the closing parenthesis moves to its own line
			// instead of trailing the last nested line.
			if (context.getLineCount() > countLines) {
				context.appendNewline(output);
			}
			appendText(output, ")");
		}

		if (iterable.getSize() > 0) {
			decreaseIndent();
			decreaseIndent();
		}
	}
}
