package app.utils;

/**
 * Marker interface.
 *
 */
public interface Marker {
}
