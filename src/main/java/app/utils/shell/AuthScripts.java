/*
 * Turns a connection's authentication settings into one line of mongo shell JavaScript, and turns
 * the output of a failed attempt into a message for the user. authCommandFor picks a builder by
 * mechanism, and each builder passes user-supplied values through StringEscaper.ESCAPER before
 * placing them inside double-quoted JavaScript strings. MongoShell runs the generated line and
 * compares its printed result to 1. When that check fails it calls authFailureMessage with the
 * trimmed output.
 */
package app.utils.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.AppInfo;
import app.utils.connman.Connection4;
import t3.utils.datefilter.StringEscaper;

class AuthScripts {

    public static String authCommandFor(final Connection4 connection) {

        // SHA1, SHA256 and any mechanism without its own case all produce the plain db.auth(user,
        // password) form. The LDAP, Kerberos, X509 and OIDC builders authenticate against the
        // $external database.
        switch (connection.getAuthMechanism()) {
            case SHA1:
            case SHA256:
                return scramAuthCommand(connection);
            case LDAP:
                return ldapAuthCommand(connection);
            case KERBEROS:
                return kerberosAuthCommand(connection);
            case X509:
                return x509AuthCommand(connection);
            case MONGODB_AWS:
                return awsAuthCommand(connection);
            case OIDC:
                // No user or password is sent for this mechanism, so the generated line is the
                // same for every connection.
                return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-OIDC\"});");
            default:
                return scramAuthCommand(connection);
        }
    }

    private static String scramAuthCommand(final Connection4 connection) {
        return String.format(
            "db.auth(\"%s\", \"%s\");",
            StringEscaper.ESCAPER.escape(connection.getUsername()),
            StringEscaper.ESCAPER.escape(connection.getPassword().getPassword())
        );
    }

    private static String ldapAuthCommand(final Connection4 connection) {
        return String.format(
            "db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\"});",
            StringEscaper.ESCAPER.escape(connection.getUsername()),
            StringEscaper.ESCAPER.escape(connection.getPassword().getPassword())
        );
    }

    /**
     * Builds the option list in a fixed order (mechanism, user, optional pwd, serviceName) and
     * joins it with commas. For user u1, service name mongodb and no password the result is
     * db.getSiblingDB("$external").auth({mechanism: "GSSAPI", user: "u1", serviceName:
     * "mongodb"}).
     */
    private static String kerberosAuthCommand(final Connection4 connection) {
        final List<String> options = new ArrayList<>(4);
        options.add("mechanism: \"GSSAPI\"");
        options.add(String.format("user: \"%s\"", StringEscaper.ESCAPER.escape(connection.getUsername())));
        // The password is only seen as a char array inside useChars, and pwd is added only when
        // that array is non-null and non-empty.
        connection.getPassword().useChars((Consumer<char[]>) pw -> {
            if (pw != null && pw.length > 0) {
                options.add(String.format("pwd: \"%s\"", StringEscaper.ESCAPER.escape(new String(pw))));
            }
        });
        options.add(String.format("serviceName: \"%s\"", StringEscaper.ESCAPER.escape(connection.getServiceName())));
        return String.format("db.getSiblingDB(\"$external\").auth({%s})", String.join(", ", options));
    }

    private static String x509AuthCommand(final Connection4 connection) {
        // An empty username leaves the user field out entirely rather than sending an empty
        // string.
        if (connection.getUsername().isEmpty()) {
            return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
        } else {
            return String.format(
                "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
                StringEscaper.ESCAPER.escape(connection.getUsername())
            );
        }
    }

    private static String awsAuthCommand(final Connection4 connection) {
        return String.format(
            "db.auth({mechanism: \"MONGODB-AWS\", user: \"%s\", pwd: \"%s\"});",
            StringEscaper.ESCAPER.escape(connection.getUsername()),
            StringEscaper.ESCAPER.escape(connection.getPassword().getPassword())
        );
    }

    /**
     * Picks one of three texts to follow the fixed heading. An LDAP or Kerberos attempt rejected
     * for an unsupported mechanism gets a pointer to the enterprise shell. A connection with no
     * password whose output asks for pwd gets a note that a password is required. Otherwise the
     * shell's own output is used, which for Kerberos is wrapped in a comparison of the connection
     * user with the OS user.name property.
     */
    public static String authFailureMessage(final Connection4 connection, final String authOutput) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Authentication Failed.\n\n");

        boolean isEnterpriseAuth = false;
        boolean isKerbAuth = false;
        switch(connection.getAuthMechanism()) {
            // KERBEROS has no break, so it also falls into the LDAP case and sets
            // isEnterpriseAuth.
            case KERBEROS:
                isKerbAuth = true;
            case LDAP:
                isEnterpriseAuth = true;
                break;
            default:
                break;
        }

        if (isEnterpriseAuth
            && (authOutput.contains("Missing expected field \"mechanism\"")
            || authOutput.contains("Unsupported mechanism")
            || authOutput.contains("mechanism GSSAPI is not supported")
            || authOutput.contains("mechanism support not"))) {
            sb.append("KERBEROS and LDAP authentication methods are not supported by the currently configured MongoDB Shell.");
            sb.append("\n\nPlease configure ");
            sb.append(AppInfo.getName());
            sb.append(" to use the Enterprise shell:\n\nYou can download it at:\nhttps://www.mongodb.com/download-center/enterprise");
        } else if (!connection.hasPassword() && authOutput.contains("Missing expected field \"pwd\"")) {
            sb.append("Password is explicitly required for an IntelliShell connection with the given authentication method  and configuration.");
        } else {
            if (isKerbAuth) {
                // Explain the cross-user case, where the logged-in OS user differs from the connection user.
                sb.append(String.format("%s%n%nYou are attempting to authenticate as '%s' but are logged in as '%s'." +
                        "%nThis mode is not supported in some configurations.%n%nYou may need to explicitly obtain " +
                        "the Kerberos ticket for '%s'.%nKerberos tickets can be obtained by using the 'kinit' or the 'klist' " +
                        "program from your shell or command line.",
                    authOutput, connection.getUsername(), System.getProperty("user.name"), connection.getUsername()));
            } else {
                // Just output the original failure message from the mongo shell
                sb.append(authOutput);
            }
        }
        return sb.toString();
    }
}
