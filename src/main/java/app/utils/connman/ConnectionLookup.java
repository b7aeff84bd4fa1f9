/*
 * Single-method lookup of a Connection4 by its UUID, usable as a lambda.
 */
package app.utils.connman;

import java.util.UUID;

@FunctionalInterface  // lambda-compatible
public interface ConnectionLookup {
    Connection4 findConnection2(UUID id);
}
