/*
 * Parses JSON text into document values, first turning a JsonElement into its string form; null
 * stays null, and unparsable text raises InvalidPatternException.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import t3.utils.datefilter.JsonDocuments;
import t3.utils.datefilter.ParseException2;

class JsonConverter extends ValueConverter {

    @Override
    public Object convertJson(JsonElement v) {
        if (v == null) {
            return null;
        }
        // Going through text means both inputs share one parsing path and the same error handling.
        return convertString(v.toString());
    }

    @Override
    public Object convertString(String v) {
        if (v == null) {
            return null;
        }
        try {
            return JsonDocuments.parseJson(v);
        } catch (ParseException2 ex) {
            // Any parse failure becomes InvalidPatternException, and the ParseException2 is
            // not attached as the cause.
            throw new InvalidPatternException();
        }
    }
}
