/*
 * Turns hex strings and byte arrays into BSON ObjectIds.
 */
package app.veltavio;

import java.util.Arrays;

import org.bson.types.ObjectId;

class ObjectIdConverter extends ValueConverter {

  /**
   * Fits any array to the 12 bytes an ObjectId needs. Null gives 12 zero bytes, shorter arrays are
   * zero-padded at the end, and longer arrays keep their last 12 bytes, so 14 bytes keep bytes 2
   * to 13.
   */
  public static byte[] toObjectIdBytes(byte[] arr) {
    if (arr == null)
      return new byte[12];
    if (arr.length < 12)
      return Arrays.copyOf(arr, 12);
    if (arr.length > 12)
      return Arrays.copyOfRange(arr, arr.length - 12, arr.length);
    return arr;
  }

  @Override
  public Object convertString(String value) {
    // Only strings that pass isValid are parsed, and a parse failure still falls back to the base
    // conversion.
    if (ObjectId.isValid(value)) {
      try {
        return new ObjectId(value);
      }
      catch (IllegalArgumentException err) {
        //error ignored - delegate to base
      }
    }
    return super.convertString(value);
  }

  @Override
  public Object convertBytes(byte[] value) {
    return value == null ? super.convertBytes(null) : new ObjectId(toObjectIdBytes(value));
  }
}
