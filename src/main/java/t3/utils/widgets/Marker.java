/*
 * Declares no members, so it serves only as a type that classes can implement.
 */
package t3.utils.widgets;

public interface Marker {
}
