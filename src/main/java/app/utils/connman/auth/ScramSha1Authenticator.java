/*
 * Marks a connection as SCRAM-SHA-1; user name, password and source are not touched here, only the
 * mechanism is set.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class ScramSha1Authenticator implements Authenticator {
    public ScramSha1Authenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.SHA1);
    }
}
