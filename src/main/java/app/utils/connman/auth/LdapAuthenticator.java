package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection;

/**
 * Maps a PLAIN credential onto the LDAP mechanism; it copies nothing else from the credential.
 */
public class LdapAuthenticator implements Authenticator {
    public LdapAuthenticator() {
    }

    @Override
    public void authenticate(Connection connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.LDAP);
    }
}
