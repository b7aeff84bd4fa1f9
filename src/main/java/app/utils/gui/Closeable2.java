/*
 * Single-method contract for closing an object; close declares no checked exception.
 */
package app.utils.gui;

public interface Closeable2 {
    public void close();
}
