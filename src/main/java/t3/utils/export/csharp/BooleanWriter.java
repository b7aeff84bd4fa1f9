/*
 * Renders a Boolean as a C# BsonBoolean constructor call and registers the MongoDB.Bson namespace
 * with the shared BsonWriter.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class BooleanWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	BooleanWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		Boolean v = (Boolean)value;
		
		serializer.addImport("MongoDB.Bson");
		appendText(appendable, "new BsonBoolean(" + (v ? "true" : "false") + ")");
	}
	
}
