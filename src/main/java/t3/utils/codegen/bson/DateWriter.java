/*
 * Emits a Date as generated code that parses a quoted timestamp string with SimpleDateFormat, with
 * the string produced by JavaValueFormatter.dateFormat. Because parse declares ParseException, the
 * writer registers that exception with addThrows along with both imports.
 */
package t3.utils.codegen.bson;

import java.util.Date;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DateWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	DateWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Date value = (Date) valueToEncode;
		context.addImport("java.text.SimpleDateFormat");
		context.addImport("java.text.ParseException");
		context.addThrows("ParseException");
		appendText(output, "new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSSZ\").parse("
				+ context.quote(JavaValueFormatter.dateFormat.format(value)) + ")");
	}
}
