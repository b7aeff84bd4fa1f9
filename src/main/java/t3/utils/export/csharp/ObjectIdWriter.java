/*
 * Renders an ObjectId as a C# BsonObjectId built from its 24-digit hexadecimal string, and
 * registers MongoDB.Bson.
 */
package t3.utils.export.csharp;

import org.bson.types.ObjectId;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class ObjectIdWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	ObjectIdWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		ObjectId v = (ObjectId)value;
		
		serializer.addImport("MongoDB.Bson");
		appendText(appendable, "new BsonObjectId(new ObjectId(" + serializer.quote(v.toHexString()) + "))");
	}
	
}
