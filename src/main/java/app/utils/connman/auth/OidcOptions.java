/*
 * Adds the OIDC auth source and mechanism name to a shared option set, with no mechanism
 * properties, for a connection marked OIDC.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class OidcOptions implements MechanismOptions {
    public OidcOptions() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_OIDC.getMechanismName());
    }
}
