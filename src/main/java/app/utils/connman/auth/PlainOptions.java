/*
 * Adds the auth source and PLAIN mechanism name to a shared option set; OptionsRegistry uses it
 * for connections marked LDAP.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class PlainOptions implements MechanismOptions {
    public PlainOptions() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.PLAIN.getMechanismName());
    }
}
