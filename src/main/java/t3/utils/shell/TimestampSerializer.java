/*
 * Writes a BSON timestamp as Timestamp(time, inc), for example Timestamp(1500000000, 1) for
 * seconds 1500000000 and increment 1, and registers the bson.timestamp import.
 */
package t3.utils.shell;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class TimestampSerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	TimestampSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		if (value instanceof BsonTimestamp) {
			BsonTimestamp timestamp = (BsonTimestamp) value;
			int time = timestamp.getTime();
			int inc = timestamp.getInc();

			writer.addImport("bson.timestamp.Timestamp");
			appendText(buffer, "Timestamp(" + time + ", " + inc + ")");
		} else {
			// A value of any other type is only logged, and nothing is appended to the buffer.
			Logger.warn("Invalid timestamp serialization: " + value);
		}
	}
}
