/*
 * Writes an ObjectId as a constructor call on its quoted 24-character hex string, which rebuilds
 * the same id, and registers the org.bson.types.ObjectId import.
 */
package t3.utils.codegen.bson;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	ObjectIdWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		ObjectId value = (ObjectId) valueToEncode;
		context.addImport("org.bson.types.ObjectId");
		appendText(output, "new ObjectId(" + context.quote(value.toHexString()) + ")");
	}
}
