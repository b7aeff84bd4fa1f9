package app.utils;

/**
 * Checks on JSON query text typed by the user.
 */
public final class JsonText {

    private JsonText() {
    }

    /** True for blank text, "{}" and text that does not parse or parses to an empty document. */
    public static boolean isEmptyDocument(String json) {
        return TextUtils.isEmptyDocument(json);
    }
}
