/*
 * Renders BSON binary data as a PHP MongoDB Binary constructor call. The bytes become a
 * comma-separated list of hex literals passed to pack, and the BSON subtype byte is mapped to the
 * matching Binary class constant.
 */
package app.utils.php.bson;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.OutputMode;
import app.utils.TextUtils2;
import t3.utils.extjson.writers.AbstractValueWriter;

class BinaryFormatter extends AbstractValueWriter {
   final PhpValueFormatter writer;

   BinaryFormatter(PhpValueFormatter writer) {
      super();
      this.writer = writer;
   }

   @Override
   public void write(Object value, StringBuilder buffer, OutputMode mode) {
      Binary binary = (Binary) value;
      writer.addImport("MongoDB\\BSON\\Binary");
      StringWriter dataWriter = new StringWriter();
      byte[] data = binary.getData();

      for (int i = 0; i < data.length; ++i) {
         if (i > 0) {
            dataWriter.write(", ");
         }

         // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 prints as 0xff
         // instead of a negative number.
         dataWriter.write(String.format("0x%02x", data[i] & 0xFF));
      }

      byte typeValue = binary.getType();
      String typeConst;
      if (typeValue == BsonBinarySubType.BINARY.getValue()) {
         typeConst = "Binary::TYPE_GENERIC";
      } else if (typeValue == BsonBinarySubType.FUNCTION.getValue()) {
         typeConst = "Binary::TYPE_FUNCTION";
      } else if (typeValue == BsonBinarySubType.OLD_BINARY.getValue()) {
         typeConst = "Binary::TYPE_OLD_BINARY";
      } else if (typeValue == BsonBinarySubType.UUID_LEGACY.getValue()) {
         typeConst = "Binary::TYPE_OLD_UUID";
      } else if (typeValue == BsonBinarySubType.UUID_STANDARD.getValue()) {
         typeConst = "Binary::TYPE_UUID";
      } else if (typeValue == BsonBinarySubType.MD5.getValue()) {
         typeConst = "Binary::TYPE_MD5";
      } else if (typeValue == BsonBinarySubType.USER_DEFINED.getValue()) {
         typeConst = "Binary::TYPE_USER_DEFINED";
      } else {
         // A subtype without a named constant falls back to the user-defined constant, and a
         // trailing comment with the byte in hex is queued so the real subtype stays visible.
         typeConst = "Binary::TYPE_USER_DEFINED";
         writer.queueLine(" // " + TextUtils2.formatHexByte(typeValue));
      }

      // Bytes 0x01 and 0xff with subtype 0 give new Binary(pack(<quoted C*>, 0x01, 0xff),
      // Binary::TYPE_GENERIC). Empty data is written as '' instead of a pack call.
      appendText(buffer, "new Binary(" +
                         (data.length > 0
                          ? "pack(" + PhpValueFormatter.quoteString("C*") + ", " + dataWriter.toString() + ")"
                          : "''") +
                         ", " + typeConst + ")");
   }
}
