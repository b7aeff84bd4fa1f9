/*
 * Names the three text columns of a table that links a collection name to its id and summary id,
 * each constant keeping its column name.
 */
package app.sync.changelog;

/**
	 *  collection_name TEXT,
	 *  collection_id TEXT,
	 *    collection_summary_id TEXT,
	 *
 */
public enum CollectionColumn {
    collectionName("collection_name", String.class),
    collectionId("collection_id", String.class),

    collectionSummaryId("collection_summary_id", String.class);

    private final String name;

    private Class javaClassType;
    /**
     * The $table_name token must be replaced with a real table name before this statement can run.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)";

    CollectionColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    public String getName(){
        return this.name;
    }




}
