/*
 * Writes a null value as a new BsonNull() expression instead of the Java null literal, and
 * registers the org.bson.BsonNull import; the input is not read.
 */
package t3.utils.codegen.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NullWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	NullWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		context.addImport("org.bson.BsonNull");
		appendText(output, "new BsonNull()");
	}
}
