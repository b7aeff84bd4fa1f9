/*
 * Converts between ObjectId field values and ObjectId's 12-byte big-endian layout. toHex packs
 * timestamp, randomValue1, randomValue2 and counter through toBytes and writeBytes into 24
 * lowercase hex characters. The getters reverse this for the three non-timestamp fields by
 * hex-decoding oid.toHexString() and reassembling byte slices. The layout is bytes 0–3 for
 * timestamp, 4–6 for randomValue1, 7–8 for randomValue2 and 9–11 for counter. The class holds no
 * state.
 */
package t3.utils.bson;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.bson.assertions.Assertions;
import org.bson.types.ObjectId;

public class ObjectIdCodec {
	private static final int OBJECT_ID_BYTES = 12;

	private static final int BITS_PER_BYTE = 8;

	private static final char[] HEX_DIGITS = new char[] {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public String toHex(int timestamp, int randomValue1, short randomValue2, int counter) {
		char[] chars = new char[24];
		int i = 0;
		byte[] bytes = toBytes(timestamp, randomValue1, randomValue2, counter);
		for (byte b : bytes) {
			// The arithmetic shift sign-extends negative bytes, but the 0xF mask keeps only the
			// high nibble. For example, (byte)0xA5 is -91, -91 >> 4 is 0xFFFFFFFA, and masking
			// gives 0xA, so the pair written is "a5".
			chars[i++] = HEX_DIGITS[b >> 4 & 0xF];
			chars[i++] = HEX_DIGITS[b & 0xF];
		}
		return new String(chars);
	}

	private byte[] toBytes(int timestamp, int randomValue1, short randomValue2, int counter) {
		// Bytes are put one at a time in a fixed order, so the result does not depend on the
		// buffer's byte order. After exactly 12 puts the backing array is full.
		ByteBuffer buffer = ByteBuffer.allocate(12);
		writeBytes(buffer, timestamp, randomValue1, randomValue2, counter);
		return buffer.array();
	}

	private void writeBytes(ByteBuffer buffer, int timestamp, int randomValue1, short randomValue2, int counter) {
		Assertions.notNull("buffer", buffer);
		Assertions.isTrueArgument("buffer.remaining() >=12", buffer.remaining() >= 12);
		buffer.put(extractByte3(timestamp));
		buffer.put(extractByte2(timestamp));
		buffer.put(extractByte1(timestamp));
		buffer.put(extractByte0(timestamp));
		// Only the low three bytes of randomValue1 are written, and its top byte is dropped;
		// counter below is treated the same way.
		buffer.put(extractByte2(randomValue1));
		buffer.put(extractByte1(randomValue1));
		buffer.put(extractByte0(randomValue1));
		buffer.put(extractHighByte(randomValue2));
		buffer.put(extractLowByte(randomValue2));
		buffer.put(extractByte2(counter));
		buffer.put(extractByte1(counter));
		buffer.put(extractByte0(counter));
	}

	private static byte extractByte3(int val) {
		return (byte) (val >> 24);
	}

	private static byte extractByte2(int val) {
		return (byte) (val >> 16);
	}

	private static byte extractByte1(int val) {
		return (byte) (val >> 8);
	}

	private static byte extractByte0(int val) {
		return (byte) val;
	}

	private static byte extractHighByte(short val) {
		return (byte) (val >> 8);
	}

	private static byte extractLowByte(short val) {
		return (byte) val;
	}

	public int getRandomValue1(ObjectId oid) {
		byte[] bytes = Hex.decode(oid.toHexString());
		// The copied range ends before index 7, so it holds bytes 4, 5 and 6. For example, 0x01
		// 0x02 0x03 builds up to 0x010203 = 66051. The result always lies in 0..0xFFFFFF.
		bytes = Arrays.copyOfRange(bytes, 4, 7);
		int value = Byte.toUnsignedInt(bytes[0]);
		value <<= BITS_PER_BYTE;
		value += Byte.toUnsignedInt(bytes[1]);
		value <<= BITS_PER_BYTE;
		value += Byte.toUnsignedInt(bytes[2]);
		return value;
	}

	public short getRandomValue2(ObjectId oid) {
		byte[] bytes = Hex.decode(oid.toHexString());
		bytes = Arrays.copyOfRange(bytes, 7, 9);
		int value = Byte.toUnsignedInt(bytes[0]);
		value <<= BITS_PER_BYTE;
		value += Byte.toUnsignedInt(bytes[1]);
		// Narrowing restores the signed value that writeBytes stored. For example, bytes 0xFF 0xFF
		// give 65535, which becomes -1.
		return (short) value;
	}

	public int getCounter(ObjectId oid) {
		byte[] bytes = Hex.decode(oid.toHexString());
		bytes = Arrays.copyOfRange(bytes, 9, 12);
		int value = Byte.toUnsignedInt(bytes[0]);
		value <<= BITS_PER_BYTE;
		value += Byte.toUnsignedInt(bytes[1]);
		value <<= BITS_PER_BYTE;
		value += Byte.toUnsignedInt(bytes[2]);
		return value;
	}
}
