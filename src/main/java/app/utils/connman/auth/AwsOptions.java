/*
 * Adds the AWS connection-string options for a connection to a shared set: the auth source, the
 * mechanism name, and the session token when one is present.
 */
package app.utils.connman.auth;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;

import java.util.Set;

import app.utils.connman.Connection4;

public class AwsOptions implements MechanismOptions {
    public AwsOptions() {
    }

    @Override
    public void addOptions(Connection4 connection, Set<String> options) {
        options.add("authSource=" + connection.getAuthDatabase());
        options.add("authMechanism=" + AuthenticationMechanism.MONGODB_AWS.getMechanismName());
        // Null and empty tokens both skip the property option.
        if (!Strings.isNullOrEmpty(connection.getAwsSessionToken())) {
            options.add("authMechanismProperties=AWS_SESSION_TOKEN:" + connection.getAwsSessionToken());
        }

    }
}
