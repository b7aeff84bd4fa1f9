/*
 * Writes any MinKey as a no-argument MinKey constructor call and registers its import; the value
 * itself is not read, since a MinKey carries no data.
 */
package t3.utils.codegen.bson;

import org.bson.types.MinKey;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class MinKeyWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	MinKeyWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		context.addImport("org.bson.types.MinKey");
		appendText(output, "new MinKey()");
	}
}
