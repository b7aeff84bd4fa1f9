/*
 * Marks a connection as LDAP; the registry routes PLAIN credentials here, and no other credential
 * field is copied.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class LdapAuthenticator implements Authenticator {
    public LdapAuthenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.LDAP);
    }
}
