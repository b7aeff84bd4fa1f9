/*
 * An unchecked exception with only the implicit no-argument constructor.
 */
package app.db.query;

public class DatabaseException extends RuntimeException {
}
