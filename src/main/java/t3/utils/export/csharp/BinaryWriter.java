/*
 * Renders a BSON Binary value as C# source that builds a BsonBinaryData from a byte-array
 * initializer and a BsonBinarySubType member. It also registers the MongoDB.Bson namespace with
 * the shared BsonWriter. For a subtype it does not recognize, it queues a trailing line comment on
 * that writer with the raw subtype byte.
 */
package t3.utils.export.csharp;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.extjson.writers.AbstractValueWriter;

class BinaryWriter extends AbstractValueWriter {

	final BsonWriter serializer;
	
	BinaryWriter(BsonWriter serializer) {
		super();
		this.serializer = serializer;
	}

	@Override
	public void write(Object value, StringBuilder appendable, OutputMode mode) {
		Binary v = (Binary)value;
		
		serializer.addImport("MongoDB.Bson");
		StringWriter sw = new StringWriter();
		byte[] data = v.getData();
		// Non-empty arrays get a space inside each brace, so {1, -1} renders as "{ 0x01, 0xff }",
		// while an empty array renders as "{}".
		if (data.length > 0) {
			sw.write(" ");
		}
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sw.write(", ");
			}
			// Masking with 0xff turns the signed Java byte into its unsigned value, so -1 prints
			// as 0xff rather than a sign-extended ffffffff.
			sw.write(String.format("0x%02x", ((int)data[i]) & 0xff));
		}
		if (data.length > 0) {
			sw.write(" ");
		}
		String subType;
		byte t = v.getType();
		if (t == BsonBinarySubType.BINARY.getValue()) {
			subType = "Binary";
		}
		else if (t == BsonBinarySubType.FUNCTION.getValue()) {
			subType = "Function";
		}
		else if (t == BsonBinarySubType.OLD_BINARY.getValue()) {
			subType = "OldBinary";
		}
		else if (t == BsonBinarySubType.UUID_LEGACY.getValue()) {
			subType = "UuidLegacy, GuidRepresentation.JavaLegacy";
		}
		else if (t == BsonBinarySubType.UUID_STANDARD.getValue()) {
			subType = "UuidStandard, GuidRepresentation.Standard";
		}
		else if (t == BsonBinarySubType.MD5.getValue()) {
			subType = "MD5";
		}
		else if (t == BsonBinarySubType.USER_DEFINED.getValue()) {
			subType = "UserDefined";
		}
		else {
			subType = "UserDefined";
			serializer.queueLine(" // " + TextUtils2.formatHexByte(t));
		}
		appendText(appendable, "new BsonBinaryData(new byte[] {" + sw.toString() + "}, BsonBinarySubType." + subType + ")");
	}
	
}
