/*
 * Names the operation that opened a connection; toString gives each constant a readable label, and
 * OTHER falls through to the default branch, which reads "This feature".
 */
package app.utils.connman;

public enum ConnectionOpenSource {
    MIGRATION_TO_SQL,
    MIGRATION_FROM_SQL,
    SQL_IMPORT,
    SQL_EXPORT,
    OTHER;

    @Override
    public String toString() {
        switch (this) {
            case MIGRATION_TO_SQL:
                return "Migration to SQL";
            case MIGRATION_FROM_SQL:
                return "Migration from SQL";
            case SQL_IMPORT:
                return "SQL Import";
            case SQL_EXPORT:
                return "SQL Export";
            default:
                return "This feature";
        }
    }
}
