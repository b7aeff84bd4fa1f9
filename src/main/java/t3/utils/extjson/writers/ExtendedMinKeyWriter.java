/*
 * Writes the constant object { "$minKey" : 1 } for any value passed in.
 */
package t3.utils.extjson.writers;

import app.utils.OutputMode;

/**
 * alternative format of MinKey:
 * db.getCollection("test").insert({min: MinKey})
 */
class ExtendedMinKeyWriter extends AbstractValueWriter {
    @Override
    public void write(Object value, StringBuilder out, OutputMode outputMode) {
        appendText(out, "{ \"$minKey\" : 1 }");
    }
}
