/*
 * Marker type for predicate nodes; the builder rejects unknown implementations with
 * UnsupportedOperationException.
 */
package t3.veltavio.query;

public interface Query {
}
