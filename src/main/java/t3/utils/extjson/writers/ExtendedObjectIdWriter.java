/*
 * Renders an ObjectId as a $oid wrapper around its string form, which in the BSON library is the
 * 24-character hex form of its 12 bytes.
 */
package t3.utils.extjson.writers;

import org.bson.types.ObjectId;

import app.utils.OutputMode;

/**
 * alternative OID representation: { "$oid" : "..." }
 */
class ExtendedObjectIdWriter extends AbstractValueWriter {

    @Override
    public void write(Object value, StringBuilder out, OutputMode outputMode) {
        ObjectId objectId = (ObjectId) value;
        appendText(out, "{ \"$oid\" : \"");
        appendText(out, objectId.toString());
        appendText(out, "\" }");
    }
}
