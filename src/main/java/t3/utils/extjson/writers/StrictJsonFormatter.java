/*
 * Builds an EncodedResult from the writer returned by WriterFactory.extendedShellSerializers. It
 * holds the text written into a new buffer plus the markers, line offsets and line count from that
 * writer's state. convert is the same call in NONE mode.
 */
package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.IntPair;
import app.utils.OutputMode;
import app.utils.ValueConverter;

/**
 * Converts values to text with the strict writer set and
 * collects the marked ranges of the output.
 */

public class StrictJsonFormatter implements ValueConverter {
	
	@Override
	public EncodedResult convert(Object value) {
		return this.convertWith(value, OutputMode.NONE);
	}
	
	@Override
	public EncodedResult convertWith(Object value, OutputMode outputMode) {
			StringBuilder buffer = new StringBuilder();

			FormatterContext writer = WriterFactory.extendedShellSerializers();

			// The output mode is passed unchanged to the top writer, which decides how nested
			// values receive it.
			writer.write(value, buffer, outputMode);

			ArrayList<IntPair> markers = writer.getState().getMarkers();

			EncodedResult ret = new EncodedResult();
			ret.text = buffer.toString();
			ret.markers = markers;
			ret.lineOffsets = writer.getState().getLineOffsets();
			ret.lineCount = writer.getState().getLineCount();
			
			return ret;
	}
}
