/*
 * Renders a String as a C# string literal, using BsonWriter.quote for the escaping.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class StringValueWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	StringValueWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		String v = (String)value;
		appendText(appendable, serializer.quote(v));
	}
	
}
