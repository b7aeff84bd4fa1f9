package app.utils.connman;

/**
 * Supplies the error shown for a row of a connection list, or null when the row has none.
 */
@FunctionalInterface
public interface ObjectToStringFunction {
	/**
	 * A single abstract method, so a lambda can serve.
	 */
	String getErrorMessage(Object element);
}
