/*
 * Writes a BsonTimestamp as a legacy BSONTimestamp constructor call with its seconds and
 * increment. For example, time 1600000000 and increment 3 give new BSONTimestamp(1600000000, 3).
 * Any other input only logs a warning and writes nothing.
 */
package t3.utils.codegen.bson;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class TimestampWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	TimestampWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		if (valueToEncode instanceof BsonTimestamp) {
			BsonTimestamp value = (BsonTimestamp) valueToEncode;
			int timeSecs = value.getTime();
			int order = value.getInc();
			context.addImport("org.bson.types.BSONTimestamp");
			appendText(output, "new BSONTimestamp(" + timeSecs + ", " + order + ")");
		} else {
			Logger.warn("Invalid timestamp serialization: " + valueToEncode);
		}
	}
}
