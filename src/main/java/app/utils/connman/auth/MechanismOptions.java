/*
 * Contract for adding a mechanism's connection-string options to a caller-supplied set.
 */
package app.utils.connman.auth;

import java.util.Set;

import app.utils.connman.Connection4;

public interface MechanismOptions {
    void addOptions(Connection4 connection, Set<String> options);
}
