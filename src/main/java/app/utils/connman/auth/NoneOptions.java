/*
 * Options for connections without authentication; it adds nothing, so the set stays unchanged.
 */
package app.utils.connman.auth;

import java.util.Set;

import app.utils.connman.Connection4;

public class NoneOptions implements MechanismOptions {
    public NoneOptions() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
    }
}
