/*
 * Marks a connection as OIDC; nothing else is read from the credential, so mechanism properties
 * are not copied.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class OidcAuthenticator implements Authenticator {
    public OidcAuthenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.OIDC);
    }
}
