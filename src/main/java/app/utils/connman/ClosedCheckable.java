package app.utils.connman;

/**
 * A connection or session that can be closed and asked whether it is closed.
 */
public interface ClosedCheckable extends AutoCloseable {

	boolean isClosed();
}
