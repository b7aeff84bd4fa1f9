/*
 * Writes a key and value pair as two call arguments: the quoted key, a comma, then the value
 * through the inherited value writing. The unchecked cast expects String keys, and a non-String
 * key fails only when getKey is used.
 */
package t3.utils.codegen.bson;

import java.util.Map;

import app.utils.OutputMode;
import t3.utils.querycode.DocumentWriter;
import t3.utils.extjson.writers.FormatterContext;

class EntryWriter extends DocumentWriter {
	final JavaValueFormatter context;

	public EntryWriter(JavaValueFormatter context, FormatterContext formatterContext) {
		super(context, formatterContext);
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Map.Entry<String, Object> entry = (Map.Entry<String, Object>) valueToEncode;
		appendText(output, context.quote(entry.getKey()));
		appendText(output, ", ");
		writeValue(entry.getValue(), output, mode);
	}
}
