package app.utils.docsview;

/**
 * Interface to indicate whether a resource can be modified.
 */
@FunctionalInterface
public interface ReadOnlyAware
{
	/**
	 * Check whether the resource is read only
	 */
	boolean isReadOnly();
	
	/**
	 * Check whether the resource is modifiable
	 */
	default boolean isWritable() {
		// Always the negation of isReadOnly, so implementors supply only that one method.
		return !isReadOnly();
	}
}
