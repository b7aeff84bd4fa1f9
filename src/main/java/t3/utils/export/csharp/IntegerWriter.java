/*
 * Renders an Integer as a bare decimal literal, with no wrapper type and no added import.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class IntegerWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	IntegerWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		appendText(appendable, ((Integer)value).toString());
	}
	
}
