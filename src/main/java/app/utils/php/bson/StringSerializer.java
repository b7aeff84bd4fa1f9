/*
 * Writes a Java string value as a PHP string literal by casting it and passing it to
 * PhpValueFormatter.quoteString.
 */
package app.utils.php.bson;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class StringSerializer extends AbstractValueWriter {
	final PhpValueFormatter formatter;

	StringSerializer(PhpValueFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public void write(Object value, StringBuilder buffer, OutputMode mode) {
		appendText(buffer, PhpValueFormatter.quoteString((String) value));
	}
}
