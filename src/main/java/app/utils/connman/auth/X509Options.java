/*
 * Adds the auth source and MONGODB-X509 mechanism name to a shared option set; SSL options, if
 * any, are not added here.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class X509Options implements MechanismOptions {
    public X509Options() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_X509.getMechanismName());
    }
}
