/*
 * Imports connection definitions saved by MongoDB Compass. It gathers readable .json files from
 * each Compass edition's Connections folder under the user's home, parses each file as a BSON
 * document, and turns its fields into one connection with host, TLS, database authentication and
 * SSH tunnel settings. getConnections runs the whole chain, and the shared instance is reached
 * through getInstance.
 */
package app.utils.connman;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ssh.SshCredentialContainer;

public class MongoCompassConnections implements ConnectionProvider {
    protected List getConfigFiles() {
        List list = new ArrayList();
        // find all *.json files in all compass configuration directories
        for (String compassDir : new String[]{
                "MongoDB Compass",
                "MongoDB Compass Community",
                "MongoDB Compass Readonly",
                "MongoDB Compass Isolated Edition"}) {
            List files;
            if (app.utils.Platform2.isMac()) {
                files = walkJsonFiles(System.getProperty("user.home"), "Library", "Application Support", compassDir, "Connections");
            } else if (app.utils.Platform2.isLinux()) {
                files = walkJsonFiles(System.getProperty("user.home"), ".config", compassDir, "Connections");
            } else {
                files = walkJsonFiles(System.getProperty("user.home"), "AppData", "Roaming", compassDir, "Connections");
            }
            // A null from the walk means an unexpected error in one folder; the whole search then
            // returns null, and files already found in other folders are dropped.
            if (files == null) {
                return null;
            }
            list.addAll(files);
        }
        return list;
    }

    protected List walkJsonFiles(String base, String... theRest) {
        try {
            return Files.walk(Paths.get(base, theRest))
                    .filter(Files::isRegularFile)
                    .filter(Files::isReadable)
                    .filter(p -> p.toFile().getName().endsWith(".json"))
                    .collect(Collectors.toList());
        } catch (NoSuchFileException ignore) {
            // A missing Compass folder is normal and counts as no files, unlike other errors,
            // which are logged and signalled by null.
            return Collections.emptyList();
        } catch (Exception t) {
            Logger.info(t);
            return null;
        }
    }

    @Override
    public List getConnections() {
        List connectionFiles = getConfigFiles();
        return parseConnectionFiles(connectionFiles);
    }

    public List parseConnectionFiles(List connectionFiles) {
        List connections = new ArrayList();

        // A null list, as returned when the folder search failed, yields an empty result rather
        // than an error.
        if (connectionFiles == null) {
            return connections;
        }
        for (Path p : (List<Path>) connectionFiles) {
            try {
                Document d = Document.parse(String.join("\n",
                        Files.readAllLines(p, Charset.defaultCharset())));
                connections.addAll(buildConnections(d));
            } catch (Exception ex) {
                // A file that cannot be read or parsed is logged at debug level and skipped, so
                // one bad file does not stop the others.
                Logger.debug(ex);
            }
        }

        return connections;
    }

    @Override
    public String getImplementationName() {
        return "MongoDB Compass";
    }

    protected List buildConnections(Map conn) {
        Connection4 connection = new Connection4();
        String name = JsonConnectionSource.lookupString(conn, "name");
        String hostName = JsonConnectionSource.lookupString(conn, "hostname");
        String port = JsonConnectionSource.lookupString(conn, "port");
        Boolean ssl = JsonConnectionSource.lookupBoolean(conn, "ssl");

        String dbUserName = JsonConnectionSource.lookupString(conn, "mongodbUsername");
        String dbAuthSource = JsonConnectionSource.lookupString(conn, "authSource");
        String dbAuthMode = JsonConnectionSource.lookupString(conn, "authMechanism");

        connection.setName(name.trim());

        connection.setHostAndPort(hostName, port);
        // Only a single host marks the connection as standalone and sets its server address; with
        // more hosts the cluster type is not set here.
        if (connection.getHosts().size() == 1) {
            connection.setClusterType(DeploymentType.STANDALONE);
            connection.setServerAddress(connection.getStandaloneServer());
        }

        connection.setSslEnabled(ssl);
        connection.setUsername(dbUserName);
        connection.setAuthSource(dbAuthSource);
        switch (dbAuthMode) {
            case "SCRAM-SHA-1":
                connection.setAuthMechanism(AuthMechanism.SHA1);
                break;
            case "SCRAM-SHA-256":
                connection.setAuthMechanism(AuthMechanism.SHA256);
                break;
            case "X.509":
                connection.setAuthMechanism(AuthMechanism.X509);
                break;
            // An unrecognised mechanism falls back on the username: a blank username gives no
            // authentication, otherwise SCRAM-SHA-1, so username "admin" with no mechanism gives
            // SHA1.
            default:
                connection.setAuthMechanism(StringUtils.isBlank(dbUserName) ? AuthMechanism.NONE : AuthMechanism.SHA1);
        }

        String sshHostName = JsonConnectionSource.lookupString(conn, "sshTunnelHostname");
        String sshHostPort = JsonConnectionSource.lookupString(conn, "sshTunnelPort");
        String sshUserName = JsonConnectionSource.lookupString(conn, "sshTunnelUsername");
        String sshAuthMode = JsonConnectionSource.lookupString(conn, "sshTunnel");

        connection.setSshHost(sshHostName);
        // A missing port keeps the default SSH port.
        if (!sshHostPort.isBlank()) {
            connection.setSshPortText(sshHostPort);
        }
        connection.setSshUserName(sshUserName);
        // The sshTunnel value decides whether SSH is enabled. Password and identity-file modes
        // turn it on with the matching auth mode, while NONE and any other value turn it off, the
        // latter with a warning.
        switch (sshAuthMode) {
            case "USER_PASSWORD":
                connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.PASSWORD);
                connection.setSshEnabled(true);
                break;
            case "USER_IDENTITY_FILE":
                connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.PRIVATE_KEY);
                connection.setSshEnabled(true);
                break;
            case "NONE":
                connection.setSshEnabled(false);
                break;
            default:
                Logger.warn("Unsupported authentication mode used" + sshAuthMode);
                connection.setSshEnabled(false);
        }
        // Each parsed file yields exactly one connection, wrapped in a list so
        // parseConnectionFiles can add it with addAll.
        return Collections.singletonList(connection);
    }

    private static final MongoCompassConnections instance = new MongoCompassConnections();

    public static MongoCompassConnections getInstance() {
        return instance;
    }
}
