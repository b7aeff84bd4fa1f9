/*
 * Opens MongoDB client connections from a Connection4 profile and then answers metadata queries on
 * them. The public connect wraps connectNow, which resolves addresses, opens SSH tunnels, sets up
 * Kerberos, builds MongoClientSettings through buildClientSettings, configureTransport and
 * configureSsl, creates the client, checks it, loads the user's role and fills a Connection3 with
 * servers, database names, server version and feature compatibility version. On any failure
 * connectNow wraps the error in ConnectionException and closes the SSH session and the client. The
 * remaining methods take a Connection3 and run listCollections, listIndexes, dbStats, collStats,
 * buildinfo, serverStatus or killOp, most of them as TaskRunner tasks that pass results to a post
 * handler and failures to an error handler. Kerberos setup writes JVM-wide security and system
 * properties, so its values are shared by every connection in the process.
 */
package t3.utils.connman.connector;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoQueryException;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.TransportSettings3T;
import com.mongodb.internal.dns.DefaultDnsResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonArray;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.MongoUtils;
import app.utils.CursorResult;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ErrorReporter;
import app.utils.connman.MessageLog;

import app.utils.connman.ReadPreferenceFactory;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.ssl.auth.CredentialFactory;
import t3.utils.connman.kerberos.KerberosCallbackHandler;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.FieldType;
import t3.utils.mongo.MongoResult;
import t3.utils.proxy.ConnmanSocketFactory;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.role.RoleList;
import t3.utils.treeview.TreeItemData;
import t3.utils.uuid.DocumentConverter;
import t3.utils.task.TaskRunner;
import app.utils.ssh.SshException;
import app.utils.ssh.SshSession;

import t3.utils.connman.client.CollectionType;
import t3.utils.connman.client.CollectionInfo;
import t3.utils.connman.client.TunnelSocketFactory;
import t3.utils.connman.client.ServerEndpoint;
import t3.utils.connman.client.TlsVersion;
import app.utils.connman.ReadPreferenceMode;
/**
 * Create instances for connecting to various types of server deployments.
 */
public class CursorContext {
    /**
     * The one shared instance, created on first use by getInstance; the class has no other fields,
     * so all per-connection state lives in the Connection4 and Connection3 objects passed in.
     */
    private static CursorContext instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private CursorContext() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CursorContext getInstance() {
        if (instance == null) {
            instance = new CursorContext();
        }
        return instance;
    }

    /**
     * Turns a certificate into PEM text: the DER bytes from getEncoded are Base64-encoded and
     * placed between BEGIN and END CERTIFICATE lines, every line ending in CRLF. configureSsl uses
     * it to copy each OS-trusted root into the connection profile.
     */
    private byte[] toPemBytes(Certificate cert) throws CertificateEncodingException, IOException {

        // 1024 is only the initial capacity; the stream grows as needed for larger certificates.
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] data = cert.getEncoded();
        // Counts the Base64 characters written on the current output line.
        int writingIndex = 0;

        out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes(StandardCharsets.US_ASCII));

        // The basic Base64 encoder emits no line breaks, so the loop below inserts them itself.
        byte[] base64Data = Base64.getEncoder().encode(data);

        for (byte b : base64Data) {

            out.write(b);

            writingIndex++;

            // A line break goes in after every 64 characters. Example: 100 Base64 characters give
            // a 64-character line, CRLF, a 36-character line, then the closing CRLF added below.
            if (writingIndex == 64) {
                writingIndex = 0;
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        }

        // The closing CRLF is added only for a partial last line; when the length is an exact
        // multiple of 64 the loop already ended that line, so no blank line appears before the END
        // marker.
        if (writingIndex != 0) {
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }

        out.write("-----END CERTIFICATE-----\r\n".getBytes(StandardCharsets.US_ASCII));

        return out.toByteArray();
    }

    /**
     * Picks the read preference stored for the deployment type: replica set, sharded cluster and
     * DNS seedlist each have their own setting. For standalone and any other type the result is
     * empty, and buildClientSettings then sets no read preference, leaving the driver default.
     */
    public static Optional<ReadPreferenceMode> readPreferenceMode(final Connection4 connection) {
        ReadPreferenceMode mode = null;
        if (connection.getDeploymentType().isReplicaSet())
            mode = connection.getReplicaSetReadPreference();
        else if (connection.getDeploymentType().isShardedCluster())
            mode = connection.getShardedClusterReadPreference();
        else if (connection.getDeploymentType().isDNSSeedlist())
            mode = connection.getDnsSeedlistReadPreference();

        return Optional.ofNullable(mode);
    }

    /**
     * Only replica set and DNS seedlist deployments can carry a replica set name; null and the
     * empty string both count as absent, so requiredReplicaSetName is never given an empty value.
     */
    private Optional<String> replicaSetName(final Connection4 connection) {
        String replicaSetName = null;
        if (connection.getDeploymentType().isReplicaSet()) {
            replicaSetName = connection.getReplicaSetName();
        } else if (connection.getDeploymentType().isDNSSeedlist()) {
            replicaSetName = connection.getDnsSeedlistReplicaSetName();
        }

        if (Strings.isNullOrEmpty(replicaSetName)) {
            return Optional.empty();
        } else {
            return Optional.of(replicaSetName);
        }
    }

    /**
     * Create {@link MongoClientSettings} based on {@link Connection4}.
     *
     * @param conn to build settings for
     * @return the settings built.
     */
    public MongoClientSettings buildClientSettings(final Connection4 conn,
                                                   final List<ServerAddress> serverAddresses,
                                                   final ErrorReporter errReporter) throws Exception {

        // The application name falls back to the name from AppInfo when the profile's is empty; a
        // null name from the profile would throw here, so the profile must return a non-null
        // string.
        final MongoClientSettings.Builder builder =
                MongoClientSettings.builder().applicationName(conn.getApplicationName().isEmpty()
                        ? app.utils.AppInfo.getName() : conn.getApplicationName());

        // The selection timeout and host list apply to every deployment type; everything after the
        // standalone check applies only to the other types.
        builder.applyToClusterSettings(b -> {
            b.serverSelectionTimeout(conn.getServerSelectionTimeout(), TimeUnit.MILLISECONDS);
            // These are the addresses connectNow resolved from the profile, passed in unchanged.
            b.hosts(serverAddresses);

            // Standalone returns early, so it gets no read preference and no replica set name;
            // without load balancing its cluster mode is left to the driver default.
            if (conn.getDeploymentType().isStandalone()) {
                if (conn.isLoadBalanced()) {
                    b.mode(ClusterConnectionMode.LOAD_BALANCED);
                }
                return;
            }

            // The read preference is set on the outer builder from inside this lambda; that works
            // because applyToClusterSettings runs the block at once, before build is called.
            readPreferenceMode(conn).ifPresent(x -> {
                builder.readPreference(ReadPreferenceFactory.create(x, conn.getReadPreferenceTags()));
            });

            // An empty Optional leaves the required replica set name unset.
            replicaSetName(conn).ifPresent(b::requiredReplicaSetName);

            // modes are mutually exclusive, one overrides the other
            if (conn.isLoadBalanced()) {
                b.mode(ClusterConnectionMode.LOAD_BALANCED);
            } else if (conn.getDeploymentType().isShardedCluster() || conn.getDeploymentType().isReplicaSet() || conn.getDeploymentType().isDNSSeedlist()) {
                // For the three multi-host types the mode comes from the profile, which
                // resolveSrvAddresses may already have set to LOAD_BALANCED when the SRV string
                // asks for it. Other types keep the driver default mode.
                b.mode(conn.getClusterConnectionMode());
            }
        });

        // CredentialFactory may return null, for example when authentication is off; then no
        // credential is set.
        buildCredential(conn).ifPresent(builder::credential);

        builder.applyToConnectionPoolSettings(b -> {
            b.maxConnectionIdleTime(conn.getMaxConnectionIdleTime(), TimeUnit.MILLISECONDS);
            // A pool maximum of 0 means unset and leaves the driver's default pool size; any other
            // value is passed through as is.
            if (conn.getConnectionPoolMax() != 0) {
                b.maxSize(conn.getConnectionPoolMax());
            }
        });

        builder.applyToSocketSettings(b -> {
            // Both timeouts are taken as milliseconds, as stored in the profile.
            b.readTimeout(conn.getSocketTimeout(), TimeUnit.MILLISECONDS);
            b.connectTimeout(conn.getConnectTimeout(), TimeUnit.MILLISECONDS);
        });

        builder.retryWrites(conn.isRetryWrites());

        builder.writeConcern(conn.getWriteConcern());

        // Chooses the socket factory (plain, SSL, SSH tunnel, or SSH tunnel with SSL) and, for SSL
        // without SSH, enables the driver's SSL settings; it throws when a configured certificate
        // file is missing or unreadable.
        configureTransport(conn, errReporter, builder);

        return builder.build();
    }

    /**
     * Builds an SSL socket factory builder from the profile: an optional client certificate with
     * its password and TLS protocol, plus a trust source for server certificates. It throws when a
     * configured file is missing or unreadable, or when X.509 authentication has no client
     * certificate. Both callers in configureTransport clear the builder's passwords in a finally
     * block.
     */
    private t3.utils.certs.SslSocketFactoryBuilder configureSsl(final Connection4 conn, final ErrorReporter errReporter) throws Exception {

        errReporter.reportAndShow("Configuring SSL connection");

        t3.utils.certs.SslSocketFactoryBuilder sslBuilder = t3.utils.certs.SslSocketFactoryBuilder.create();

        // Setup client certificate
        if (!Strings.isNullOrEmpty(conn.getSslClientCertificate())) {
            File certFile = Paths.get(conn.getSslClientCertificate()).toFile();

            // Existence and readability are checked up front so the error message names the
            // configured path.
            if (!certFile.exists())
                throw new Exception("SSL Client Certificate does not exist: " + conn.getSslClientCertificate());
            if (!certFile.canRead())
                throw new Exception("SSL Client Certificate is not readable: " + conn.getSslClientCertificate());

            TlsVersion tlsVersion = conn.getTlsVersion();

            // A policy that enforces TLS 1.2 overrides the profile's TLS version. setProtocol is
            // called only in this client-certificate branch; otherwise the builder keeps whatever
            // protocol SslSocketFactoryBuilder.create chose.
            if (t3.utils.features.PolicyReader.isTlsVersion12Enforced()) {
                tlsVersion = TlsVersion.TLSv1_2;
            }

            // Copied into effectively final locals because the lambda below cannot capture
            // variables that are later reassigned.
            final TlsVersion tlsVersionFinal = tlsVersion;
            final t3.utils.certs.SslSocketFactoryBuilder sslBuilderFinal = sslBuilder;

            // withChars hands the password to the lambda as a char array and returns the lambda's
            // result, which is cast back to the builder; the builder returned by
            // addEncryptedKeyFile replaces sslBuilder.
            sslBuilder = (t3.utils.certs.SslSocketFactoryBuilder) conn.getSslClientCertificatePassword().withChars((Function<char[], Object>) pwCharArr ->
                    sslBuilderFinal.setProtocol(tlsVersionFinal.getProtocol())
                            .addEncryptedKeyFile(conn.getSslClientCertificate(), pwCharArr)
            );
        } else if (conn.getAuthMechanism().equals(AuthMechanism.X509)) {
            // X.509 authentication is carried by the client certificate, so a profile without one
            // fails here, before any socket is opened.
            throw new Exception("An SSL client certificate is required for X.509 authentication");
        }

        // setup root ca
        switch (conn.getRootCaSource()) {
            case FROM_FILE: {
                // FROM_FILE needs a path; an empty or null one fails before any file check is
                // made.
                if (Strings.isNullOrEmpty(conn.getSslRootCaCertificate())) {
                    throw new Exception("Set to read Root CA certificate from file but no file provided");
                }

                File rootCaFile = Paths.get(conn.getSslRootCaCertificate()).toFile();

                if (!rootCaFile.exists()) {
                    throw new Exception("SSL Root CA Certificate does not exist: " + conn.getSslRootCaCertificate());
                }

                if (!rootCaFile.canRead()) {
                    throw new Exception("SSL Root CA Certificate is not readable: " + conn.getSslRootCaCertificate());
                }

                // Only the certificates read from this file are trusted for the server.
                sslBuilder.trustCertificateFiles(conn.getSslRootCaCertificate());

                break;
            }
            case FROM_OS: {
                // Trusts the operating system's certificate store, then copies every trusted
                // certificate into the profile as PEM bytes.
                sslBuilder.trustSystemCertificates();
                // A certificate that fails conversion is only logged and skipped, so the remaining
                // certificates are still added to the profile.
                sslBuilder.forEachCertificate(x -> {
                    try {
                        conn.addRootCaCertificate(toPemBytes(x));
                    } catch (IOException ioErr) {
                        Logger.error(ioErr, "Failed to create certificate byte stream");
                    } catch (CertificateEncodingException certEncodingErr) {
                        Logger.error(certEncodingErr, "Failed to export certificate");
                    }
                });

                break;
            }
            // Any other root CA source, ACCEPT_ANY (the default) among them, accepts any server
            // certificate.
            default: {
                sslBuilder.trustAnyCertificate();
                break;
            }
        }

        return sslBuilder;
    }

    /**
     * Build transport settings from {@link Connection4}.
     *
     * @param conn    to build transport settings for.
     * @param builder to apply SSL settings to.
     * @throws Exception on error building settings
     */
    private void configureTransport(final Connection4 conn,
                                    final ErrorReporter errReporter,
                                    final MongoClientSettings.Builder builder) throws Exception {
        // Base socket factory
        final ConnmanSocketFactory factory = new ConnmanSocketFactory(conn);

        // Exactly one branch below assigns this final variable, so the compiler checks that every
        // path picks a factory before applyTo runs.
        final javax.net.SocketFactory connectFactory;

        // SSH and SSL together: the tunnel factory gets the built SSL factory as its delegate.
        // applyToSslSettings is not called in this branch, so the driver's own SSL setting keeps
        // its default and the SSL comes from the delegate.
        if (conn.isSshEnabled() && conn.isSslEnabled()) {
            final TunnelSocketFactory tsf = new TunnelSocketFactory(conn);

            t3.utils.certs.SslSocketFactoryBuilder sslBuilder = null;

            try {
                sslBuilder = configureSsl(conn, errReporter);

                tsf.setDelegate(sslBuilder.build());

                connectFactory = tsf;
            } finally {
                // Always clear the kerberos password
                KerberosCallbackHandler.clearPassword();
                // The client-certificate passwords are cleared whether or not the build succeeded;
                // the null check covers configureSsl throwing before it returned a builder.
                if (sslBuilder != null)
                    sslBuilder.clearPasswords();

                Logger.debug("On a thread {0}, removing sensitive information from the callback handler.", Thread.currentThread().getName());
            }
        } else if (conn.isSshEnabled()) {
            // SSH only: connections go through the tunnel factory with no SSL.
            connectFactory = new TunnelSocketFactory(conn);
        } else if (conn.isSslEnabled()) {
            // SSL without SSH: the driver's SSL setting is turned on and host name checking
            // follows the profile's allow-invalid-host-name flag.
            builder.applyToSslSettings(b -> {
                b.enabled(true);
                b.invalidHostNameAllowed(conn.isInvalidHostNameAllowed());
            });

            t3.utils.certs.SslSocketFactoryBuilder sslBuilder = null;

            try {
                sslBuilder = configureSsl(conn, errReporter);

                // The base ConnmanSocketFactory is set on the SSL builder before the SSL factory
                // is built from it.
                sslBuilder.setSocketFactory(factory);

                connectFactory = sslBuilder.build();
            } finally {
                // Always clear the kerberos password
                KerberosCallbackHandler.clearPassword();
                if (sslBuilder != null)
                    sslBuilder.clearPasswords();

                Logger.debug("On a thread {0}, removing sensitive information from the callback handler.", Thread.currentThread().getName());
            }
        } else {
            // Neither SSH nor SSL: the base factory is used directly.
            connectFactory = factory;
        }

        // Whatever factory was chosen is installed on the settings builder through the transport
        // settings wrapper.
        new TransportSettings3T(connectFactory).applyTo(builder);
    }

    /**
     * Does the actual connect, in an order that matters: tunnels open before settings are built,
     * Kerberos properties are set before the client exists, and the role is loaded before the
     * Connection3 so refreshDatabaseNames can use its grants. Version and feature compatibility
     * failures are only logged, while failures in the earlier steps abort. shouldCloseSSHOnError
     * stays true until just before the return, so any exception closes the SSH session and the
     * client before ConnectionException is thrown.
     */
    private Connection3 connectNow(final Connection4 conn,
                                ErrorReporter errReporter,
                                final ServerAddress2 srvEndpoint) throws ConnectionException {

        Logger.info("Connecting now {0}", new Date());

        // A null reporter is replaced by a MessageLog, so connectDefault can pass null and every
        // later call still has a reporter.
        if (errReporter == null) {
            errReporter = new MessageLog();
        }

        // Flipped to false only right before the successful return; the finally block reads it to
        // decide whether to clean up.
        boolean shouldCloseSSHOnError = true;
        MongoClient newMongoClient = null;

        try {
            // Sleeps only when the delay system property holds a positive number; see
            // applyConnectDelay.
            applyConnectDelay(errReporter);

            errReporter.reportAndShow("Initializing connection");

            final List<ServerAddress> inputAddresses = conn.resolveServerAddresses(srvEndpoint, errReporter);

            // An empty address list stops here with a plain Exception, which the catch below wraps
            // in ConnectionException.
            if (inputAddresses.isEmpty()) {
                throw new Exception("Couldn't find any server to connect");
            }
            errReporter.updateMessage("Initializing connection", true, false);

            // Open the SSH tunnels before building the client settings
            if (conn.isSshEnabled()) {
                errReporter.reportAndShow("Configuring SSH tunnel via " + conn.getSshHost() + ":" + conn.getSshPort());
                // The forwarders returned by openTunnels are only checked for emptiness here; this
                // method keeps no reference to them.
                final List tunnels;
                try {
                    // Each resolved address becomes a ServerEndpoint built with this connector as
                    // its first argument.
                    final List<ServerEndpoint> endpoints = inputAddresses.stream()
                            .map(e -> new ServerEndpoint(CursorContext.this, e))
                            .collect(Collectors.toList());

                    tunnels = openTunnels(conn, endpoints);
                } catch (SshException err) {
                    // Rethrown with a message about the SSH step, keeping the original exception
                    // as the cause.
                    throw new SshException("SSH tunnel could not be created to any server", err);
                }

                // openTunnels drops null forwarders, so an empty list means no tunnel was opened
                // for any address.
                if (tunnels.isEmpty()) {
                    throw new SshException("SSH tunnel could not be created to any server");
                }
                errReporter.completeStep();
            }

            // setup Kerberos
            setupKerberos(conn, errReporter);

            // The settings get the resolved addresses as their host list, together with the socket
            // factory chosen in configureTransport.
            final MongoClientSettings settings = buildClientSettings(conn, inputAddresses, errReporter);

            errReporter.reportAndShow("Connecting to server");
            // MongoClients.create does not wait for a server, so unreachable hosts or bad
            // credentials surface at the first command, which is verifyAuthentication.
            newMongoClient = MongoClients.create(settings);

            // For SRV connections the replica set name and auth source from the URI are copied
            // into the profile only when the profile's value is exactly the empty string, so
            // values the user set are kept.
            if (conn.getConnectionFormat().isSRV()) {
                //read replicaSetName and authSource if they were defined in URI
                final String replicaSetName = newMongoClient.getClusterDescription().getClusterSettings()
                        .getRequiredReplicaSetName();

                if ("".equals(conn.getReplicaSetName()) && !StringUtils.isEmpty(replicaSetName)) {
                    conn.setReplicaSetName(replicaSetName);
                }

                if ("".equals(conn.getAuthSource()) && settings.getCredential() != null && !StringUtils.isEmpty(settings.getCredential().getSource())) {
                    conn.setAuthSource(settings.getCredential().getSource());
                }
            }

            // Test the connection.
            verifyAuthentication(conn, newMongoClient);
            errReporter.completeStep();

            // Null when authentication is off or the role lookup failed; the connect continues in
            // both cases.
            final Role role = loadRole(conn, errReporter, newMongoClient);

            errReporter.reportAndShow("Reading server status from connection");

            // The context receives the profile, the client and this connector.
            final Connection3 connContext = new Connection3(conn, newMongoClient, this);
            connContext.setRole(role);

            connContext.refreshServers();
            errReporter.completeStep();

            errReporter.reportAndShow("Detecting accessible databases");
            // Load DB names
            if (refreshDatabaseNames(connContext, false)) {
                errReporter.completeStep();
            } else {
                errReporter.logQuietly();
            }

            // Get the MongoDB server version
            errReporter.showMessage("Detecting MongoDB server version");
            // Null when buildinfo answers without ok or without a version; when the command
            // throws, discoverServerVersion returns "3.0.0" instead, so a version is set in that
            // case too.
            String mongoServerVersion = discoverServerVersion(conn, newMongoClient);
            if (mongoServerVersion != null) {
                connContext.setServerVersion(mongoServerVersion);
                errReporter.completeStep();
            } else {
                errReporter.logQuietly();
            }

            // The feature compatibility version is read only from servers reporting 3.4 or newer;
            // a 3.2 server skips this block.
            if (connContext.isAtLeast(ServerVersion.of(3, 4))) {
                errReporter.showMessage("Detecting MongoDB server feature compatibility version");
                String fcv = null;
                try {
                    fcv = getFeatureCompatibilityVersion(newMongoClient);
                } catch (MongoInterruptedException exInt) {
                    // Interruption is rethrown so a cancelled connect stops; every other failure
                    // in this block is logged and the connect continues without a feature
                    // compatibility version.
                    throw exInt;
                } catch (MongoQueryException exQ) {
                    // Error codes 13 and 8000 go to logWithSource with false; any other query
                    // error goes through logError. None of them stops the connect.
                    if (exQ.getErrorCode() == 13) {
                        // probably user lacks access to the system.version collection
                        Logger.warn(exQ, "failed to discover the server feature compatibility version.");
                        errReporter.logWithSource(false, exQ);
                    } else if (exQ.getErrorCode() == 8000) {
                        errReporter.logWithSource(false, exQ);
                    } else {
                        Logger.error(exQ, "failed to discover the server feature compatibility version.");
                        errReporter.logError(exQ);
                    }
                } catch (Exception ex) {
                    Logger.error(ex, "failed to discover the server feature compatibility version.");
                    errReporter.logWithSource(false, ex);
                }

                // completeStep runs only when a value was read; after a logged failure the step is
                // not completed.
                if (fcv != null) {
                    connContext.setFeatureCompatibilityVersion(fcv);
                    errReporter.completeStep();
                }
            }

            errReporter.showAndFinish("Connected");

            // From here the SSH session and client belong to the returned Connection3, so the
            // finally block must not close them.
            shouldCloseSSHOnError = false;

            return connContext;
        } catch (final Throwable ex) {
            // Throwable is caught so even Errors reach the caller as a ConnectionException whose
            // message comes from Connection4.describeError.
            final ConnectionException newEx = new ConnectionException(Connection4.describeError(ex, conn), ex);
            errReporter.logError(newEx);

            throw newEx;
        } finally {
            // Failure cleanup: closes the profile's SSH session, then the client if it was
            // created. Errors here are only logged, so the ConnectionException already thrown is
            // the one the caller sees.
            if (shouldCloseSSHOnError) {
                try {
                    SshSession.closeSessionFor(conn);
                    if (newMongoClient != null)
                        newMongoClient.close();
                } catch (final Exception ex_) {
                    Logger.warn(ex_, "On closing connection");
                }
            }
        }
    }

    /**
     * Looks up the authenticated user's role for the database list. It returns null when
     * authentication is off or when any lookup step fails; only interruption propagates. The first
     * source is usersInfo with privileges; if that command is refused with a
     * MongoCommandException, connectionStatus is used instead.
     */
    private Role loadRole(final Connection4 conn, ErrorReporter errReporter, MongoClient newMongoClient) {
        Role connRole = null;
        if (conn.isAuthEnabled()) {
            errReporter.reportAndShow("Authenticating as " + conn.getUsername());

            try {
                MongoDatabase authDB = null;
                String authUser = null;
                String authClientDB = null;

                if (AuthMechanism.MONGODB_AWS.equals(conn.getAuthMechanism())) {
                    // For AWS the authenticated user and database are read from connectionStatus

                    final Document command = new Document("connectionStatus", 1);
                    // connectionStatus runs on admin; the first entry of
                    // authInfo.authenticatedUsers supplies the user and its database.
                    authDB = newMongoClient.getDatabase("admin");
                    Document connectionStatusDoc = authDB.runCommand(command, ReadPreference.primary());
                    if (MongoResult.isOk(connectionStatusDoc)) {
                        Optional usersList = MongoUtils.findNonNullPath(connectionStatusDoc, "authInfo.authenticatedUsers");
                        // The first element is cast to Document only after checking that the path
                        // holds a non-empty list; a non-Document element would throw, and the
                        // outer catch would leave the role null.
                        if (usersList.isPresent() && usersList.get() instanceof List && !((List<?>) usersList.get()).isEmpty()) {
                            authUser = ((Document) ((List<?>) usersList.get()).get(0)).getString("user");
                            authClientDB = ((Document) ((List<?>) usersList.get()).get(0)).getString("db");
                        }
                    }

                    // Falls back to the profile's username and authentication database when
                    // connectionStatus named no user.
                    if (authUser == null) {
                        authUser = conn.getUsername();
                        authClientDB = conn.getAuthenticationDatabase();
                    }
                } else {
                    // for all other auth mechanisms take user and db from the connection profile
                    authUser = conn.getUsername();
                    authClientDB = conn.getAuthenticationDatabase();
                    // Role queries for other mechanisms run on the profile's authentication
                    // database.
                    authDB = newMongoClient.getDatabase(conn.getAuthenticationDatabase());
                }

                // Try usersInfo first, fall back to connectionStatus if the command is refused.
                Document command;
                try {
                    command = new Document();
                    // Example: for user "appUser" the command sent is {usersInfo: "appUser",
                    // showPrivileges: true} on the database chosen above.
                    command.put("usersInfo", authUser);
                    command.put("showPrivileges", true);
                    Document roles = authDB.runCommand(command, ReadPreference.primary());
                    if (MongoResult.isOk(roles) && roles.containsKey("users")) {
                        RoleList roleList = new RoleList();
                        RoleUserManager.parseUsers(roles, authClientDB, roleList);
                        // Null when the parsed list has no entry under the authenticated user's
                        // name.
                        connRole = roleList.findByName(authUser);
                    } // else returns NULL
                } catch (MongoCommandException exMC) {
                    // Only a MongoCommandException triggers this fallback; any other failure goes
                    // straight to the outer catch.
                    command = new Document();
                    command.put("connectionStatus", 1);
                    Document roles = authDB.runCommand(command, ReadPreference.primary());
                    if (MongoResult.isOk(roles) && roles.containsKey("authInfo")) {
                        RoleList roleList = new RoleList();
                        RoleUserManager.parseAuthInfo(roles, roleList);
                        connRole = roleList.findByName(authUser);
                    } // else returns NULL
                }
            } catch (MongoInterruptedException exInt) {
                throw exInt;
            } catch (Exception exF) {
                // Logged at debug only, so a user who may not read their own user info still
                // connects, just without a role.
                Logger.debug(exF);
            }
            // The step is completed even when no role was found.
            errReporter.completeStep();
        }
        return connRole;
    }

    /**
     * Set up services required for connecting to srv.
     *
     * @param connection settings
     */
    public static List resolveSrvAddresses(final Connection4 connection) {
        // The URI holds only the SRV host; ssl=false is appended when SSL is off because a
        // mongodb+srv URI turns TLS on by default.
        String mongoUri = "mongodb+srv://" + connection.getSrvHost();

        if (!connection.isSslEnabled()) {
            mongoUri += "/?ssl=false";
        }

        final com.mongodb.ConnectionString cs = new com.mongodb.ConnectionString(mongoUri);
        // For an SRV string the host list is the SRV host itself, and that is what gets stored as
        // the profile's server list.
        final List servers = cs.getHosts();
        connection.setServers((List) servers.stream().collect(ServerAddress2.serverCollector()));
        // A blank service name falls back to "mongodb", so the lookup is for the _mongodb._tcp
        // record of the host.
        final String srvServiceName = StringUtils.isBlank(connection.getSrvServiceName())
                ? "mongodb" : connection.getSrvServiceName();
        // The SRV records are resolved with the driver's DNS resolver and each host string becomes
        // a ServerAddress; this list is returned, and Stream.toList makes it unmodifiable.
        final List result = new DefaultDnsResolver().resolveHostFromSrvRecords(connection.getSrvHost(),
                srvServiceName).stream().map(ServerAddress::new).toList();

        // isLoadBalanced returns a Boolean that is null when the option is absent, hence the
        // comparison with Boolean.TRUE.
        if (Boolean.TRUE.equals(cs.isLoadBalanced())) {
            connection.setClusterConnectionMode(ClusterConnectionMode.LOAD_BALANCED);
        }

        // Replica set name and auth source from the URI fill the profile only when its value is
        // exactly the empty string.
        if ("".equals(connection.getReplicaSetName()) && !StringUtils.isEmpty(cs.getRequiredReplicaSetName())) {
            connection.setReplicaSetName(cs.getRequiredReplicaSetName());
        }

        if ("".equals(connection.getAuthSource()) && cs.getCredential() != null && !StringUtils.isEmpty(cs.getCredential().getSource())) {
            connection.setAuthSource(cs.getCredential().getSource());
        }

        return result;
    }

    /**
     * Create SSH Tunnels to every input address.
     *
     * @param inputAddresses is the list which will be used to create SSH Tunnels.
     * @throws SshException if an SSH tunnel cannot be built
     */
    public static List openTunnels(final Connection2 conn, final List<ServerEndpoint> inputAddresses)
            throws SshException {

        try {
            // Tunnels are opened one after another in list order, each through the SSH session
            // that getOrOpenSession returns for the profile.
            return inputAddresses.stream()
                    .map(e -> {
                        final String inputHost = e.getHost();
                        final int inputPort = e.getPort();
                        SshException sshEx = null;
                        try {
                            return SshSession.getOrOpenSession(conn).openForwarder(inputHost, inputPort);
                        } catch (SshException ex) {
                            Logger.warn(ex, "failed to open tunnel to {0}:{1}", inputHost, inputPort);
                            // SshException is checked, so it is wrapped in a RuntimeException to
                            // leave the lambda; the first failure ends the stream and later
                            // endpoints get no tunnel.
                            throw new RuntimeException(ex);
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            // Unwraps the SshException so callers get the checked type; any other runtime
            // exception passes through unchanged.
            final var inner = e.getCause();
            if (inner instanceof SshException) {
                throw (SshException) inner;
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads a delay in milliseconds from a system property. A missing or non-numeric value makes
     * parseInt throw, which the empty catch turns into no delay; an interrupted sleep is swallowed
     * the same way. Example: 2000 shows "Preparing connection" and waits two seconds.
     */
    private void applyConnectDelay(ErrorReporter errReporter) {
        try {
            int connectDelay = Integer.parseInt(System.getProperty("3t.delayOnConnect"));
            if (connectDelay > 0) {
                errReporter.reportAndShow("Preparing connection");
                Thread.sleep(connectDelay);
            }
        } catch (Exception e) {
            // nothing -> no delay
        }
    }

    /**
     * Runs isMaster as the first round trip to the server, so unreachable hosts and rejected
     * credentials fail here. Each listed mechanism sends it to the profile's authentication
     * database; any other mechanism uses "test".
     */
    private static void verifyAuthentication(final Connection4 conn,
                                             final com.mongodb.client.MongoClient mongoClient) {
        Document command = new Document();
        command.put("isMaster", 1);
        MongoDatabase aDB;
        switch (conn.getAuthMechanism()) {
            case SHA1:
            case SHA256:
            case KERBEROS:
            case LDAP:
            case X509:
            case MONGODB_AWS:
            case OIDC:
                aDB = mongoClient.getDatabase(conn.getAuthenticationDatabase());
                break;
            default:
                aDB = mongoClient.getDatabase("test");
        }
        // Throws on failure; the reply itself is only logged at debug.
        final Document result = aDB.runCommand(command);
        Logger.debug("authentication verification result " + result.toJson());
    }

    /**
     * Returns the version from buildinfo, null when the reply lacks ok or a version, and "3.0.0"
     * when the command throws anything other than interruption. It runs on the authentication
     * database when authentication is on and on "test" otherwise.
     */
    private String discoverServerVersion(final Connection4 conn,
                                         final com.mongodb.client.MongoClient mongoClient) {
        String serverVersion = "3.0.0";
        try {
            MongoDatabase aDB;
            if (conn.isAuthEnabled()) {
                aDB = mongoClient.getDatabase(conn.getAuthenticationDatabase());
            } else {
                aDB = mongoClient.getDatabase("test");
            }
            final Document buildInfoCmd = new Document("buildinfo", 1);
            final Document buildInfoRes = aDB.runCommand(buildInfoCmd);

            if (MongoResult.isOk(buildInfoRes) && buildInfoRes.containsKey("version")) {
                serverVersion = buildInfoRes.getString("version");
                Logger.debug("Connected to MongoDB server " + serverVersion);
            } else {
                return null;
            }
        } catch (MongoInterruptedException exInt) {
            throw exInt;
        } catch (Exception exF) {
            Logger.error(exF, "Failed to discover the version of the DB (buildinfo didn't work).");
        }

        return serverVersion;
    }

    /**
     * Reads the featureCompatibilityVersion document from admin.system.version and returns its
     * version field. A missing document or field throws a RuntimeException whose message shows the
     * filter and the returned document, or null; connectNow logs this and continues.
     */
    public String getFeatureCompatibilityVersion(final com.mongodb.client.MongoClient mongoClient) {
        MongoCollection<Document> systemVersionDocuments = mongoClient
                .getDatabase("admin")
                .getCollection("system.version");
        Document filter = new Document("_id", "featureCompatibilityVersion");
        Document resultDocument = systemVersionDocuments.find(filter).first();
        if (resultDocument == null || !resultDocument.containsKey("version")) {
            throw new RuntimeException(String.format("unable to extract feature compatibility version.\n\nCommand 'db.system.version.findOne(%s)' returned\n\n%s",
                    filter,
                    (resultDocument == null ? null : resultDocument.toJson())));
        }
        String fcv = resultDocument.getString("version");
        Logger.debug("MongoDB server compatibility version is " + fcv);

        return fcv;
    }

    /**
     * Creates a {@link MongoCredential}
     *
     * @param conn to extract auth type and password from
     * @return A {@link MongoCredential} depending on the auth mechanism set by {@link Connection4#getAuthMechanism()} or
     * {@link Optional#empty()} if none was created
     * @throws Exception on error building mongo credentials
     */
    private Optional<MongoCredential> buildCredential(final Connection4 conn) throws Exception {
        return Optional.ofNullable(CredentialFactory.createCredential(conn));
    }

    /**
     * Setup Kerberos if necessary.
     */
    private boolean setupKerberos(final Connection4 conn, final ErrorReporter errReporter) {
        // Any mechanism other than KERBEROS returns false and changes nothing; connectNow ignores
        // the return value.
        if (!conn.getAuthMechanism().equals(AuthMechanism.KERBEROS)) {
            return false;
        }

        errReporter.reportAndShow("Setting up Kerberos");

        // The default callback handler is a JVM-wide security property, set only when it is not
        // already this handler; a JAAS login without its own handler then gets the username and
        // password stored below from it.
        if (!KerberosCallbackHandler.class.getCanonicalName().equals(Security.getProperty("auth.login.defaultCallbackHandler"))) {
            Logger.debug("On thread {0} and registered {1} as the defaultCallbackHandler.", Thread.currentThread().getName(), KerberosCallbackHandler.class.getCanonicalName());
            Security.setProperty("auth.login.defaultCallbackHandler", KerberosCallbackHandler.class.getCanonicalName());
        }

        Logger.debug("On a thread {0} and configuring the defaultCallbackHandler", Thread.currentThread().getName(), KerberosCallbackHandler.class.getCanonicalName());

        KerberosCallbackHandler.setUsername(conn.getUsername());
        // The password reaches the handler as a char array; configureTransport clears it again in
        // its SSL branches.
        conn.getPassword().useChars((Consumer<char[]>) KerberosCallbackHandler::setPassword);
        // KDC and realm become trimmed JVM-wide system properties; when the profile leaves them
        // empty, values set by an earlier connection stay in place.
        if (!Strings.isNullOrEmpty(conn.getKerberosKdc())) {
            System.setProperty("java.security.krb5.kdc", conn.getKerberosKdc().trim());
        }
        if (!Strings.isNullOrEmpty(conn.getKerberosRealm())) {
            System.setProperty("java.security.krb5.realm", conn.getKerberosRealm().trim());
        }

        // Boolean.getBoolean reads the DEBUG.ENT system property, so Kerberos debug output is on
        // only when that property is "true".
        if (Boolean.getBoolean("DEBUG.ENT")) {
            System.setProperty("sun.security.krb5.debug", "true");
        } else {
            System.setProperty("sun.security.krb5.debug", "false");
        }

        // With useSubjectCredsOnly false, GSS-API may obtain credentials through a JAAS login
        // instead of requiring them in the current Subject.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
        // A JAAS config is written only when none is set: the bundled Krb5LoginModule.conf
        // resource is copied to a temp file whose path becomes the login config, so later calls
        // skip this. Failures are only logged and the method still returns true.
        if (Strings.isNullOrEmpty(System.getProperty("java.security.auth.login.config"))) {
            try {
                // Null prefix and suffix give a temp file with a generated name and the default
                // suffix.
                final Path tmpFile = Files.createTempFile(null, null);
                try (PrintStream jaasConfigPrintStream = new PrintStream(new FileOutputStream(tmpFile.toFile()))) {
                    jaasConfigPrintStream.print(Resources.toString(Resources.getResource("t3/utils/connman/gssapi/Krb5LoginModule.conf"), Charsets.UTF_8));
                    System.setProperty("java.security.auth.login.config", tmpFile.toAbsolutePath().toString());
                    Logger.debug("Configured java.security.auth.login.config to {0}", System.getProperty("java.security.auth.login.config"));
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to configure the java.security.auth.login.config");
            }
        }

        return true;
    }

    /**
     * Public entry point that adds telemetry around connectNow. Success logs the full server
     * version; a failure whose message mentions an unsupported version first logs "< 3.0.0" as the
     * version, then the failure itself is logged and rethrown.
     */
    public Connection3 connect(final Connection4 conn,
                                          ErrorReporter errReporter,
                                          final ServerAddress2 srvEndpoint) throws ConnectionException {
        try {
            final Connection3 result = connectNow(conn, errReporter, srvEndpoint);
            t3.utils.telemetry.TelemetryLogger.INSTANCE.logConnectedVersion(result.getServerVersion().toFullString());
            return result;
        } catch (ConnectionException e) {
            if (e.getMessage().contains("Unsupported MongoDB version")) {
                t3.utils.telemetry.TelemetryLogger.INSTANCE.logConnectedVersion("< 3.0.0");
            }
            t3.utils.telemetry.TelemetryLogger.INSTANCE.logFailedConnection(e, conn);
            throw e;
        } catch (Exception e) {
            // connectNow wraps every Throwable itself, so this catch only sees exceptions raised
            // after it returned, such as from the telemetry call.
            throw new ConnectionException(Connection4.describeError(e, conn), e);
        }
    }

    /**
     * No reporter, so connectNow uses a MessageLog, and no SRV endpoint.
     */
    public Connection3 connectDefault(final Connection4 conn) throws ConnectionException {
        return connect(conn, null, null);
    }

    /**
     * Same as connectDefault, with a caller-supplied reporter.
     */
    public Connection3 connectWith(final Connection4 conn, final ErrorReporter errorReporter) throws ConnectionException {
        return connect(conn, errorReporter, null);
    }

    public void closeConnection(Connection3 connContext) {
        // Null is ignored, so callers may pass a context that never connected.
        if (connContext == null) {
            return;
        }

        // The client is closed before the context; an exception from either is only logged, and if
        // the client close throws, the context close is skipped.
        try {
            connContext.getMongoClient().close();
            connContext.close();
        } catch (final Exception e) {
            Logger.warn(e, "Unexpected exception whilst attempting to close connection.");
        }
    }

    /**
     * Releases what the connector holds for a connection that is being closed: its client.
     */
    public void unregister(final Connection3 connContext) {
        // A context with no client is left as is; the context itself must not be null.
        if (connContext.getClient() != null) {
            connContext.getClient().close();
        }
    }

    /**
     * The version the server reports in its build info.
     */
    public String queryServerVersion(final MongoClient mongoClient) {
        // No fallback: buildInfo runs on admin and the version field is returned, or null when
        // absent; command failures propagate to the caller.
        return mongoClient.getDatabase("admin").runCommand(new Document("buildInfo", 1)).getString("version");
    }

    /**
     * Builds the database list for a connection from listDatabaseNames plus names known from the
     * profile, the role and the mechanism, stores it on the context and can preload collections in
     * the background. It returns false only for a null context or client and true otherwise; any
     * exception while building becomes a ConnectionException.
     */
    public boolean refreshDatabaseNames(final Connection3 connContext, boolean preLoadCollection) throws ConnectionException {
        if (connContext == null) {
            return false;
        }

        if (connContext.getMongoClient() == null) {
            return false;
        }

        final MongoClient mongoClient = connContext.getMongoClient();

        try {
            List allDatabases;
            try {
                // If the server refuses listDatabaseNames the list starts empty and is filled from
                // the sources below.
                allDatabases = Lists.newArrayList(mongoClient.listDatabaseNames());
            } catch (final MongoException e) {
                allDatabases = new ArrayList<>();
                Logger.error(e);
            }

            // We add the authentication database
            if (connContext.getConnection().isAuthEnabled()) {
                // The authentication database is added only when authentication and the profile's
                // first flag are both on.
                if (connContext.getConnection().isFlagOne()) {
                    final String dbOverride = connContext.getConnection().getAuthenticationDatabase();
                    // Each addition checks contains first, so a name appears once. Example:
                    // listDatabaseNames gives [admin, sales] and the authentication database is
                    // admin, so the list stays unchanged.
                    if (!Strings.isNullOrEmpty(dbOverride) && !allDatabases.contains(dbOverride)) {
                        allDatabases.add(dbOverride);
                    }
                }
            }

            final Role role = connContext.getRole();

            // Add all the DBs that the user has explicit access to.
            if (null != role) {
                // With the second flag on, each grant's database is appended, then
                // collectDatabases lets the role add its own.
                if (connContext.getConnection().isFlagTwo()) {
                    for (final RoleEntry entry : (List<RoleEntry>) role.getGrants()) {
                        final String dbName = entry.getDatabase();

                        if (!Strings.isNullOrEmpty(dbName) && !allDatabases.contains(dbName))
                            allDatabases.add(dbName);
                    }

                    role.collectDatabases(allDatabases);
                }
            }

            // Add all the DBs that we've discovered inside roles/authorization attributes
            for (final String dbName : connContext.getConnection().getServerNames()) {
                if (!Strings.isNullOrEmpty(dbName) && !allDatabases.contains(dbName))
                    allDatabases.add(dbName);
            }

            // Add the '$external' database for A/S auth mechanisms
            switch (connContext.getConnection().getAuthMechanism()) {
                case KERBEROS:
                case LDAP:
                case X509:
                case MONGODB_AWS:
                    if (!allDatabases.contains("$external")) {
                        allDatabases.add("$external");
                    }
                    break;
            }

            connContext.setDatabaseNames(allDatabases);

            // Optionally preload the collections of all databases in the background.
            if (preLoadCollection) {
                // Preloading fetches every stored database on a NamedThread, so this method
                // returns at once and the thread's failures never reach the catch below.
                final Runnable preloadRunnable = () -> {
                    for (String dbName : (List<String>) connContext.getDatabaseNames()) {
                        connContext.fetchDatabase(dbName, null);
                    }
                };

                final NamedThread preload = new NamedThread(preloadRunnable, "MongoDBConnector::preloadCollections");
                preload.start();
            }
        } catch (final Exception ex) {
            throw new ConnectionException("Failed to refresh database/collection names\n\n" + Connection4.describeError(ex, connContext.getConnection()), ex);
        }

        return true;
    }

    /**
     * Runs synchronously on the caller's thread. "$external" returns an empty list without
     * contacting the server; otherwise each listCollections entry becomes a CollectionInfo.
     */
    public List<CollectionInfo> listCollectionNames(final Connection3 connContext, final String dbName) {
        final List<CollectionInfo> collNames = new ArrayList<>();
        if ("$external".equals(dbName))
            return collNames;

        final MongoDatabase mongoDatabase = connContext.getDatabase(dbName);
        final List collections = listCollections(mongoDatabase);
        for (final BsonDocument collection : (List<BsonDocument>) collections) {
            collNames.add(toCollectionInfo(collection));
        }
        return collNames;
    }

    /**
     * Lists a database's collections as a TaskRunner task. The post handler gets the
     * CollectionInfo list and then the context is told collections are loaded; with no post
     * handler neither happens. Failures reach the error handler wrapped in an Exception naming the
     * database.
     */
    public void fetchCollectionNames(final Connection3 connContext,
                                     final String dbName,
                                     final Function postHandler,
                                     final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final List collNames = new ArrayList();
            if ("$external".equals(dbName) && postHandler != null) {
                postHandler.apply(collNames);
            }
            final MongoDatabase db = connContext.getDatabase(dbName);
            final List collections = listCollections(db);
            for (final BsonDocument collection : (List<BsonDocument>) collections) {
                collNames.add(toCollectionInfo(collection));
            }

            if (postHandler != null) {
                postHandler.apply(collNames);
                connContext.notifyCollectionsLoaded();
            }
        }, ex -> {
            if (errorHandler != null) {
                errorHandler.accept(new Exception("Failed to read collection names for database " + dbName, (Throwable) ex));
            }
        });
    }

    /**
     * Lists a collection's indexes as a TaskRunner task. Each index with a name becomes a
     * TreeItemData whose two flags record whether the index document has a hidden or a clustered
     * key; only the key's presence counts, not its value.
     */
    public void fetchIndexNames(final Connection3 connContext,
                                final String databaseName,
                                final String collectionName,
                                final Function postHandler,
                                final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final List indexNames = new ArrayList();
            final MongoDatabase db = connContext.getDatabase(databaseName);
            final MongoCollection<Document> indexes = db.getCollection(collectionName);
            for (final Document index : indexes.listIndexes()) {

                if (index.containsKey("name")) {
                    indexNames.add(
                            new TreeItemData(index.getString("name"),
                                index.containsKey("hidden"), index.containsKey("clustered")));
                }
            }

            if (postHandler != null) {
                postHandler.apply(indexNames);
            }
        }, ex -> {
            if (errorHandler != null) {
                errorHandler.accept(new Exception("Failed to read index names for " + databaseName + "." + collectionName, (Throwable) ex));
            }
        });
    }

    /**
     * Runs dbStats as a TaskRunner task, converts an ok reply to a field tree and passes it
     * through formatSizeFields so byte sizes get readable forms.
     */
    public void fetchDbStats(final Connection3 connContext,
                             final String dbName,
                             final Consumer postHandler,
                             final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final MongoDatabase db = connContext.getDatabase(dbName);
            // A scale of 1 keeps sizes in bytes, which formatSizeFields expects.
            final Document dbStats = db.runCommand(new Document("dbStats", 1).append("scale", 1));

            app.utils.document.DocumentField2 dbStatsField = null;
            if (MongoResult.isOk(dbStats)) {
                dbStatsField = DocumentConverter.toFieldTree(dbStats);
            }

            if (postHandler != null) {
                postHandler.accept(formatSizeFields(dbStatsField));
            }
        }, ex -> {
            if (errorHandler != null) {
                errorHandler.accept(ex);
            }
        });
    }

    /**
     * Runs collStats as a TaskRunner task; a reply that is not ok becomes an IllegalStateException
     * inside the task, carrying the reply as JSON.
     */
    public void fetchCollStats(final Connection3 connContext,
                               final String databaseName,
                               final String collectionName,
                               final Consumer postHandler,
                               final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final MongoDatabase db = connContext.getDatabase(databaseName);
            final Document collStats = collStatsOrThrow(db, collectionName);
            if (postHandler != null) {
                postHandler.accept(DocumentConverter.toFieldTree(collStats));
            }
        }, ex -> {
            if (errorHandler != null) {
                errorHandler.accept(ex);
            }
        });
    }

    private Document collStatsOrThrow(final MongoDatabase db, final String collectionName) {
        // scale 1 as a double keeps the reported sizes in bytes.
        final Document collStats = db.runCommand(new Document("collStats", collectionName).append("scale", 1D));
        if (MongoResult.isOk(collStats)) {
            return collStats;
        }
        throw new IllegalStateException(collStats.toJson());
    }

    /**
     * Synchronous variant that returns only the named index's size. Example: indexSizes {_id_:
     * 8192} and index "_id_" give {indexSize: 8192}; an unknown index gives an empty document, and
     * a reply that is not ok throws.
     */
    public Document indexSizeStats(final MongoDatabase db, final String collectionName, final String indexName) {
        final Document collStats = db.runCommand(new Document("collStats", collectionName).append("scale", 1D));
        if (MongoResult.isOk(collStats)) {
            final Document ret = new Document();
            if (collStats.containsKey("indexSizes")) {
                final Document sizes = (Document) collStats.get("indexSizes");
                if (sizes.containsKey(indexName))
                    ret.append("indexSize", sizes.get(indexName));
            }
            return ret;
        }
        throw new IllegalStateException(collStats.toJson());
    }

    /**
     * Builds a one-result-per-collection summary as a TaskRunner task: every collection except
     * views gets a numbered entry with count, sizes, index figures and flags copied from
     * collStats, and the byte values get readable forms. errorHandler is given to the task runner
     * as is.
     */
    public void fetchCollectionInfos(final Connection3 connContext,
                                     final String dbName,
                                     final Function postHandler,
                                     final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final t3.utils.uuid.BsonUtils bsonUtils = new t3.utils.uuid.BsonUtils();

            final MongoDatabase db = connContext.getDatabase(dbName);
            // The counter increases only after the view check, so numbering skips views. Example:
            // collections a (view), b, c give "(1) {b}" and "(2) {c}".
            int i = 1;
            final FindQuery findQuery = FindQuery.createWithConnection(connContext, dbName, "All Collections");
            final CursorResult cursorResult = new CursorResult(findQuery);
            final List colls = listCollections(db);
            for (final BsonDocument collection : (List<BsonDocument>) colls) {
                final CollectionInfo coll = toCollectionInfo(collection);
                if (coll.type.equals(CollectionType.VIEW))
                    continue;

                final app.utils.document.DocumentField2 dfB = new app.utils.document.DocumentField2(
                        "(" + (i++) + ") {"
                                + coll.name
                                + "}",
                        "Collection");
                final app.utils.document.DocumentField cName = new app.utils.document.DocumentField("Collection", FieldType.STRING, coll.name);
                dfB.addChild(cName);

                // The entry is added before its stats are read; the children below are attached to
                // the same object afterwards.
                cursorResult.addDocument(dfB);

                // collStatsOrThrow throws on a reply that is not ok, which ends the whole task
                // rather than skipping this collection.
                final Document collStats = collStatsOrThrow(db, coll.name);
                if (!MongoResult.isOk(collStats)) {
                    continue;
                }
                if (collStats.containsKey("count")) {
                    final Object val = collStats.get("count");
                    // typeOf picks the field type from the Java value the server returned.
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Count", bsonUtils.typeOf(val), val);
                    dfB.addChild(field);
                }
                if (collStats.containsKey("size")) {
                    final Object val = collStats.get("size");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Size", bsonUtils.typeOf(val), val);
                    field.setExtension(app.utils.document.HumanReadable.class, (app.utils.document.HumanReadable) () -> TextUtils2.formatBytes((Number) val));
                    dfB.addChild(field);
                }
                if (collStats.containsKey("storageSize")) {
                    final Object val = collStats.get("storageSize");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Storage Size", bsonUtils.typeOf(val), val);
                    field.setExtension(app.utils.document.HumanReadable.class, (app.utils.document.HumanReadable) () -> TextUtils2.formatBytes((Number) val));
                    dfB.addChild(field);
                }
                // The average is size divided by count, computed only for count above 0 and cut to
                // an int. Example: size 1000 and count 3 give 333.33, shown as 333.
                if (collStats.containsKey("size") && collStats.containsKey("count")) {
                    final Double size = ((Number) collStats.get("size")).doubleValue();
                    final Double count = ((Number) collStats.get("count")).doubleValue();
                    Double avgObjSize = null;
                    if (count > 0) {
                        avgObjSize = size / count;
                    }

                    if (avgObjSize != null) {
                        final Integer val = avgObjSize.intValue();
                        final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Avg Object Size", bsonUtils.typeOf(val), val);
                        field.setExtension(app.utils.document.HumanReadable.class, (app.utils.document.HumanReadable) () -> TextUtils2.formatBytes(val));
                        dfB.addChild(field);
                    }
                }
                if (collStats.containsKey("nindexes")) {
                    final Object val = collStats.get("nindexes");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Indexes", bsonUtils.typeOf(val), val);
                    dfB.addChild(field);
                }
                if (collStats.containsKey("totalIndexSize")) {
                    final Object val = collStats.get("totalIndexSize");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Index Size", bsonUtils.typeOf(val), val);
                    field.setExtension(app.utils.document.HumanReadable.class, (app.utils.document.HumanReadable) () -> TextUtils2.formatBytes((Number) val));
                    dfB.addChild(field);
                }
                if (collStats.containsKey("paddingFactor")) {
                    final Object val = collStats.get("paddingFactor");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("Padding", bsonUtils.typeOf(val), val);
                    dfB.addChild(field);
                }
                if (collStats.containsKey("systemFlags")) {
                    final Object val = collStats.get("systemFlags");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("System Flags", bsonUtils.typeOf(val), val);
                    dfB.addChild(field);
                }
                if (collStats.containsKey("userFlags")) {
                    final Object val = collStats.get("userFlags");
                    final app.utils.document.DocumentField field = new app.utils.document.DocumentField("User Flags", bsonUtils.typeOf(val), val);
                    dfB.addChild(field);
                }
            }

            if (postHandler != null) {
                postHandler.apply(cursorResult);
            }
        }, errorHandler);
    }

    /**
     * Reads opid from the given operation document and returns false without doing anything when
     * it is missing or neither a String nor a Number; numbers are passed as int. Otherwise killOp
     * is scheduled on admin as a task and true is returned at once, before the outcome is known,
     * with errorHandler given to the task runner.
     */
    public boolean killOperation(final Connection3 connContext,
                                 final String dbName,
                                 final app.utils.document.DocumentField2 rootDocField,
                                 final Consumer errorHandler) {
        Object opId;
        final app.utils.document.DocumentField opIDField = rootDocField.getChild("opid");
        if (opIDField == null)
            return false;
        if (opIDField.getValue() instanceof String) {
            opId = opIDField.getValue();
        } else if (opIDField.getValue() instanceof Number) {
            opId = ((Number) opIDField.getValue()).intValue();
        } else {
            return false;
        }

        final app.utils.document.DocumentField ns = rootDocField.getChild("ns");

        // The fallback database is dbName when given, else the part of ns before the first dot.
        // Example: ns "sales.orders" gives "sales"; when both are null the fallback runs on admin.
        final String schemaName = dbName == null && ns != null ?
                ns.toString().split("\\.")[0] : dbName;
        TaskRunner.runInThreadAlways(() -> {
            MongoDatabase db = connContext.getDatabase("admin");
            final Document stopResult = db.runCommand(new Document("killOp", 1).append("op", opId));
            Logger.debug("{0}.killOp({1}) result={2}", schemaName, opId, stopResult.toJson());
            if (MongoResult.isOk(stopResult)) {
                return;
            }

            // When the killOp command is not known, fall back to the $cmd.sys.killop pseudo-collection
            boolean needToTrySysKillOp = stopResult.containsKey("bad cmd") ||
                    (stopResult.containsKey("errmsg") && stopResult.get("errmsg").toString().contains("no such command")) ||
                    (stopResult.containsKey("err") && stopResult.get("err").toString().contains("no such command"));
            // If the reply does not read as an unknown command, its error code decides: 59 or
            // 13390 select the fallback. A reply with no code makes the unboxing throw
            // NullPointerException, which also selects it.
            if (!needToTrySysKillOp) {
                try {
                    int errCode = stopResult.getInteger("code");
                    needToTrySysKillOp = errCode == 59 || errCode == 13390;
                } catch (NullPointerException ex) {
                    needToTrySysKillOp = true;
                } catch (IllegalArgumentException ex) {
                    needToTrySysKillOp = true;
                }
            }
            if (needToTrySysKillOp) {
                Logger.debug("killOp command was NOT found, trying $cmd.sys.killOp\n{0}", stopResult.toJson());
                try {
                    MongoDatabase cmdDb = db;
                    if (schemaName != null) {
                        cmdDb = connContext.getDatabase(schemaName);
                    }
                    // The kill is requested by querying the pseudo-collection with {op: opId};
                    // first runs the query and its result is discarded.
                    cmdDb.getCollection("$cmd.sys.killop").find(new Document("op", opId)).first();
                } catch (Exception ex2) {
                    // When the fallback fails as well, both the killOp reply and the fallback's
                    // message go into one error.
                    final String msg = String.format("Tried two ways to kill opid %s. Both failed:" +
                                    "\n\n1. %s" +
                                    "\n\nAND\n\n" +
                                    "2. %s",
                            opId, stopResult.toJson(), ex2.getMessage());
                    throw new RuntimeException(msg);
                }
            } else {
                // Any other reply that is not ok is raised with the reply as JSON.
                throw new RuntimeException("db.killOp() command failed: " + stopResult.toJson());
            }
            return;
        }, errorHandler);

        return true;
    }

    /**
     * Runs buildinfo on admin as a TaskRunner task and wraps an ok reply, named "(1) {server build
     * info}", in a one-document CursorResult; a reply that is not ok yields an empty result
     * instead of an error.
     */
    public void fetchBuildInfo(final Connection3 connContext,
                               final Consumer postHandler,
                               final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final MongoDatabase mongoDB = connContext.getDatabase("admin");
            final Document buildinfo = mongoDB.runCommand(new Document("buildinfo", 1));
            final FindQuery findQuery = FindQuery.createWithConnection(connContext, "admin", "");
            final CursorResult cursorResult = new CursorResult(findQuery);
            if (MongoResult.isOk(buildinfo)) {
                final app.utils.document.DocumentField2 dbStatsField = DocumentConverter.toFieldTree(buildinfo);
                cursorResult.addDocument(dbStatsField);
                dbStatsField.setName("(1) {server build info}");
            }
            if (postHandler != null) {
                postHandler.accept(cursorResult);
            }
        }, ex -> {
            if (errorHandler != null) {
                errorHandler.accept(ex);
            }
        });
    }

    /**
     * Same as fetchBuildInfo, with serverStatus and the name "(1) {server status}".
     */
    public void fetchServerStatus(final Connection3 connContext,
                                  final Consumer postHandler,
                                  final Consumer errorHandler) {
        TaskRunner.runInThread(() -> {
            final MongoDatabase mongoDB = connContext.getDatabase("admin");
            final Document obj = mongoDB.runCommand(new Document("serverStatus", 1));
            final FindQuery findQuery = FindQuery.createWithConnection(connContext, "admin", "");
            final CursorResult cursorResult = new CursorResult(findQuery);
            if (MongoResult.isOk(obj)) {
                final app.utils.document.DocumentField2 fields = DocumentConverter.toFieldTree(obj);
                cursorResult.addDocument(fields);
                fields.setName("(1) {server status}");
            }
            if (postHandler != null) {
                postHandler.accept(cursorResult);
            }
        }, ex -> {
            if (errorHandler != null) {
                errorHandler.accept(ex);
            }
        });
    }


    /**
     * Gives each listed byte-size field found in the tree a readable form; the dotted path reaches
     * a nested field. The formatter reads the field's value when called, not when set.
     */
    private app.utils.document.DocumentField2 formatSizeFields(app.utils.document.DocumentField2 dbStatsField) {
        for (String id : new String[]
                {"avgObjSize", "dataSize",
                        "storageSize", "indexSize", "fileSize",
                        "extentFreeList.totalSize"}) {
            final app.utils.document.DocumentField field = dbStatsField.findByPath(id);
            if (field != null) {
                field.setExtension(app.utils.document.HumanReadable.class, (app.utils.document.HumanReadable) () -> TextUtils2.formatBytes((Number) field.getValue()));
            }
        }
        // get helper field: nsSizeMB
        final app.utils.document.DocumentField nsSizeField = dbStatsField.findByPath("nsSizeMB");
        if (nsSizeField != null) {
            // nsSizeMB is in megabytes, so it is multiplied by 1000 * 1000 first. Example: 16
            // becomes 16,000,000 bytes before formatting.
            nsSizeField.setExtension(app.utils.document.HumanReadable.class, (app.utils.document.HumanReadable) () -> TextUtils2.formatBytes(((Number) nsSizeField.getValue()).longValue() * 1000 * 1000));
        }
        return dbStatsField;
    }


    /**
     * Maps one listCollections entry to a CollectionInfo. Type strings other than collection,
     * timeseries and view leave the type unset; a clusteredIndex option is read after the type and
     * overrides it with CLUSTERED_COLLECTION.
     */
    private CollectionInfo toCollectionInfo(final BsonDocument collectionInfoDocument) {
        final CollectionInfo collectionInfo = new CollectionInfo();

        if (collectionInfoDocument.containsKey("name")) {
            collectionInfo.name = collectionInfoDocument.getString("name").getValue();
        }

        if (collectionInfoDocument.containsKey("type")) {
            String type = collectionInfoDocument.getString("type").getValue();
            if (type.equals("collection")) {
                collectionInfo.type = CollectionType.COLLECTION;
            } else if (type.equals("timeseries")) {
                collectionInfo.type = CollectionType.TIMESERIES;
            } else if (type.equals("view")) {
                collectionInfo.type = CollectionType.VIEW;
            }
        }
        // Empty options are skipped, so options stays unset rather than holding an empty document.
        if (collectionInfoDocument.containsKey("options") && !collectionInfoDocument.getDocument("options").isEmpty()) {
            // e.g. {create : collName}
            collectionInfo.options = collectionInfoDocument.getDocument("options");
            if (collectionInfo.options.containsKey("clusteredIndex")) {
                collectionInfo.type = CollectionType.CLUSTERED_COLLECTION;
            }
        }
        if (collectionInfoDocument.containsKey("info") && collectionInfoDocument.getDocument("info").containsKey("uuid")) {
            // Without info.uuid a random UUID is used, so two calls for the same collection yield
            // different ids.
            collectionInfo.uuid = collectionInfoDocument.getDocument("info").getBinary("uuid").asUuid();
        } else {
            // no uuid reported, generate one
            collectionInfo.uuid = UUID.randomUUID();
        }

        return collectionInfo;
    }

    /**
     * Asks for full collection entries first. On a MongoCommandException, code 13 retries with
     * nameOnly and authorizedCollections, code 8000 builds names from the user's privileges, and
     * any other code gives an empty list. The retry is not caught again, and other exception types
     * propagate.
     */
    private static List listCollections(MongoDatabase database) {
        try {
            return listCollectionsCommand(database, false);
        } catch (MongoCommandException exc) {
            if (exc.getErrorCode() == 13) {
                // Not authorized to run listCollections with nameOnly=false
                // Retrying call with different params.
                return listCollectionsCommand(database, true);
            }
            if (exc.getErrorCode() == 8000) {
                return listAuthorizedCollections(database);
            } else
                return Collections.emptyList();
        }
    }

    private static List listCollectionsCommand(final MongoDatabase database,
                                               final boolean nameOnly) {
        // An empty cursor document asks for the reply in cursor form with default batch sizes.
        BsonDocument listCollectionsCmd = new BsonDocument("listCollections", new BsonInt32(1))
                .append("cursor", new BsonDocument());
        if (nameOnly) {
            // nameOnly and authorizedCollections are sent together, so the server lists only
            // collections the user may act on, without full metadata.
            listCollectionsCmd.append("authorizedCollections", new BsonBoolean(true))
                    .append("nameOnly", new BsonBoolean(true));
        }
        final List collectionInfos = new LinkedList<>();

        //      response has the following structure if got authorized access:
        //        {
        //            "cursor" : {
        //                "firstBatch" : [
        //                        {
        //                            "name" : "test",
        //                                "type" : "collection"
        //                        }
        //                ],
        //                "id" : NumberLong(0),
        //                    "ns" : "connect.$cmd.listCollections"
        //            },
        //            "ok" : 1.0
        //        }

        BsonDocument responseDocument = database.runCommand(listCollectionsCmd, BsonDocument.class);
        // ok is read as a number, so 1 and 1.0 both continue; a reply with ok 0 ends the loop and
        // returns what was gathered.
        while (responseDocument.getNumber("ok").intValue() > 0) {
            BsonDocument innerDocument = responseDocument.getDocument("cursor");

            // a cursor id of 0 means there are no more batches
            BsonInt64 cursorId = innerDocument.getInt64("id");
            BsonString namespace = innerDocument.getString("ns");

            BsonArray nextBatch;
            if (innerDocument.containsKey("firstBatch")) {
                // first response of the cursor
                nextBatch = innerDocument.getArray("firstBatch");
            } else {
                // Otherwise use nextBatch if possible
                if (innerDocument.containsKey("nextBatch")) {
                    nextBatch = innerDocument.getArray("nextBatch");
                } else {
                    // cannot retrieve response
                    break;
                }
            }

            for (final BsonValue collectionDocumentRaw : nextBatch.getValues()) {
                BsonDocument collectionDocument = collectionDocumentRaw.asDocument();
                collectionInfos.add(collectionDocument);
            }

            if ((cursorId == null) || (0 == cursorId.getValue())) {
                break;
            } // else we need to issue getMore to extract other data

            // getMore needs the namespace without the database prefix. Example: ns
            // "shop.$cmd.listCollections" on database "shop" gives "$cmd.listCollections".
            String dbName = database.getName() + ".";
            String collectionName = namespace.getValue().substring(dbName.length());

            // execute the next batch
            responseDocument = database
                    .runCommand(
                            new BsonDocument("getMore", cursorId).append("collection", new BsonString(collectionName)),
                            BsonDocument.class);
        }

        return collectionInfos;
    }

    /**
     * Builds minimal {name, type: "collection"} entries from the user's privileges whose resource
     * database matches this database; privileges on other databases are skipped. A reply that is
     * not ok gives an empty list.
     */
    private static List listAuthorizedCollections(MongoDatabase database) {
        final BsonDocument cmdDoc = new BsonDocument("connectionStatus", new BsonInt32(1))
                .append("showPrivileges", new BsonBoolean(true));
        final List collectionInfos = new LinkedList<>();
        final BsonDocument responseDocument = database.runCommand(cmdDoc, BsonDocument.class);
        if (responseDocument.getNumber("ok").intValue() > 0) {
            final BsonArray authenticatedPrivileges = responseDocument.getDocument("authInfo")
                    .getArray("authenticatedUserPrivileges");
            for (final BsonValue element : authenticatedPrivileges.getValues()) {
                final BsonDocument resource = element.asDocument().getDocument("resource");
                if (database.getName().equals(resource.getString("db").getValue())) {
                    final BsonDocument collectionDocument = new BsonDocument();
                    collectionDocument.append("name", resource.getString("collection"));
                    collectionDocument.append("type", new BsonString("collection"));
                    collectionInfos.add(collectionDocument);
                }
            }
        }
        return collectionInfos;
    }
}
