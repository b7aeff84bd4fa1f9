/*
 * Writes the BSON undefined value as a new BsonUndefined() expression and registers the
 * org.bson.BsonUndefined import; the input value is not read.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class UndefinedWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	UndefinedWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		context.addImport("org.bson.BsonUndefined");
		appendText(output, "new BsonUndefined()");
	}
}
