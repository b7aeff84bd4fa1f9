package app.utils.docsview;

/** determines what documents will be searched. */
public enum SearchScope {
    /** Only searches the current document. */
    CURRENT_DOCUMENT,
    /** Searches documents in the current result set. */
    RESULT_SET,
    /** Searches documents in the current result set. Only includes documents where the field is present. */
    RESULT_SET_WITH_FIELD_PRESENT,
    /** Searches documents in the current result set. Only includes documents where the field is not present. */
    RESULT_SET_WITH_FIELD_NOT_PRESENT,
    /** Searches all documents. */
    ALL_DOCUMENTS,
    /** Searches all documents. Only includes documents where the field is present. */
    ALL_DOCUMENTS_WITH_FIELD_PRESENT,
    /** Searches all documents. Only includes documents where the field is not present. */
    ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT
}
