/*
 * Reads connection entries from NoSQLBooster's JSON app config and turns each parsed entry map
 * into a Connection4 carrying host, TLS, authentication and SSH tunnel settings. getPaths supplies
 * the candidate config file locations from getConfigPaths. toConnections maps one entry to a
 * one-element list. A single shared instance is reached through getInstance.
 */
package app.utils.connman;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.connman.server.ServerAddress2;
import app.utils.ssh.SshCredentialContainer;
import t3.utils.certs.RootCertSource;

public class NoSqlBoosterConfigLoader extends  JsonConnectionSource {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to obtain a
     * loader.
     */
    private static NoSqlBoosterConfigLoader instance = new NoSqlBoosterConfigLoader();

    public static NoSqlBoosterConfigLoader getInstance() {
        return instance;
    }

    private NoSqlBoosterConfigLoader() {
    }

    @Override
    public String getImplementationName() {
        return "NoSQLBooster";
    }

    @Override
    protected Iterable getPaths() {
        return getConfigPaths();
    }


    @Override
    protected List toConnections(Map map) {
        final Connection4 connection = new Connection4();
        connection.setName(lookupString(map, "name").trim());
        // Only the host and port at index 0 of uri.hosts are read.
        connection.setHostAndPort(lookupString(map, "uri", "hosts", 0, "host"), lookupString(map, "uri", "hosts", 0, "port"));
        // When exactly one server results, the connection is marked standalone and that server
        // becomes its address; otherwise the cluster type is left unchanged.
        if (connection.getServers().size() == 1) {
            connection.setClusterType(DeploymentType.STANDALONE);
            connection.setServerAddress((ServerAddress2) connection.getServers().get(0));
        }

        connection.setSslEnabled(lookupBoolean(map, "uri", "options", "ssl"));

        connection.setAuthSource(lookupString(map, "uri", "options", "authSource"));
        connection.setUsername(lookupString(map, "uri", "username"));
        connection.setPasswordFromChars(readSecret(map, "uri", "password").toCharArray(), true);



        final String authMechanism = lookupString(map, "uri", "options", "authMechanism");
        final String caPath = lookupString(map, "certRelated", "sslCAPath");
        final boolean sslAllowInvalidHostnames = lookupBoolean(map, "certRelated", "sslAllowInvalidHostnames");

        final String sshServer = lookupString(map, "ssh", "server");
        final String sshPort = lookupString(map, "ssh", "port");
        final String sshUsername = lookupString(map, "ssh", "username");
        final String sshPassword = readSecret(map, "ssh", "password");
        final String sshKeyPath = lookupString(map, "ssh", "keyPath");
        final String sshPassphrase = readSecret(map, "ssh", "passphrase");

        // Any non-empty SSH field other than the port turns the tunnel on; a port alone does not.
        boolean sshEnabled = !sshServer.isEmpty() || !sshUsername.isEmpty() || !sshPassword.isEmpty() || !sshKeyPath.isEmpty() || !sshPassphrase.isEmpty();
        connection.setSshEnabled(sshEnabled);
        if (sshEnabled) {
            connection.setSshServer(sshServer);
            // A missing port keeps the default SSH port.
            if (!sshPort.isBlank()) {
                connection.setSshPortText(sshPort);
            }
            connection.setSshUsername(sshUsername);
            if (!sshPassword.isEmpty()) {
                connection.setSshPassword(sshPassword.toCharArray(), true);
            }
            // A passphrase is stored through the SSH password setter and then flagged so it is
            // used as a key passphrase.
            if (!sshPassphrase.isEmpty()) {
                connection.setSshPasswordFromChars(sshPassphrase.toCharArray(), true);
                connection.setSshUsePassphrase(true);
            } else {
                connection.setSshUsePassphrase(false);
            }
            // The key path alone picks the SSH auth mode: empty means PASSWORD, anything else
            // PRIVATE_KEY; the path is stored either way.
            if (sshKeyPath.isEmpty()) {
                connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.PASSWORD);
            } else {
                connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
            }
            connection.setSshKeyPath(sshKeyPath);

        }

        // A string switch requires a non-null authMechanism, or it throws NullPointerException.
        // For example, "SCRAM-SHA-256" maps to SHA256, and "MONGODB-X509" also takes the client
        // certificate from certRelated.sslCertPath.
        switch (authMechanism) {
            case "SCRAM-SHA-1":
                connection.setAuthMechanism(AuthMechanism.SHA1);
                break;
            case "SCRAM-SHA-256":
                connection.setAuthMechanism(AuthMechanism.SHA256);
                break;
            case "MONGODB-X509":
                connection.setAuthMechanism(AuthMechanism.X509);
                connection.setClientCertPath(lookupString(map, "certRelated", "sslCertPath"));
                break;
            default:
                // Any other or absent mechanism gives NONE only when both auth source and username
                // are blank. For example, username "admin" with no authSource yields SHA1.
                connection.setAuthMechanism(StringUtils.isBlank(connection.getAuthSource()) && StringUtils.isBlank(lookupString(map, "uri", "username")) ? AuthMechanism.NONE : AuthMechanism.SHA1);
                break;
        }
        // A blank CA path falls back to the OS root certificates; otherwise the file at caPath is
        // used.
        connection.setCertificatePreference(StringUtils.isBlank(caPath) ? RootCertSource.FROM_OS : RootCertSource.FROM_FILE);
        connection.setCaPath(caPath);
        connection.setAllowInvalidHostnames(sslAllowInvalidHostnames);
        return Arrays.asList(connection);
    }

    // The stored secret is not carried over; an empty string is returned.
    protected String readSecret(Object source, Object... lookupPath) {
        // The looked-up value is converted but its result is discarded.
        TextUtils2.toStringOrEmpty(lookup(source, lookupPath));
        return "";
    }

    /**
     * Returns two paths under user.home: the MongoBooster location always comes first, then one
     * platform-specific NoSQLBooster location chosen as Mac, then Windows, else the .config form.
     */
    protected List getConfigPaths() {
        List<Path> paths = new ArrayList<>();
        paths.add(Paths.get(System.getProperty("user.home"), ".config", "MongoBooster", "app.json"));
        if (Platform2.isMac()) {
            paths.add(Paths.get(System.getProperty("user.home"), "Library", "Application Support", "NoSQLBooster for MongoDB", "app.json"));
        } else if (Platform2.isWindows()) {
            paths.add(Paths.get(System.getProperty("user.home"), "AppData", "Roaming", "NoSQLBooster for MongoDB", "app.json"));
        } else {
            paths.add(Paths.get(System.getProperty("user.home"), ".config", "NoSQLBooster for MongoDB", "app.json"));
        }
        return paths;
    }


}
