/*
 * Builds a one-line display label for a connection. It adds an [SSL] tag and then an [SSH] tag
 * when each is enabled. It then appends the text from a Describer chosen by the connection's
 * mechanism display name, from a static table filled at class load.
 */
package app.utils.connman.description;

import java.util.HashMap;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class ConnectionDescriber {
    private static final HashMap<String, Describer> describersByName = new HashMap();

    public ConnectionDescriber() {
    }

    public static String describe(Connection4 connection) {
        StringBuilder description = new StringBuilder();
        if (connection.isSslEnabled()) {
            description.append("[SSL] ");
        }

        if (connection.isSshEnabled()) {
            description.append("[SSH] ");
        }

        // An unregistered mechanism gives a null Describer and a NullPointerException here.
        // Example: SSL on, SSH off, SCRAM user u on database admin gives "[SSL] u @ admin".
        description.append(describersByName.get(connection.getAuthMechanism().getDisplayName()).describe(connection));
        return description.toString();
    }

    static {
        describersByName.put(AuthMechanism.NONE.getDisplayName(), new NoneDescriber());
        describersByName.put(AuthMechanism.SHA1.getDisplayName(), new ScramDescriber());
        describersByName.put(AuthMechanism.SHA256.getDisplayName(), new ScramDescriber());
        describersByName.put(AuthMechanism.KERBEROS.getDisplayName(), new KerberosDescriber());
        describersByName.put(AuthMechanism.LDAP.getDisplayName(), new LdapDescriber());
        describersByName.put(AuthMechanism.X509.getDisplayName(), new X509Describer());
        describersByName.put(AuthMechanism.MONGODB_AWS.getDisplayName(), new AwsDescriber());
        describersByName.put(AuthMechanism.OIDC.getDisplayName(), new OidcDescriber());
    }
}
