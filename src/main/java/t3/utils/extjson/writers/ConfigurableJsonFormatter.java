package t3.utils.extjson.writers;

import java.util.ArrayList;

import app.utils.EncodedResult;
import app.utils.IntPair;
import app.utils.OutputMode;
import app.utils.ValueConverter;

/**
 * Converts values to text with a writer set chosen by the
 * given flag and collects the marked ranges of the output.
 */
public class ConfigurableJsonFormatter implements ValueConverter {

	/**
	 * Passed to WriterFactory to pick the writer set.
	 */
	private boolean relaxed;
	
	public ConfigurableJsonFormatter(boolean relaxed){
		this.relaxed= relaxed;
	}
	
	@Override
	public EncodedResult convert(Object value) {
		return this.convertWith(value, OutputMode.NONE);
	}
	
	@Override
	public EncodedResult convertWith(Object value, OutputMode outputMode) {
		StringBuilder buffer = new StringBuilder();

		// A new writer per call, so no state is shared between conversions.
		FormatterContext writer = WriterFactory.configurableWriter(relaxed);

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
