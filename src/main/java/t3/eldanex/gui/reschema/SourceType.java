package t3.eldanex.gui.reschema;

/**
 * Each source variant is one of these two kinds; the kind is passed to the MigrationSource
 * constructor.
 */
enum SourceType {
    /**
     * The source is a single collection from a database.
     */
    SINGLE_COLLECTION,
    /**
     * The source is a merged collection made up of multiple collections.
     */
    MERGE
}
