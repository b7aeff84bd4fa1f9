/*
 * Marks a connection as SCRAM-SHA-256; no credential field is read, so only the connection's
 * mechanism changes here.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class ScramSha256Authenticator implements Authenticator {
    public ScramSha256Authenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.SHA256);
    }
}
