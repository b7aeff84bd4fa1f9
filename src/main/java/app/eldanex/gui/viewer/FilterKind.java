package app.eldanex.gui.viewer;

/**
 * Kinds of GridFS file filters.
 */
enum FilterKind
{
    /**
     * FilterKind lists the ways GridFS files can be filtered: by name or id, by upload date before
     * or after, and by smaller or larger size.
     */
    FILE_NAME,
    ID,
    UPLOADED_BEFORE,
    UPLOADED_AFTER,
    SMALLER,
    LARGER
}
