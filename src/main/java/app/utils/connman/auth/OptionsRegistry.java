/*
 * Chooses the MechanismOptions that turn a Connection4's stored mechanism back into
 * connection-string options. A static table keyed by each AuthMechanism's display name is filled
 * once at class load.
 */
package app.utils.connman.auth;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection4;

public class OptionsRegistry {
    private static final Map<String, MechanismOptions> optionsByName = new HashMap();

    public OptionsRegistry() {
    }

    public static MechanismOptions getOptions(Connection4 connection) {
        // The connection's mechanism must be non-null; a mechanism whose display name is not in
        // the table returns null.
        return optionsByName.get(connection.getAuthMechanism().getDisplayName());
    }

    static {
        optionsByName.put(AuthMechanism.NONE.getDisplayName(), new NoneOptions());
        optionsByName.put(AuthMechanism.SHA1.getDisplayName(), new ScramSha1Options());
        optionsByName.put(AuthMechanism.SHA256.getDisplayName(), new ScramSha256Options());
        optionsByName.put(AuthMechanism.KERBEROS.getDisplayName(), new GssapiOptions());
        // LDAP maps to PLAIN options, mirroring the authenticator table.
        optionsByName.put(AuthMechanism.LDAP.getDisplayName(), new PlainOptions());
        optionsByName.put(AuthMechanism.X509.getDisplayName(), new X509Options());
        optionsByName.put(AuthMechanism.MONGODB_AWS.getDisplayName(), new AwsOptions());
        optionsByName.put(AuthMechanism.OIDC.getDisplayName(), new OidcOptions());
    }
}
