/*
 * Renders an iterable as an Arrays.asList call with one element per line, commas between elements
 * and the closing parenthesis on its own line. An empty input stays on one line as
 * "Arrays.asList()".
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.bson.codec.SizedIterable;
import t3.utils.querycode.BaseCollectionSerializer;
import t3.utils.extjson.writers.FormatterContext;
import t3.utils.bson.codec.AdapterFactory;

class ListWriter extends BaseCollectionSerializer {
	final JavaValueFormatter context;

	public ListWriter(JavaValueFormatter context, FormatterContext formatterContext, AdapterFactory adapterFactory) {
		super(context, formatterContext, adapterFactory);
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		SizedIterable iterable = getAdapterFor(valueToEncode);

		context.addImport("java.util.Arrays");
		if (iterable.getSize() > 0) {
			increaseIndent();
		}
		appendText(output, "Arrays.asList(");
		if (iterable.getSize() > 0) {
			increaseIndent();
			context.appendNewline(output);
		}

		int countWritten = 0;

		for (Object v : iterable) {
			writeValue(v, output, mode);
			countWritten++;
			// Comparing the running count with the adapter's size keeps the comma off the last
			// element: with three elements, commas follow only the first and second.
			if (countWritten < iterable.getSize()) {
				appendText(output, ",");
				context.appendNewline(output);
			}
		}

		// The inner level is popped before the final newline, so the closing parenthesis sits one
		// level out from the elements.
		if (iterable.getSize() > 0) {
			decreaseIndent();
			context.appendNewline(output);
		}
		appendText(output, ")");
		if (iterable.getSize() > 0) {
			decreaseIndent();
		}
	}
}
