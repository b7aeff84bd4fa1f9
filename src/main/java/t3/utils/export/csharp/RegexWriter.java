/*
 * Renders a java.util.regex.Pattern or a BsonRegularExpression as a C# BsonRegularExpression call
 * that takes the quoted pattern and, when present, the quoted options. Any other type is logged
 * and writes nothing.
 */
package t3.utils.export.csharp;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.OutputMode;
import app.utils.RegexFlags;
import t3.utils.extjson.writers.AbstractValueWriter;

class RegexWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	RegexWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		String pattern, options;
		if (value instanceof Pattern) {
			Pattern v = (Pattern)value;
			pattern = v.pattern();
			// The Java flag bits are converted to option letters and then sorted, so the order is
			// stable, for example "xi" becomes "ix".
			char[] chars = RegexFlags.toFlagString(v.flags()).toCharArray();
			Arrays.sort(chars);
			options = new String(chars);

		}
		else if (value instanceof BsonRegularExpression) {
			BsonRegularExpression v = (BsonRegularExpression)value;
			pattern = v.getPattern();
			// BSON options are emitted as stored, without sorting.
			options = v.getOptions();
		}
		else {
			Logger.warn("Invalid Regex serialization: " + value);
			return;
		}
		
		serializer.addImport("MongoDB.Bson");
		// The options argument is left out when it is empty, which gives the single-argument
		// constructor form.
		appendText(appendable, "new BsonRegularExpression(" + serializer.quote(pattern) + (options.isEmpty() ? "" : (", " + serializer.quote(options))) + ")");
	}
	
}
