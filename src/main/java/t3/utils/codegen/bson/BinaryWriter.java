/*
 * Renders a BSON Binary as a Java expression that rebuilds it: a Binary constructor call with the
 * subtype as a cast hex byte and the data as a byte array initializer. It also registers the
 * import on the shared formatter.
 */
package t3.utils.codegen.bson;

import java.io.StringWriter;

import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.extjson.writers.AbstractValueWriter;

class BinaryWriter extends AbstractValueWriter {
	final JavaValueFormatter context;

	BinaryWriter(JavaValueFormatter context) {
		this.context = context;
	}

	@Override
	public void write(final Object valueToEncode, StringBuilder output, OutputMode mode) {
		Binary value = (Binary) valueToEncode;
		context.addImport("org.bson.types.Binary");

		// Build an array initializer for the bytes
		StringWriter array = new StringWriter();
		byte[] byteData = value.getData();
		// Padding spaces go inside the braces only when there are bytes, so an empty payload
		// yields "new byte[] {}" while bytes 1 and -2 yield "new byte[] { 1, -2 }".
		if (byteData.length > 0) {
			array.write(" ");
		}
		for (int i = 0; i < byteData.length; i++) {
			if (i > 0) {
				array.write(", ");
			}
			array.write(Byte.toString(byteData[i]));
		}
		if (byteData.length > 0) {
			array.write(" ");
		}

		appendText(output, "new Binary("
				+ "(byte) " + TextUtils2.formatHexByte(value.getType())
				+ ", new byte[] {" + array.toString() + "}"
				+ ")");
	}
}
