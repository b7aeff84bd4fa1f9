/*
 * Writes a BSON Code value as a Code constructor call around the quoted JavaScript text, and
 * registers the org.bson.types.Code import with the shared formatter.
 */
package t3.utils.codegen.bson;

import org.bson.types.Code;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class CodeWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	CodeWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Code value = (Code) valueToEncode;
		context.addImport("org.bson.types.Code");
		appendText(output, "new Code(" + context.quote(value.getCode()) + ")");
	}
}
