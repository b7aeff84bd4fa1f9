/*
 * Marks a connection as Kerberos and copies the credential's service_name property onto it.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class KerberosAuthenticator implements Authenticator {
    public KerberosAuthenticator() {
    }

    @Override
    public void authenticate(Connection4 connection, MongoCredential credential) {
        connection.setAuthMechanism(AuthMechanism.KERBEROS);
        // When the credential lacks service_name, the default from Connection4 is stored instead.
        connection.setGssapiServiceName(credential.getMechanismProperty("service_name", Connection4.getDefaultGssapiServiceName()));
    }
}
