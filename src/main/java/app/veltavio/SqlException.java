/*
 * Unchecked exception for SQL failures.
 */
package app.veltavio;

public class SqlException extends RuntimeException {

    public SqlException(String message, Throwable cause) {
        super(message, cause);
    }

    public SqlException(String sql, String params, Throwable cause) {
        // Calls cause.getMessage(), so cause must be non-null; the parameters follow after a blank
        // line.
        this(String.format("Unable to execute %s: %s\n\n%s", sql, cause.getMessage(), params), cause);
    }

    public SqlException(String message) {
        super(message);
    }
}
