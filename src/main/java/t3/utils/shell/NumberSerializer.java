/*
 * Writes a Double as Python numeric text. NaN and the infinities become float() calls because
 * Python has no literals for them.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class NumberSerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	NumberSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		Double doubleVal = (Double) value;

		// In sort-clause mode, which the generator uses for sort and hint documents, the value is
		// truncated to an int: -1.0 gives -1 and 1.5 gives 1.
		if (mode == OutputMode.SORT_CLAUSE) {
			appendText(buffer, String.format("%d", doubleVal.intValue()));
			return;
		}

		if (doubleVal.isNaN()) {
			appendText(buffer, "float(\"nan\")");
		} else if (doubleVal.isInfinite()) {
			appendText(buffer, "float(\"" + (doubleVal > 0 ? "inf" : "-inf") + "\")");
		} else {
			appendText(buffer, doubleVal.toString());
		}
	}
}
