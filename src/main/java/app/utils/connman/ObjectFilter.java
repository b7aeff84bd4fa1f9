package app.utils.connman;

/**
 * Decides whether a row of a connection list is marked (underlined) in the table.
 */
@FunctionalInterface
public interface ObjectFilter {
	/**
	 * A single abstract method, so a lambda can serve.
	 */
	boolean accept(Object element);
}
