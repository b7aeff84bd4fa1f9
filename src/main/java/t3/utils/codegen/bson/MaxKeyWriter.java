/*
 * Writes any MaxKey as a no-argument MaxKey constructor call and registers its import; the value
 * itself is not read, since a MaxKey carries no data.
 */
package t3.utils.codegen.bson;

import org.bson.types.MaxKey;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MaxKeyWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	MaxKeyWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		context.addImport("org.bson.types.MaxKey");
		appendText(output, "new MaxKey()");
	}
}
