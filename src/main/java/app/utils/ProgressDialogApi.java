package app.utils;

/**
 * What the value search looks at: field values, field names, or both.
 */
public enum ProgressDialogApi {

    /**
     * ValueSearcher compares names for every type but VALUE, and values for every type but NAME.
     */
    VALUE_NAME("Values and field names"),
    VALUE("Values"),
    NAME("Field names");

    private final String searchType;

    ProgressDialogApi(String searchType) {
        this.searchType = searchType;
    }

    /** The label shown in the search type selector. */
    public String getSearchType() {
        return searchType;
    }
}
