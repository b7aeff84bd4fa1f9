/*
 * Maps a driver MongoCredential to the Authenticator that applies its mechanism to a Connection4.
 * A static table keyed by the driver's mechanism name is filled once at class load.
 * getAuthenticator looks the credential's mechanism up in that table.
 */
package app.utils.connman.auth;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

import java.util.HashMap;

public class AuthenticatorRegistry {
    private static final HashMap<String, Authenticator> authenticatorsByName = new HashMap();

    public AuthenticatorRegistry() {
    }

    public static Authenticator getAuthenticator(MongoCredential credential) {
        AuthenticationMechanism mechanism = credential.getAuthenticationMechanism();
        // A credential with no mechanism set, or one whose name is not in the table, yields null,
        // so callers must check before use.
        return mechanism == null ? null : authenticatorsByName.get(mechanism.getMechanismName());
    }

    static {
        authenticatorsByName.put(AuthenticationMechanism.SCRAM_SHA_1.getMechanismName(), new ScramSha1Authenticator());
        authenticatorsByName.put(AuthenticationMechanism.SCRAM_SHA_256.getMechanismName(), new ScramSha256Authenticator());
        authenticatorsByName.put(AuthenticationMechanism.MONGODB_X509.getMechanismName(), new X509Authenticator());
        authenticatorsByName.put(AuthenticationMechanism.GSSAPI.getMechanismName(), new KerberosAuthenticator());
        authenticatorsByName.put(AuthenticationMechanism.MONGODB_AWS.getMechanismName(), new AwsAuthenticator());
        authenticatorsByName.put(AuthenticationMechanism.PLAIN.getMechanismName(), new LdapAuthenticator());
        authenticatorsByName.put(AuthenticationMechanism.MONGODB_OIDC.getMechanismName(), new OidcAuthenticator());
    }
}
