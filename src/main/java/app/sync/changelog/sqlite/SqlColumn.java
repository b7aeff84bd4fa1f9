package app.sync.changelog.sqlite;

/**
 * a definition class for a sqlite table. each row contains field of action_id, document_id,
 * time, data_type, data.
 */
public enum SqlColumn {
	actionId("action_id", Long.class),
	/**
	 * Document id and data are stored as raw bytes; there is no document_id_typed column in this
	 * layout.
	 */
	documentId("document_id", byte[].class),
	time("time", String.class),
	dataType("data_type", Integer.class),
	data("data", byte[].class);

    private final String name;

    private Class javaClassType;

    SqlColumn(String name, Class javaClassType){
    	this.name = name;
    	this.javaClassType = javaClassType;
    }
    public String getName(){
    	return this.name;
    }


}
