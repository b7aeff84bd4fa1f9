/*
 * Marks a connection as using AWS authentication and copies the credential's AWS_SESSION_TOKEN
 * mechanism property onto it.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class AwsAuthenticator implements Authenticator {
    public AwsAuthenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.MONGODB_AWS);
        String sessionToken = (String) credential.getMechanismProperty("AWS_SESSION_TOKEN", null);
        // Without a token, the connection's stored token is not set here.
        if (sessionToken != null) {
            connection.setAwsSessionToken(sessionToken);
        }
    }
}
