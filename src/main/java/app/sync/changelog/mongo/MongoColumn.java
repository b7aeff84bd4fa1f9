package app.sync.changelog.mongo;

/**
 * defined table columns of the relational database.
 * every table contains rows as
 *   action_id INTEGER,
 *   document_id BLOB,
 *   time TEXT,
 *   data_type INTEGER,
 *   data BLOB
 *   document_id_typed BLOB
 */
public enum MongoColumn {
    actionId("action_id", Long.class),
    documentId("document_id", byte[].class),
    time("time", String.class),
    dataType("data_type", Integer.class),
    /**
     * The enum constant is named change but maps to the data column.
     */
    change("data", byte[].class),
    documentIdTyped("document_id_typed", byte[].class);

    private final String name;

    private Class javaClassType;

    MongoColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    public String getName(){
        return this.name;
    }
}
