/*
 * Adds the auth source and SCRAM-SHA-1 mechanism name to a shared set; because it is a set,
 * repeating an identical option adds no duplicate.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class ScramSha1Options implements MechanismOptions {
    public ScramSha1Options() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_1.getMechanismName());
    }
}
