/*
 * The SQL statement kinds, each carrying its keyword text as a display name; for example,
 * INSERT_INTO shows as "INSERT INTO".
 */
package t3.utils.sqlexport;

public enum SqlStatementType {
    CREATE_TABLE("CREATE TABLE"),
    ALTER_TABLE("ALTER TABLE"),
    DROP_TABLE("DROP TABLE"),
    INSERT_INTO("INSERT INTO");

    private final String displayName;

    SqlStatementType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
