package app.utils.connman.auth;

import java.util.Set;

import app.utils.connman.Connection;

/**
 * Adds a mechanism's connection-string options, such as "authSource=x", to the given set.
 */
public interface MechanismOptions {
    void addOptions(Connection connection, Set<String> options);
}
