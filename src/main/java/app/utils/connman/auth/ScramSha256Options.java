/*
 * Adds the auth source and SCRAM-SHA-256 mechanism name to a shared option set, each as a
 * key=value string, for connections marked SHA256.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class ScramSha256Options implements MechanismOptions {
    public ScramSha256Options() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_256.getMechanismName());
    }
}
