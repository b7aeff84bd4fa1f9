/*
 * Single-method callback with no arguments or result, usable as a lambda.
 */
package app.utils.connman.connections;

@FunctionalInterface
public interface ConnectionChangeListener {

    void lastKnownConnectionInfosChanged();

}
