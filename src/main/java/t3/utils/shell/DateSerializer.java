/*
 * Writes a date as a Python expression that parses the date text with datetime.strptime and
 * attaches a FixedOffset time zone built from the formatted offset.
 */
package t3.utils.shell;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class DateSerializer extends AbstractValueWriter {
	final PythonValueFormatter writer;

	DateSerializer(PythonValueFormatter writer) {
		this.writer = writer;
	}

	@Override
	public void write(final Object value, StringBuilder buffer, final OutputMode mode) {
		writer.addImport("datetime.datetime");
		writer.addImport("bson.tz_util.FixedOffset");

		String isoDate = PythonValueFormatter.dateFormat.format(value);
		// The last five characters are read as a sign followed by HHMM. For "+0530", hours is 5
		// and minutes is parseInt("+30"), which is 30, giving 330. For "-0530" the result is -5
		// and -30, giving -330.
		String timezoneOffset = isoDate.substring(isoDate.length() - 5);
		int hours = Integer.parseInt(timezoneOffset.substring(0, 3));
		int minutes = Integer.parseInt(timezoneOffset.substring(0, 1) + timezoneOffset.substring(3, 5));
		String baseDateText = isoDate.substring(0, isoDate.length() - 5);

		String
			offset = "FixedOffset(" + String.format("%d", hours * 60 + minutes) + ", " + writer.quote(timezoneOffset) + ")",
			structure = "datetime.strptime(" + writer.quote(baseDateText) + ", \"%Y-%m-%d %H:%M:%S.%f\").replace(tzinfo = " + offset + ")";

		appendText(buffer, structure);
	}
}
