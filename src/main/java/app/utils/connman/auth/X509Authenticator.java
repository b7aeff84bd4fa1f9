/*
 * Marks a connection as X.509 and also turns SSL on for it, as X.509 authentication runs over TLS.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class X509Authenticator implements Authenticator {
    public X509Authenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.X509);
        connection.setSslEnabled(true);
    }
}
