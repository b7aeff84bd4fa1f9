/*
 * Lists the columns of a table that holds one row per action, each constant keeping its column
 * name and a Java type.
 */
package app.sync.changelog;

/**
 * each action contains action id, capture time, change amount, content length, operation type.
 *
 */
public enum ActionColumn {
    actionId("action_id", Long.class),
    time("time", String.class),
    count("count", Integer.class),
    totalLength("total_length", Long.class),
    operationType("operation_type", Integer.class),
    operationStatus("operation_status", String.class);

    private final String name;

    private Class javaClassType;
    /**
     * The $table_name token marks where the table name goes, so this string must have it replaced
     * before it can run.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS $table_name (action_id INTEGER, time TEXT, count INTEGER, total_length INTEGER, operation_type TEXT, operation_status TEXT)";

    ActionColumn(String name, Class javaClassType){
        this.name = name;
        this.javaClassType = javaClassType;
    }
    public String getName(){
        return this.name;
    }
}
