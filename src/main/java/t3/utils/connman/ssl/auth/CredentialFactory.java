/*
 * Turns a saved connection's authentication mechanism into a MongoDB driver credential, or null
 * when none applies. createCredential switches on the mechanism and hands off to one builder per
 * kind. The password-based builders read the secret through the connection password's withChars
 * callback and build the credential inside it. Kerberos is refused unless the JVM security
 * property naming the default login callback handler points at KerberosCallbackHandler. OIDC
 * defers token retrieval to an OidcCallbackAdapter that the driver invokes later.
 */
package t3.utils.connman.ssl.auth;

import com.google.common.base.Strings;
import com.mongodb.MongoCredential;

import java.security.Security;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection4;
import t3.utils.connman.kerberos.KerberosCallbackHandler;
import app.utils.DocLinks;

/**
 * Produces MongoCredential objects based on some saved connection settings.
 */
public class CredentialFactory {

    /**
     * Assemble the correct credential record using a connection object
     *
     * @param connection the object with the connection info
     * @return a new credential based on the connection
     * @throws Exception whenever there is a problem formulating the object
     */
    public static MongoCredential createCredential(Connection4 connection)
            throws Exception {
        // NONE and any mechanism not listed both yield null, meaning no credential is supplied.
        switch (connection.getAuthMechanism()) {
            case NONE:
                return null;
            case SHA256:
                return createScramSha256Credential(connection);
            case SHA1:
                return createScramSha1Credential(connection);
            case KERBEROS:
                // An unset property also counts as not matching, so Kerberos fails here too; the
                // property is then logged as empty via nullToEmpty. The thrown message carries
                // only the support address and code.
                if (!isDefaultCallbackHandler()) {
                    Logger.error("auth.login.defaultCallbackHandler is configured to {0} but it should not.", Strings
                            .nullToEmpty(Security
                                    .getProperty("auth.login.defaultCallbackHandler")));
                    throw new Exception(authFailureMessage());
                }
                return createGssapiCredential(connection);
            case LDAP:
                return createLdapCredential(connection);
            case X509:
                // X.509 needs only the username; no password or auth source is read.
                return MongoCredential.createMongoX509Credential(connection.getUsername());
            case MONGODB_AWS:
                return createAwsCredential(connection);
            case OIDC:
                return createOidcCredential(connection);
            default:
                return null;
        }
    }

    @NotNull
    protected static String authFailureMessage() {
        return "Authentication failed. Please notify " + DocLinks.supportEmail
                + " and provide the code K8.";
    }

    /**
     * Assemble the correct credential record given appropriate information
     *
     * @param connection the object with the connection info
     * @return a Kerberos credential
     */
    private static MongoCredential createGssapiCredential(final Connection4 connection) {
        String serviceName = connection.getServiceName();
        // A null or empty service name falls back to the Connection4 default, so SERVICE_NAME is
        // always set.
        if (Strings.isNullOrEmpty(serviceName)) {
            serviceName = Connection4.defaultServiceName();
        }

        // The realm is set under both SERVICE_REALM and REALM, so a driver that reads either key
        // sees the same value.
        // The Kerberos password, if any, reaches the login through KerberosCallbackHandler.
        return MongoCredential.createGSSAPICredential(connection
                        .getUsername())
                .withMechanismProperty("SERVICE_NAME", serviceName).withMechanismProperty("SERVICE_REALM", connection
                        .getRealm())
                .withMechanismProperty("REALM", connection
                        .getRealm())
                .withMechanismProperty("KDC", connection.getKdc())
                .withMechanismProperty("CANONICALIZE_HOST_NAME", connection
                        .getCanonicalizeHostName());
    }

    protected static boolean isDefaultCallbackHandler() {
        // Compares the fully qualified class name exactly, so a subclass or any differently named
        // handler returns false.
        return KerberosCallbackHandler.class.getCanonicalName()
                .equals(Security.getProperty("auth.login.defaultCallbackHandler"));
    }

    private static MongoCredential createAwsCredential(final Connection4 connection) {
        // The lambda builds the credential while the password chars are available, and the result
        // of withChars is cast back to MongoCredential.
        MongoCredential credential = (MongoCredential) connection.getPassword()
                .withChars((Function<char[], MongoCredential>) password -> MongoCredential.createAwsCredential(connection.getUsername(), password));
        // The session token is attached only when non-empty. For example, temporary keys that come
        // with a token get AWS_SESSION_TOKEN, while keys without one get no such property.
        if (!Strings.isNullOrEmpty(connection.getSessionToken())) {
            credential = credential.withMechanismProperty("AWS_SESSION_TOKEN", connection.getSessionToken());
        }
        return credential;
    }


    private static MongoCredential createLdapCredential(final Connection4 connection) {
        // LDAP uses the PLAIN mechanism with the fixed source $external and ignores the
        // connection's auth source.
        return (MongoCredential) connection.getPassword()
                .withChars((Function<char[], MongoCredential>) password -> MongoCredential.createPlainCredential(connection
                        .getUsername(), "$external", password));
    }

    private static MongoCredential createScramSha1Credential(final Connection4 connection) {
        // The two SCRAM builders differ only in hash algorithm; both authenticate against the
        // connection's auth source.
        return (MongoCredential) connection.getPassword()
                .withChars((Function<char[], MongoCredential>) password -> MongoCredential.createScramSha1Credential(connection
                        .getUsername(), connection.getAuthSource(), password));
    }

    private static MongoCredential createScramSha256Credential(final Connection4 connection) {
        return (MongoCredential) connection.getPassword()
                .withChars((Function<char[], MongoCredential>) password -> MongoCredential.createScramSha256Credential(connection
                        .getUsername(), connection.getAuthSource(), password));
    }

    private static MongoCredential createOidcCredential(final Connection4 connection) {
        // The username is passed as null, and the driver calls the adapter only when it needs a
        // token, not when the credential is created.
        return MongoCredential.createOidcCredential(null)
                .withMechanismProperty("OIDC_HUMAN_CALLBACK", new OidcCallbackAdapter(connection));
    }
}
