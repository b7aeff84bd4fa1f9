/*
 * Writes a value with the writer from WriterFactory.defaultSerializers into a new buffer. It then
 * packs the text, together with the markers, line offsets and line count from the writer's state,
 * into an EncodedResult. convert is convertWith in NONE mode.
 */
package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.IntPair;
import app.utils.OutputMode;
import app.utils.ValueConverter;

/**
 * Converts values to text with the default writer set and
 * collects the marked ranges of the output.
 */
public class DefaultJsonFormatter implements ValueConverter {
	
	@Override
	public EncodedResult convert(Object value) {
		return this.convertWith(value, OutputMode.NONE);
	}
	
	@Override
	public EncodedResult convertWith(Object value, OutputMode outputMode) {
		StringBuilder buffer = new StringBuilder();

		FormatterContext writer = WriterFactory.defaultSerializers();

		writer.write(value, buffer, outputMode);

		// Read only after write returns, so the result includes every range recorded while
		// writing.
		ArrayList<IntPair> markers = writer.getState().getMarkers();

		EncodedResult ret = new EncodedResult();
		ret.text = buffer.toString();
		ret.markers = markers;
		ret.lineOffsets = writer.getState().getLineOffsets();
		ret.lineCount = writer.getState().getLineCount();
		
		return ret;
	}
}
