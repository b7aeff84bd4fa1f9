/*
 * Writes a value with WriterFactory.shellSerializers(false) into a new buffer. It returns the text
 * in an EncodedResult together with the markers, line offsets and line count read from the
 * writer's state. convert is the same call in NONE mode.
 */
package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.IntPair;
import app.utils.OutputMode;
import app.utils.ValueConverter;

/**
 * Converts values to text with the shell writer set and
 * collects the marked ranges of the output.
 */
public class ShellJsonFormatter implements ValueConverter {
	
	@Override
	public EncodedResult convert(Object value) {
		return this.convertWith(value, OutputMode.NONE);
	}
	
	@Override
	public EncodedResult convertWith(Object value, OutputMode outputMode) {
		// A new buffer per call, so the result text holds only this value.
		StringBuilder buffer = new StringBuilder();


		FormatterContext writer = WriterFactory.shellSerializers(false);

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
