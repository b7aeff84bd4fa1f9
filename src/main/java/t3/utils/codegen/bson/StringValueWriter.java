/*
 * Writes a String by passing it to the shared formatter's quote method and appending the result;
 * no import is registered for it.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class StringValueWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	StringValueWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		String value = (String) valueToEncode;
		appendText(output, context.quote(value));
	}
}
