/*
 * Renders a Decimal128 as a C# BsonDecimal128 wrapping Decimal128.Parse of the value's quoted
 * string form.
 */
package t3.utils.export.csharp;

import org.bson.types.Decimal128;

import app.utils.OutputMode;
import t3.utils.extjson.writers.AbstractValueWriter;

class Decimal128Writer extends AbstractValueWriter {

	final BsonWriter serializer;
	
	Decimal128Writer(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		Decimal128 v = (Decimal128)value;
		
		serializer.addImport("MongoDB.Bson");
		// Passing the text form through Parse keeps the exact decimal digits, which a
		// floating-point literal could lose.
		appendText(appendable, "new BsonDecimal128(Decimal128.Parse(" + serializer.quote(v.toString())+ "))");
	}
	
}
