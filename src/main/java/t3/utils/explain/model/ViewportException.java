package t3.utils.explain.model;

/**
 * Special exception occurring in case of improper access to a {@link NodeState} instance.
 */
public class ViewportException extends IllegalArgumentException {
	
/**
 * Thrown by NodeState coordinate conversions when a coordinate leaves the node's region.
 */
public ViewportException(String message) {
	super(message);
}

}
