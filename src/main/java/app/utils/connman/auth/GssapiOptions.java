/*
 * Adds GSSAPI options to a shared option set: the connection's auth database and the mechanism
 * name, plus a service name only when the connection reports having one.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class GssapiOptions implements MechanismOptions {
    public GssapiOptions() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.GSSAPI.getMechanismName());
        if (connection.hasGssapiServiceName()) {
            options.add("gssapiServiceName=" + connection.getGssapiServiceName());
        }

    }
}
