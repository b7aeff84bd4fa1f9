/*
 * Four ways to turn dot-notation field names with numeric sub-fields into arrays. Each mode
 * carries a display description and a lower-case key used to store the setting.
 * fromSerializationString maps a stored key back to its mode.
 */
package app.utils.document;

import com.google.common.base.Strings;

public enum ArrayDetectionMode {

    DO_NOT_DETECT("Disabled", "disabled"),
    EXACT("Detect array elements by exact field name", "exact"),
    SQUASH("Detect arrays but omit missing elements", "squash"),
    REMOVE_EMPTY("Detect arrays but remove empty elements", "remove");

    final private String userFriendlyDescription;
    final private String serializationString;

    ArrayDetectionMode(String userFriendlyDescription, String serializationString) {
        this.userFriendlyDescription = userFriendlyDescription;
        // The key is normalized here: null becomes an empty string, then it is trimmed and
        // lower-cased. fromSerializationString normalizes its input the same way, so both sides
        // compare in one form.
        this.serializationString = Strings.nullToEmpty(serializationString).trim().toLowerCase();
    }

    public String getUserFriendlyDescription() { return this.userFriendlyDescription; }
    public static String getHelpText() {
        return "Handle mongo field names in dot notation for sub-fields that have numeric names (zero based indices) e.g. animals.0, animals.2\n" +
                "                 \n" +
                "1. Disabled: Do not detect/create arrays based on mongo field names\n" +
                "                 \n" +
                "2. Detect array elements by exact field name: convert to array while filling any missing indices with nulls.\n"+
                "e.g. x.0, x.2 --> [{value of x.0}, null, {value of x.2}.\n" +
                "                 \n" +
                "3. Detect arrays but omit missing elements: will convert them to arrays while omitting missing indices.\n"+
                "e.g. x.2, x.11 --> [{value of x.2}, {value of x.11}]\n" +
                "                 \n" +
                "4. Detect arrays but remove empty elements: same as #3 but will also remove any elements with empty values";
    }
    public String getSerializationString() { return this.serializationString; }
    public static ArrayDetectionMode fromSerializationString(String string) {
        // Because of this normalization, " EXACT " still finds EXACT. Unknown text returns null
        // rather than a default mode, so callers must handle null.
        String normalizedInput = Strings.nullToEmpty(string).trim().toLowerCase();
        for( ArrayDetectionMode mode : values() ) {
            if(mode.serializationString.equals(normalizedInput)){
                return mode;
            }
        }
        return null;
    }
}
