/*
 * Anything that can render itself as a SQL statement string.
 */
package app.veltavio;

public interface Statement2 {
    String toSqlString();
}
