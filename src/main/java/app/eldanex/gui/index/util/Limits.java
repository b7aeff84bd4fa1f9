/*
 * Holds one shared constant, a default limit of 100.
 */
package app.eldanex.gui.index.util;

public interface Limits {
    public static final int DEFAULT_LIMIT = 100;
}
