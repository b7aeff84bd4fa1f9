/*
 * Wraps byte arrays in BSON Binary values: a null array becomes empty, and a boolean becomes the
 * single byte 1 or 0.
 */
package app.veltavio;

import org.bson.types.Binary;

class BinaryConverter extends ValueConverter {

    @Override
    public Object convertBytes(byte[] v) {
        return v != null ? new Binary(v) : new Binary(new byte[0]);
    }

    @Override
    public Object convertBoolean(Boolean v) {
        return convertBytes(new byte[]{(byte)(v ? 1 : 0)});
    }
}
