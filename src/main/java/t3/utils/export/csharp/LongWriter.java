/*
 * Renders a Long as a C# BsonInt64 constructor call and registers MongoDB.Bson.
 */
package t3.utils.export.csharp;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class LongWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	LongWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		Long v = (Long)value;
		
		serializer.addImport("MongoDB.Bson");
		// The L suffix makes the literal a C# long, for example 5 gives "new BsonInt64(5L)".
		appendText(appendable, "new BsonInt64(" + v.toString() + "L)");
	}
	
}
