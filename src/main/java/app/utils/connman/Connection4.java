package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.WriteConcern;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.event.CommandListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ietf.jgss.GSSException;
import org.pmw.tinylog.Logger;

import app.cyretor.VersionResolver;
import t3.eldanex.gui.credential.SshCredential;
import app.model.Resource2;
import app.model.ResourceType;
import app.utils.ExceptionMessages;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import app.utils.XStreamFactory;
import t3.utils.certs.KeyStoreCertificates;
import t3.utils.certs.RootCertSource;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.client.TlsVersion;
import app.utils.connman.description.ConnectionDescriber;
import t3.utils.crypto.EncryptionManager;
import t3.utils.ai.passwords.ConnectionRegistry;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.settings.AppProperties;
import t3.utils.settings.QueryAssistSettings;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;
import app.utils.actions.ShortcutAction2;
import app.utils.ssh.SshPanel;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolVersion;

import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ConnectionProxy;
import app.utils.ssh.SshSettings;
/**
 * copyState accepts only a Connection4 as its source and throws for any other type. copyFrom is
 * routed to copyState, so callers that hold only the base type still get the full copy.
 */
public final class Connection4 extends Connection2 {
    /**
     * Raw set of driver CommandListener objects kept per instance. copyState neither copies it nor
     * does isContentEqual compare it, so a copy starts with no listeners.
     */
    private final Set commandListeners = new HashSet<>();
    // remember to include new fields in copyState()
    String userDB = "admin"; //default to 'admin'
    /**
     * isSslEnabled, isTlsEnabled and isUseTls all read this one flag.
     */
    boolean useSSL = false;
    /**
     * Starts at 0 from defaultConnectionPoolMin; connectionPoolMax below starts from the same
     * value.
     */
    int connectionPoolMin = defaultConnectionPoolMin();
    /**
     * The SRV format makes resolveServerAddresses resolve addresses through DNS and makes
     * isSharedConnection return true.
     */
    ConnectionStringFormat connectionStringFormat = ConnectionStringFormat.DEFAULT;
    /**
     * Selects which source getServerAddresses and getServerInfo read: standaloneServer,
     * shardedClusterServers, srvServer, or the base class's server list.
     */
    DeploymentType connectionType = DeploymentType.DEFAULT;
    /**
     * The single host for STANDALONE. getServerAddresses and resolveServerAddresses dereference it
     * with no null check in that case.
     */
    ServerAddress2 standaloneServer;
    // Order is significant
    private List<ServerAddress2> shardedClusterServers = Collections.emptyList();
    /**
     * Read preference is kept in three separate fields, one each for replica set, sharded cluster
     * and SRV, and each is copied and compared on its own.
     */
    ReadPreferenceMode replicaSetReadPreference = ReadPreferenceMode.DEFAULT;
    /**
     * Raw member strings. getServerNames hands out a sorted, de-duplicated copy, while copyState
     * shares this same array with the copy.
     */
    String[] replicaSetMembers = new String[0];
    /**
     * Drives getAuthDatabase, hasPassword, the toString labels and the enterprise-auth checks.
     */
    AuthMechanism authenticationMode = AuthMechanism.DEFAULT;
    /**
     * hasCustomKerberosService treats any value other than the default as custom, and also treats
     * an empty value or a non-empty realm as custom.
     */
    String kerberosServiceName = defaultKerberosServiceName();
    String kerberosRealm = "";
    String kerberosKDC = "";
    /**
     * Plain-field fallback. getRootCACertPath prefers the LocalCredentialStore entry for this id
     * when credentials are not local.
     */
    String rootCACertPath = "";
    /**
     * Same store-first rule applies through getClientCertPath.
     */
    String clientCertPath = "";
    /**
     * getSSLClientCertPassword returns this field when credentials are local, or when the store
     * holds no non-empty password.
     */
    EncryptedString clientCertPassword = new EncryptedString();
    boolean useClientCertPassword = true;
    boolean allowInvalidHostnames = false;
    /**
     * Path of a temporary file that getCertFilePath writes from certBytes. copyState does not copy
     * it, so a copy writes its own file on first use.
     */
    private String certFilePath = null;
    /**
     * Raw certificate data, shared by reference with copies; addRootCaCertificate appends to it.
     */
    private byte[] certBytes = null;
    RootCertSource certPreference = RootCertSource.DEFAULT;
    /**
     * Milliseconds; the same value as defaultConnectTimeout.
     */
    int connectTimeout = 5000;
    /**
     * 600000 ms, taken from defaultSocketTimeout.
     */
    int socketTimeout = defaultSocketTimeout(); //defaults to 10min
    int serverSelectionTimeout = 10000; // Milliseconds
    /**
     * Holds the TLS server name exposed through getSniName and setSniName.
     */
    String proxyHost2 = null;
    boolean kerberosHostnameCanonicalization = false;
    String srvServer = "";
    String replicaSetName = "";

    /**
     * Null means getEffectiveClusterConnectionMode derives the mode from connectionType.
     * resolveServerAddresses with a hint and duplicateWithServer set it to SINGLE, and copyState
     * does not copy it.
     */
    private ClusterConnectionMode clusterConnectionMode = null;
    boolean retryWrites = true;
    boolean loadBalanced = false;
    boolean useDefaultTools = true;
    /**
     * Read from AppProperties when the object is created; copyState then replaces it with the
     * source's value.
     */
    ToolVersion mongoDumpCommandSet = AppProperties.getInstance().getToolVersionV2();
    ToolDescriptor shellDescriptor = null;
    ToolLocator mongoDumpLocator = null;
    ToolLocator mongoRestoreLocator = null;
    boolean loadResourceFile = false;
    String shellMongoRcPath = "";
    /**
     * Boxed so that null can mean no per-connection choice; getAutoRunIntelliShellQuery then falls
     * back to the app setting.
     */
    Boolean autoRunIntelliShellQuery;
    boolean enableQueryAssist = true;
    ReadPreferenceMode shardedClusterReadPreference = ReadPreferenceMode.DEFAULT;
    String srvReplicaSetName = "";
    ReadPreferenceMode srvReadPreference = ReadPreferenceMode.DEFAULT;
    boolean flagOne = true;
    boolean flagTwo = true;
    /**
     * Null until setSslTlsVersionFromString parses a protocol name through
     * TlsVersion.fromProtocol.
     */
    TlsVersion sslTlsVersion;
    /**
     * defines whether app-wide shell version and DB call settings should be used for this connection
     * (the default for new connections is 'true')
     */
    boolean useAppDefaults = true;
    /**
     * Copied, and compared by reference, in copyState and isContentEqual.
     */
    ShellVersion shellVersionOverride = null;
    ToolDescriptor toolDescriptor = null;

    /**
     * Holds the stored choice only; getToolVersion ignores it while useDefaultTools is true.
     */
    ToolVersion toolVersion = AppProperties.getInstance().getToolVersionV2();
    ToolLocator mongoDumpTool = null;
    ToolLocator mongoRestoreTool = null;
    /**
     * Driver TagSet list used for read-preference tags; getReadPreferenceTagSetsString renders it
     * as JSON-like text.
     */
    List<TagSet> tagSets = Collections.emptyList();
    boolean useDefaultNumDocs = true; //defaults to using the global settings
    /**
     * getMaxPoolSize returns this only when useDefaultNumDocs is false.
     */
    int numDocsOverride = -1; // defaults to using the global setting
    EnablementSetting enablement = new EnablementSetting(HistorySetting.GLOBAL_DEFAULT);
    /**
     * getShellVersion returns the bundled version instead of this field while useAppDefaults is
     * true.
     */
    ShellVersion shellVersion = AppProperties.getInstance().getBundledShellVersion();
    /**
     * Fallback only: getSessionToken prefers the LocalCredentialStore entry when credentials are
     * not local.
     */
    private String storedSessionToken = null;
    String srvServiceName = "";
    boolean flagThree = false;
    /**
     * Also starts from defaultConnectionPoolMin, which is 0.
     */
    int connectionPoolMax = defaultConnectionPoolMin();
    /**
     * isContentEqualExtra compares it with Objects.equals.
     */
    WriteConcern writeConcern = WriteConcern.ACKNOWLEDGED;
    String applicationName = "";
    /**
     * Use the ID token when authenticating via MONGODB-OIDC
     */
    boolean useIdTokenForOidc = false;

    /**
     * Each deployment type starts at localhost:27017, and each gets its own ServerAddress2
     * instance.
     */
    public Connection4() {
        // default all server settings to localhost
        setStandaloneServer(new ServerAddress2("localhost", 27017));
        setServersFrom(new ServerAddress2("localhost", 27017));
        setShardedClusterServers(new ServerAddress2("localhost", 27017));
    }

    /**
     * The port arrives as text and goes to Integer.parseInt untrimmed, so "27017 " or "" throws
     * NumberFormatException. The one server seeds the base server list, while standaloneServer
     * stays null and the sharded list stays empty.
     */
    public Connection4(final UUID id, final String name, final String server, final String port, final String userDB, final String serverTimeZone, final EncryptedString userPwd, final boolean persistedPwd, final Instant lastAccessed) {
        super(id, name, serverTimeZone, userPwd, persistedPwd, lastAccessed);
        setServersFrom(new ServerAddress2(server, Integer.parseInt(port)));
        this.userDB = userDB;
    }

    /**
     * Field initializers run first, then copyState takes every field it lists, including the
     * server id. Fields it does not list keep their initial values: the command listeners,
     * clusterConnectionMode and certFilePath.
     */
    public Connection4(Connection4 copy) {
        copyState(copy, true);
    }

    /**
     * Only the SRV format counts; STANDARD gives false.
     */
    public static boolean isSrvType(ConnectionStringFormat connectionType) {
        return connectionType == ConnectionStringFormat.SRV ;
    }

    public static int defaultConnectionPoolMin() {
        return 0;
    }

    /**
     * 30000 ms. This is separate from defaultConnectTimeout, which returns 5000.
     */
    public static int defaultConnectionTimeout() {
        return 30 * 1000; //30 seconds
    }

    public static int defaultSocketTimeout() {
        return 10 * 60 * 1000; // 10 minutes
    }

    /**
     * 0, the same value maxIdleTime starts with.
     */
    public static int defaultMaxIdleTime() {
        return 0;
    }

    public static int defaultServerSelectionTimeout() {
        return 10000;
    }

    public static int defaultConnectTimeout() {
        return 5000;
    }

    public static int defaultRetryCount() {
        return 0;
    }

    public static int defaultRetryDelay() {
        return 0;
    }

    /**
     * Maps the stored auth string through AuthMechanism.fromAuthString, then applies
     * usesExternalAuth.
     */
    public static boolean usesExternalAuthString(final String string) {
        return usesExternalAuth(AuthMechanism.fromAuthString(string));
    }

    /**
     * X509 is not in this list, even though getAuthDatabase also sends X509 to $external.
     */
    public static boolean usesExternalAuth(final AuthMechanism mode) {
        switch (mode) {
            case KERBEROS:
            case MONGODB_AWS:
            case LDAP:
            case OIDC:
                return true;
            default:
                return false;
        }
    }

    public static String defaultKerberosServiceName() {
        return "mongodb";
    }

    /**
     * XStreamFactory picks the type from the XML. Any result other than a Connection4 is rejected
     * with its concrete class in the message, so callers get either a typed result or an
     * XStreamException.
     */
    public static Connection4 fromXML2(final String xml) throws XStreamException {
        Object obj = XStreamFactory.fromXML(xml);
        if (obj instanceof Connection4)
            return (Connection4) obj;
        else
            throw new XStreamException("Unexpected data type " + obj.getClass());
    }

    /**
     * Joins with a bare comma: {"a:1","b:2"} gives "a:1,b:2", which parseServerList reads back.
     */
    public static String joinServerNames(final String[] names) {
        return String.join(",", names);
    }

    /**
     * Blank input returns an empty array at once. Otherwise entries are trimmed, empty ones
     * dropped and duplicates removed. A null string throws NullPointerException from trim.
     */
    public static String[] parseServerList(final String serverNamesString) {
        if (serverNamesString.trim().isEmpty())
            return new String[0];

        // Collectors.toSet promises no order: " a:1 , ,b:2,a:1" yields a:1 and b:2 in either
        // order. getServerNames sorts them when they are read.
        final Set<String> set = Arrays.stream(serverNamesString.split(","))
                              .map(String::trim)
                              .filter(string -> !string.isEmpty())
                              .collect(Collectors.toSet());
        return set.toArray(new String[set.size()]);
    }

    /**
     * Turns a connection failure into user-facing text. The checks run in a fixed order, and each
     * fires only while friendlyError is still null, so the first match wins. A friendly text is
     * followed by the raw message under Details; without one, the formatted raw message is shown
     * alone.
     */
    public static String formatError(final Throwable e, final Connection4 conn) {
        // Every contains check below searches this formatted text, so the checks depend on the
        // exact wording of driver and server messages.
        String message = ExceptionMessages.formatMessage(e, (java.util.function.Function<Throwable, String>) Throwable::getMessage);
        String stack = ExceptionMessages.getCauseChain(e);

        /* Set of user-friendly error messages to be used instead of the raw backend
           exception messages. */
        String friendlyError = null;

        /*---------- Basic error conditions ----------*/

        // authentication/authorization errors
        if (friendlyError == null && message.contains("\"errmsg\" : \"unauthorized")) {
            // Matches the errmsg field as it is printed in the server reply, including its
            // quote-and-space layout.
            friendlyError = "Unauthorized access";
        }
        // Two wordings of the same failure are accepted, and both produce a message that names the
        // configured user.
        if (friendlyError == null && (message.contains("\"errmsg\" : \"auth fail") || message.contains("\"errmsg\" : \"Authentication failed"))) {
            // X509 failures add hints about the user name and the client certificate. conn must be
            // non-null here and in the later checks that read it.
            if (conn.getAuthenticationMode().equals(AuthMechanism.X509)) {
                friendlyError = String.format("Authentication failed.  User: \"%s\"\n\n" +
                                "Likely causes:\n\n" +
                                "1. The user name is incorrect (see the one used above).\n" +
                                "2. The client certificate is wrong.", conn.getUserName());
            } else {
                friendlyError = String.format("Authentication failed.  User: \"%s\"", conn.getUserName());
            }
        }

        // SSL errors
        if (friendlyError == null && message.contains("No trusted certificate found")) {
            // Covers a server certificate whose chain does not end in a root the client trusts.
            friendlyError = "SSL Error: Server's identity could not be verified. Its certificate was not signed by a trusted Root CA.";
        }

        // check for errors about invalid username
        if (friendlyError == null && message.contains("\"errmsg\" : \"Could not find user ")) {
            // Reported as an unknown user with the configured name. This check runs only when none
            // of the earlier checks matched.
            friendlyError = String.format("Unknown user: \"%s\"", conn.getUserName());
        }

        // check for errors about invalid hostnames, skip if the system allows invalid hostnames which is equivalent to:
        // the system is using SSH, or, the user has already checked the "Allow invalid hostnames" setting.
        if (friendlyError == null && !conn.requiresInvalidHostnameCheck()) {
            // Skipped when requiresInvalidHostnameCheck is true (SSH or allowInvalidHostnames).
            // The two texts cover a missing name match and a certificate without subject
            // alternative names.
            if (message.contains("CertificateException: No name matching") ||
                    message.contains("CertificateException: No subject alternative names present")) {
            friendlyError = "SSL Error: The name on the security certificate is invalid or does not match the given hostname. Likely causes are:\n"
                    + "  1. You are using the wrong hostname (e.g. make sure you are not connecting via IP).\n"
                    + "  2. An SSL certificate is not configured correctly.\n"
                    + "  3. You are the target of a MITM (Man-In-The-Middle) attack.\n"
                    + "In order to have this error ignored, please enable \"Allow invalid hostnames\" in the SSL tab.";
            }
        }

        // Both phrases must be present; the resulting text tells the user that the server is older
        // than the driver supports.
        if (friendlyError == null && message.contains("reports wire version") && message.contains("but this version of the driver requires at least")) {
            friendlyError = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. Only versions 4.0 and up are supported.";
        }

        // findCause searches the cause chain, so a MongoCommandException wrapped in other
        // exceptions still matches.
        MongoCommandException mce;
        if (friendlyError == null && (mce = (MongoCommandException) ExceptionMessages.findCause(e, MongoCommandException.class)) != null) {
            // A server that does not know saslStart gets the same unsupported-version text as the
            // wire-version check.
            if (mce.getErrorMessage().contains("no such cmd: saslStart")) {
                friendlyError = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. Only versions 4.0 and up are supported.";
            }
        }

        GSSException gsse;
        // A GSSException with the FAILURE major code is shown as an authentication failure; any
        // other major code is shown as a generic GSSAPI error with the library's message.
        if (friendlyError == null && (gsse = (GSSException) ExceptionMessages.findCause(e, GSSException.class)) != null) {
            if (gsse.getMajor() == GSSException.FAILURE) {
                friendlyError = "Authentication failed: " + gsse.getMessage();
            } else {
                friendlyError = String.format("GSSAPI error: %s", gsse.getMessage());
            }
        }

        // on timeouts, append the state of every server known to the cluster
        MongoTimeoutException mongoTimeoutException = (MongoTimeoutException) ExceptionMessages.findCause(e, MongoTimeoutException.class);
        if (mongoTimeoutException != null) {
            // The served driver's timeout exception carries the cluster state in its message only
            // (shown under Details), not as a description object.
            ClusterDescription cDesc = null;
            if (cDesc != null) {
                StringBuilder composition = new StringBuilder(Strings.isNullOrEmpty(friendlyError) ? "Connection failed." : friendlyError);
                composition.append("\n\n");
                cDesc.getServerDescriptions().forEach(sDesc -> {
                    composition.append(String.format("SERVER [%s] (Type: %s) ", sDesc.getAddress(), sDesc.getType()));
                    Throwable sDescEx = sDesc.getException();
                    if (sDescEx != null) {
                        composition.append(ExceptionMessages.getCauseChain(sDescEx));
                    } else {
                        composition.append(sDesc.getState());
                    }
                    composition.append("\n\n");
                });

                friendlyError = composition.toString();
            }
        }

        StringBuilder out = new StringBuilder();
        // Details are added only when a friendly text replaced the raw message, so the raw message
        // never appears twice.
        boolean showDetails = false;
        if (Strings.isNullOrEmpty(friendlyError)) {
            out.append(message);
        } else {
            showDetails = true;
            out.append(friendlyError.trim());
        }
        // Example for an authentication failure that has a cause: "Authentication failed.  User:
        // \"u1\"", a blank line, "Stacktrace:" followed by the cause chain, a blank line, then
        // "Details:" and the raw message.
        out.append("\n");
        // The cause chain is appended only when e has a cause; a lone exception shows no
        // stacktrace section.
        if (e.getCause() != null) {
            out.append("\nStacktrace:");
            out.append(stack);
            out.append("\n");
        }
        if (showDetails) {
            out.append("\nDetails:\n");
            // e.getMessage() is the exception's own message, which can differ from the formatted
            // message used for matching.
            out.append(e.getMessage());
        }
        // The final trim removes the trailing newline when neither optional section follows it.
        return out.toString().trim();
    }

    /**
     * Registers ConnectionConverter for Connection4 under the alias CI. It also registers
     * converters and aliases for the driver's TagSet and Tag, so read-preference tags round-trip
     * through XML.
     */
    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new ConnectionConverter());
        // The xml name must be as is for XML vs Workspace compatibility
        xstream.aliasType("CI", Connection4.class);

        xstream.registerConverter(new TagSetConverter(xstream.getMapper()));
        xstream.alias("CIReadPreferenceTagSet", TagSet.class);
        xstream.registerConverter(new TagConverter());
        xstream.alias("CIReadPreferenceTag", Tag.class);
    }

    /**
     * If the property is not set, returns {@code null}.
     */
    public static ShortcutAction2 getQuickConnectShortcut(String connectionId) {
        // setQuickConnectShortcut stores the name() string, which is turned back here with
        // ShortcutAction2.valueOf; a missing property gives null.
        var value = ConnectionLocalInfo.INSTANCE.getProperty(connectionId, "quickConnectShortcut");
        return value == null ? null : ShortcutAction2.valueOf(value);
    }

    /**
     * Copies field by field, starting with the base part through super.copyFrom. Many values are
     * read through getters, so the copy receives effective values. While the source uses default
     * tools or app defaults, the tool version, tool locators, shell version, descriptor,
     * resource-file, rc-path, auto-run and query-assist settings arrive as the current app-wide
     * values, and the certificate paths and password may come from LocalCredentialStore. Arrays
     * and lists are shared, not duplicated, and this is returned for chaining.
     */
    public Connection4 copyState(final Connection2 ci, boolean includeServerId) {
        if (ci instanceof Connection4) {
            final Connection4 other = (Connection4) ci;

            // includeServerId is passed on to the base copy. The shortcut written further down is
            // keyed by whatever id this object has after this call.
            super.copyFrom(other, includeServerId);

            // unlike clone() we make explicit what gets copied and what not
            this.userDB = other.userDB;
            this.useSSL = other.useSSL;
            this.connectionPoolMin = other.connectionPoolMin;
            this.replicaSetReadPreference = other.replicaSetReadPreference;
            this.replicaSetMembers = other.replicaSetMembers;
            this.authenticationMode = other.authenticationMode;
            this.kerberosKDC = other.kerberosKDC;
            this.kerberosRealm = other.kerberosRealm;
            this.kerberosServiceName = other.kerberosServiceName;
            // Read through the getters, so a path or password held in LocalCredentialStore for the
            // source becomes a plain field value here.
            setClientCertPath(other.getClientCertPath());
            setSslClientCertPassword(other.getSSLClientCertPassword());
            this.useClientCertPassword = other.useClientCertPassword;
            setRootCACertPath(other.getRootCACertPath());
            // Both objects now reference the same byte array.
            this.certBytes = other.certBytes;
            // The setter turns a null preference into RootCertSource.DEFAULT.
            this.setCertPreference(other.getCertPreference());
            this.allowInvalidHostnames = other.allowInvalidHostnames;
            this.connectTimeout = other.connectTimeout;
            this.socketTimeout = other.socketTimeout;
            this.serverSelectionTimeout = other.serverSelectionTimeout;
            this.writeConcern = other.writeConcern;
            this.proxyHost2 = other.proxyHost2;
            this.kerberosHostnameCanonicalization = other.kerberosHostnameCanonicalization;

            this.setReadLock(other.isReadLock());
            this.srvServer = other.srvServer;
            this.replicaSetName = other.replicaSetName;
            this.retryWrites = other.retryWrites;
            this.useDefaultTools = other.useDefaultTools;
            this.mongoDumpCommandSet = other.mongoDumpCommandSet;
            this.shellDescriptor = other.shellDescriptor;
            this.mongoDumpLocator = other.mongoDumpLocator;
            this.mongoRestoreLocator = other.mongoRestoreLocator;
            // These getters return the app-wide values while the source has useAppDefaults on, so
            // the copy stores those values rather than the source's fields.
            this.loadResourceFile = other.isLoadResourceFile();
            this.shellMongoRcPath = other.getShellMongoRcPath();
            this.autoRunIntelliShellQuery = other.getAutoRunIntelliShellQuery();
            this.connectionStringFormat = other.connectionStringFormat;
            this.connectionType = other.connectionType;
            this.shardedClusterServers = other.shardedClusterServers;
            this.standaloneServer = other.standaloneServer;
            this.srvReplicaSetName = other.srvReplicaSetName;
            this.srvServiceName = other.srvServiceName;
            this.shardedClusterReadPreference = other.shardedClusterReadPreference;
            this.srvReadPreference = other.srvReadPreference;
            this.flagOne = other.flagOne;
            this.flagTwo = other.flagTwo;
            this.sslTlsVersion = other.sslTlsVersion;
            // The shortcut is not a field: this writes or removes the ConnectionLocalInfo property
            // for this object's id.
            setQuickConnectShortcut(other.getQuickConnectShortcutValue());
            this.useAppDefaults = other.useAppDefaults;
            this.shellVersionOverride = other.shellVersionOverride;
            // While the source uses default tools, getToolVersion and the tool getters resolve
            // against AppProperties, so the copy's fields hold those resolved values.
            this.toolVersion = other.getToolVersion();
            this.toolDescriptor = other.getToolDescriptor();
            this.mongoDumpTool = other.getMongoDumpTool();
            this.mongoRestoreTool = other.getMongoRestoreTool();
            // The tagSets list is now shared between the two objects.
            this.tagSets = other.tagSets;
            this.useDefaultNumDocs = other.useDefaultNumDocs;
            this.numDocsOverride = other.numDocsOverride;
            this.shellVersion = other.getShellVersion();
            // Copied as a raw field, unlike the certificate password above, so a token kept only
            // in LocalCredentialStore is not copied here.
            this.storedSessionToken = other.storedSessionToken;
            this.enableQueryAssist = other.isEnableQueryAssist();
            this.connectionPoolMax = other.connectionPoolMax;
            this.loadBalanced = other.loadBalanced;
            this.enablement = other.enablement;
            // Copies the fields declared near the end of the class: application name, idle time,
            // notes and the OIDC flag.
            copyExtraFields(other);
        } else {
            // Any other Connection2 subclass is rejected.
            throw new IllegalArgumentException("Can only copy from a MongoConnectionInfo");
        }

        return this;
    }

    /**
     * Plain assignments of the remaining fields; called only from copyState.
     */
    private void copyExtraFields(final Connection4 other) {
        this.applicationName = other.applicationName;
        this.maxIdleTime = other.maxIdleTime;
        this.notes = other.notes;
        this.useIdTokenForOidc = other.useIdTokenForOidc;
    }

    /**
     * Returns "host:port" strings for the active deployment type. DNS_SEEDLIST gives srvServer
     * alone, or an empty list when it is empty; STANDALONE gives a one-element list;
     * SHARDED_CLUSTER gives every non-null sharded server; any other type gives the base class's
     * list.
     */
    @Override
    public List getServerAddresses() {
        switch (connectionType) {
            case DNS_SEEDLIST:
                return StringUtils.isEmpty(srvServer) ? Collections.emptyList() : Collections.singletonList(srvServer);
            case STANDALONE: {
                List result = new ArrayList<>();
                // Only this branch builds a fresh ArrayList; the DNS_SEEDLIST branch returns fixed
                // Collections lists.
                result.add(standaloneServer.getHostPort());
                return result;
            }
            case SHARDED_CLUSTER:
                return shardedClusterServers.stream()
                                            .filter(Objects::nonNull)
                                            .map(ServerAddress2::getHostPort)
                                            .collect(Collectors.toList());
            default:
                return super.getServerAddresses();
        }
    }

    /**
     * Adds the auth database, the SSH user and the SSH "host:port" to the base items. A null SSH
     * host is concatenated as the text "null".
     */
    @Override
    public Collection getItems() {
        Collection list = super.getItems();
        list.add(getAuthDatabase());
        list.add(getSshUserName());
        list.add(getSshAddress() + ":" + getSshPort());
        return list;
    }

    /**
     * The base copy runs first. Then the root CA path, client cert path, client cert password and
     * session token entries are copied in LocalCredentialStore from this id to the target id.
     */
    @Override
    public void copyCredentialsTo(String id) {
        super.copyCredentialsTo(id);

        String currentId = getIdString();
        LocalCredentialStore.INSTANCE.setRootCAPath(id, LocalCredentialStore.INSTANCE.getRootCAPath(currentId));
        LocalCredentialStore.INSTANCE.setClientCertPath(id, LocalCredentialStore.INSTANCE.getClientCertPath(currentId));
        LocalCredentialStore.INSTANCE.setSSLClientCertPassword(id, LocalCredentialStore.INSTANCE.getSSLClientCertPassword(currentId));
        LocalCredentialStore.INSTANCE.setSessionToken(id, LocalCredentialStore.INSTANCE.getSessionToken(currentId));
    }

    /**
     * After the base passwords, writes the effective client certificate password and session token
     * to LocalCredentialStore under this id.
     */
    @Override
    protected void savePasswords() {
        super.savePasswords();

        LocalCredentialStore.INSTANCE.setSSLClientCertPassword(getIdString(), getSSLClientCertPassword());
        LocalCredentialStore.INSTANCE.setSessionToken(getIdString(), getSessionToken());
    }

    /**
     * While the team-sharing password flag is enabled, nothing is cleared at all, including the
     * base-class passwords. Otherwise the client certificate password becomes an empty
     * EncryptedString and the stored session token becomes null.
     */
    @Override
    public void clearLocalPasswords() {
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            // local passwords stay intact while password sharing is enabled
            return;
        }
        super.clearLocalPasswords();

        setSslClientCertPassword(new EncryptedString());
        setStoredSessionToken(null);
    }

    /**
     * Takes over another connection's settings through the base class, then handles the
     * credentials. This object's current effective certificate paths, certificate password and
     * session token are first saved to LocalCredentialStore under its own id. Only then are the
     * fields replaced by the other object's raw fields. The password and token come over only when
     * the team-sharing password flag is enabled; otherwise they are cleared.
     */
    @Override
    protected void applyFrom(final Connection2 ci) {
        super.applyFrom(ci);

        if (ci instanceof Connection4) {
            final Connection4 other = (Connection4) ci;

            // keep the current local credentials before taking over the other connection's values
            String id = getIdString();
            // Saved before the fields change. While credentials are not local, these store entries
            // are what the getters return afterwards, because a non-null store value takes
            // precedence over the field.
            LocalCredentialStore.INSTANCE.setRootCAPath(id, getRootCACertPath());
            LocalCredentialStore.INSTANCE.setClientCertPath(id, getClientCertPath());
            LocalCredentialStore.INSTANCE.setSSLClientCertPassword(id, getSSLClientCertPassword());
            LocalCredentialStore.INSTANCE.setSessionToken(id, getSessionToken());

            this.setRootCACertPath(other.rootCACertPath);
            this.setClientCertPath(other.clientCertPath);
            this.setSslClientCertPassword(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? other.clientCertPassword : new EncryptedString());
            this.setStoredSessionToken(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? other.storedSessionToken : null);
        }
    }

    /**
     * Display text for the servers. Examples: srvServer, or "none" when it is empty; the
     * standalone host:port, or "none"; describeServers for a sharded cluster; the base text for
     * every other type.
     */
    @Override
    public String getServerInfo() {
        if (connectionType == DeploymentType.DNS_SEEDLIST) {
            // DNS Seedlist
            return StringUtils.isEmpty(srvServer) ? "none" : srvServer;
        } else if (connectionType == DeploymentType.STANDALONE) {
            // Standalone
            return StringUtils.isEmpty(getStandaloneServer().getHostPort()) ? "none" : getStandaloneServer().getHostPort();
        } else if (connectionType == DeploymentType.SHARDED_CLUSTER) {
            return describeServers();
        } else {
            // Fall back to list of servers
            return super.getServerInfo();
        }
    }

    @Override
    public String getKindLabel() {
        return ConnectionDescriber.describe(this);
    }

    /**
     * True for every mechanism except NONE, X509 and MONGODB_AWS included. isAuthRequired,
     * requiresAuthentication and isCredentialed therefore give the same answer.
     */
    @Override
    public boolean hasPassword() {
        return !getAuthenticationMode().equals(AuthMechanism.NONE);
    }

    /**
     * Depends only on the connection string format being SRV.
     */
    @Override
    public boolean isSharedConnection() {
        return connectionStringFormat.isSRV();
    }

    /**
     * Checks base content first, then every setting field. Certificate paths, the client
     * certificate password, the session token and the quick-connect shortcut are compared through
     * their getters, so LocalCredentialStore and ConnectionLocalInfo entries take part. Most other
     * settings are compared as raw fields, so app-wide defaults do not. Command listeners are not
     * compared, and the comparison continues in isContentEqualExtra.
     */
    @Override
    public boolean isContentEqual(Object o) {
        if (this == o) return true;
        if (!(o instanceof Connection4)) return false;

        Connection4 that = (Connection4) o;
        if (!super.isContentEqual(o))
            return false;

        return useSSL == that.useSSL &&
                connectionPoolMin == that.connectionPoolMin &&
                isReadLock() == that.isReadLock() &&
                useClientCertPassword == that.useClientCertPassword &&
                allowInvalidHostnames == that.allowInvalidHostnames &&
                connectTimeout == that.connectTimeout &&
                socketTimeout == that.socketTimeout &&
                serverSelectionTimeout == that.serverSelectionTimeout &&
                kerberosHostnameCanonicalization == that.kerberosHostnameCanonicalization &&
                retryWrites == that.retryWrites &&
                loadBalanced == that.loadBalanced &&
                useDefaultTools == that.useDefaultTools &&
                loadResourceFile == that.loadResourceFile &&
                enableQueryAssist == that.enableQueryAssist &&
                flagOne == that.flagOne &&
                flagTwo == that.flagTwo &&
                useAppDefaults == that.useAppDefaults &&
                useDefaultNumDocs == that.useDefaultNumDocs &&
                numDocsOverride == that.numDocsOverride &&
                Objects.equals(applicationName, that.applicationName) &&
                Objects.equals(userDB, that.userDB) &&
                connectionStringFormat == that.connectionStringFormat &&
                connectionType == that.connectionType &&
                Objects.equals(standaloneServer, that.standaloneServer) &&
                Objects.equals(shardedClusterServers, that.shardedClusterServers) &&
                replicaSetReadPreference == that.replicaSetReadPreference &&
                Arrays.equals(replicaSetMembers, that.replicaSetMembers) &&
                authenticationMode == that.authenticationMode &&
                Objects.equals(kerberosServiceName, that.kerberosServiceName) &&
                Objects.equals(kerberosRealm, that.kerberosRealm) &&
                Objects.equals(kerberosKDC, that.kerberosKDC) &&
                Objects.equals(getRootCACertPath(), that.getRootCACertPath()) &&
                Objects.equals(getClientCertPath(), that.getClientCertPath()) &&
                Objects.equals(getSSLClientCertPassword(), that.getSSLClientCertPassword()) &&
                Objects.equals(certFilePath, that.certFilePath) &&
                Arrays.equals(certBytes, that.certBytes) &&
                certPreference == that.certPreference &&
                Objects.equals(proxyHost2, that.proxyHost2) &&
                Objects.equals(srvServer, that.srvServer) &&
                Objects.equals(replicaSetName, that.replicaSetName) &&
                clusterConnectionMode == that.clusterConnectionMode &&
                mongoDumpCommandSet == that.mongoDumpCommandSet &&
                Objects.equals(shellDescriptor, that.shellDescriptor) &&
                Objects.equals(mongoDumpLocator, that.mongoDumpLocator) &&
                Objects.equals(mongoRestoreLocator, that.mongoRestoreLocator) &&
                Objects.equals(shellMongoRcPath, that.shellMongoRcPath) &&
                Objects.equals(autoRunIntelliShellQuery, that.autoRunIntelliShellQuery) &&
                shardedClusterReadPreference == that.shardedClusterReadPreference &&
                Objects.equals(srvReplicaSetName, that.srvReplicaSetName) &&
                srvReadPreference == that.srvReadPreference &&
                sslTlsVersion == that.sslTlsVersion &&
                getQuickConnectShortcutValue() == that.getQuickConnectShortcutValue() &&
                shellVersionOverride == that.shellVersionOverride &&
                Objects.equals(toolDescriptor, that.toolDescriptor) &&
                toolVersion == that.toolVersion &&
                Objects.equals(mongoDumpTool, that.mongoDumpTool) &&
                isContentEqualExtra(that);
    }

    /**
     * Second half of isContentEqual. The other object's writeConcern is read through
     * getWriteConcern, and the session token through getSessionToken on both sides.
     */
    private boolean isContentEqualExtra(Connection4 that) {
        return Objects.equals(mongoRestoreTool, that.mongoRestoreTool) &&
                Objects.equals(tagSets, that.tagSets) &&
                shellVersion == that.shellVersion &&
                Objects.equals(getSessionToken(), that.getSessionToken()) &&
                Objects.equals(writeConcern, that.getWriteConcern()) &&
                useIdTokenForOidc == that.useIdTokenForOidc &&
                Objects.equals(srvServiceName, that.srvServiceName) &&
                connectionPoolMax == that.connectionPoolMax &&
                maxIdleTime == that.maxIdleTime &&
                Objects.equals(notes, that.notes) &&
                Objects.equals(enablement, that.enablement);
    }

    /**
     * Opening is delegated to the CursorContext singleton's connectDefault, with this object as
     * the settings.
     */
    @Override
    public Connection3 openConnection() throws ConnectionException {
        return CursorContext.getInstance().connectDefault(this);
    }

    /**
     * Re-encrypts the client certificate password from oldKey to newKey through
     * ConnectionRegistry.transcode, before the base class converts its own passwords. The value is
     * read through the getter, so a store-held password ends up in this object's field.
     */
    @Override
    public void convertPasswords(EncryptionManager oldKey, EncryptionManager newKey) {
        setSslClientCertPassword(ConnectionRegistry.transcode(getSSLClientCertPassword(), oldKey, newKey));

        super.convertPasswords(oldKey, newKey);
    }

    /**
     * Clears the certificate password and the session token fields before the base passwords.
     * Unlike clearLocalPasswords, no feature flag stops it.
     */
    @Override
    public void clearPasswords() {
        setSslClientCertPassword(new EncryptedString());
        setStoredSessionToken(null);

        super.clearPasswords();
    }

    /**
     * Maps the mechanism to the database that holds the user. SHA1 and SHA256 use userDB, which
     * defaults to "admin"; LDAP, KERBEROS, X509, MONGODB_AWS and OIDC use "$external"; NONE gives
     * an empty string. Any mechanism not listed throws IncompatibleClassChangeError, so a new
     * AuthMechanism constant must be added here.
     */
    public String getAuthDatabase() {
        switch (getAuthenticationMode()) {
            case SHA1:
            case SHA256:
                return getUserDB();
            case LDAP:
            case KERBEROS:
            case X509:
            case MONGODB_AWS:
            case OIDC:
                return "$external";
            case NONE:
                return "";
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    public String getUserDB() {
        return userDB;
    }

    public void setUserDB(String user) {
        this.userDB = user;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * Uses the same list as usesExternalAuth, so X509 reports false here.
     */
    public boolean isExternalAuth() {
        return usesExternalAuth(getAuthenticationMode());
    }

    public int getConnectionPoolMin() {
        return connectionPoolMin;
    }

    public void setConnectionPoolMin(int pool) {
        this.connectionPoolMin = pool;
    }

    public int getConnectionPoolMax() {
        return connectionPoolMax;
    }

    public void setConnectionPoolMax(int pool) {
        this.connectionPoolMax = pool;
    }

    public DeploymentType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(DeploymentType ct) {
        this.connectionType = ct;
    }

    public ConnectionStringFormat getConnectionStringFormat() {
        return connectionStringFormat;
    }

    public void setConnectionStringFormat(ConnectionStringFormat ht) {
        this.connectionStringFormat = ht;
    }

    public ClusterConnectionMode getClusterConnectionMode() {
        return clusterConnectionMode;
    }

    public void setClusterConnectionMode(ClusterConnectionMode clusterConnectionMode) {
        this.clusterConnectionMode = clusterConnectionMode;
    }

    /**
     * Returns the explicit cluster connection mode, or one derived from the connection type if none is set.
     */
    public ClusterConnectionMode getEffectiveClusterConnectionMode() {
        // Examples: null with STANDALONE gives SINGLE; null with SHARDED_CLUSTER or DNS_SEEDLIST
        // gives MULTIPLE; a value that has been set wins whatever the type.
        final ClusterConnectionMode mode;

        if (this.clusterConnectionMode != null) {
            mode = this.clusterConnectionMode;
        } else if (connectionType == DeploymentType.STANDALONE) {
            mode = ClusterConnectionMode.SINGLE;
        } else {
            mode = ClusterConnectionMode.MULTIPLE;
        }

        return mode;
    }

    public String getSrvServer() {
        return srvServer;
    }

    public void setSrvServer(String host) {
        this.srvServer = host;
    }

    public String getReplicaSetName() {
        return replicaSetName;
    }

    /**
     * A null name is stored as an empty string.
     */
    public void setReplicaSetName(String replicaSetName) {
        this.replicaSetName = ObjectUtils.defaultIfNull(replicaSetName, "");
    }

    public String getSrvReplicaSetName() {
        return srvReplicaSetName;
    }

    public void setSrvReplicaSetName(String srvReplicaSetName) {
        this.srvReplicaSetName = srvReplicaSetName;
    }

    public String getSrvServiceName() {
        return srvServiceName;
    }

    public void setSrvServiceName(String srvServiceName) {
        this.srvServiceName = srvServiceName;
    }

    public ReadPreferenceMode getReplicaSetReadPreference() {
        return replicaSetReadPreference;
    }

    public void setReplicaSetReadPreference(ReadPreferenceMode mode) {
        this.replicaSetReadPreference = mode;
    }

    public ReadPreferenceMode getShardedClusterReadPreference() {
        return shardedClusterReadPreference;
    }

    public void setShardedClusterReadPreference(ReadPreferenceMode readPreference) {
        this.shardedClusterReadPreference = readPreference;
    }

    public ReadPreferenceMode getSrvReadPreference() {
        return srvReadPreference;
    }

    public void setSrvReadPreference(ReadPreferenceMode readPreference) {
        this.srvReadPreference = readPreference;
    }

    public AuthMechanism getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(AuthMechanism mode) {
        this.authenticationMode = mode;
    }

    public String getStoredSessionToken() {
        return storedSessionToken;
    }

    /**
     * credentialsLocal comes from the base class. When it is true the field is used. Otherwise the
     * store's token for this id wins, with the field as fallback only when the store returns null.
     * Example: field "t1" and store "t2" give "t2"; a null store entry gives "t1".
     */
    public String getSessionToken() {
        if (credentialsLocal) {
            return storedSessionToken;
        } else {
            String pw = LocalCredentialStore.INSTANCE.getSessionToken(getIdString());
            return pw == null ? storedSessionToken : pw;
        }
    }

    public void setStoredSessionToken(String sessionToken) {
        this.storedSessionToken = sessionToken;
    }

    public String getKerberosServiceName() {
        return kerberosServiceName;
    }

    public void setKerberosServiceName(String kerberosServiceName) {
        this.kerberosServiceName = kerberosServiceName;
    }

    /**
     * Examples: "mongodb" with an empty realm gives false; "mongodb" with realm "EXAMPLE.COM"
     * gives true; an empty or null name gives true.
     */
    public boolean hasCustomKerberosService() {
        return Strings.isNullOrEmpty(kerberosServiceName) || !Strings.isNullOrEmpty(kerberosRealm) || !defaultKerberosServiceName().equals(kerberosServiceName);
    }

    public String getKerberosRealm() {
        return kerberosRealm;
    }

    public void setKerberosRealm(String realm) {
        this.kerberosRealm = realm;
    }

    public String getKerberosKDC() {
        return kerberosKDC;
    }

    public void setKerberosKDC(String kerberosKDC) {
        this.kerberosKDC = kerberosKDC;
    }

    public boolean isKerberosHostnameCanonicalization() {
        return kerberosHostnameCanonicalization;
    }

    public void setKerberosHostnameCanonicalization(boolean kerberosHostCanon) {
        this.kerberosHostnameCanonicalization = kerberosHostCanon;
    }

    /**
     * Same lookup as getSessionToken: a non-null store entry for this id overrides the field when
     * credentials are not local.
     */
    public String getClientCertPath() {
        if (credentialsLocal) {
            return clientCertPath;
        } else {
            String pw = LocalCredentialStore.INSTANCE.getClientCertPath(getIdString());
            return pw == null ? clientCertPath : pw;
        }
    }

    public void setClientCertPath(String certPath) {
        this.clientCertPath = certPath;
    }

    /**
     * Same store-first rule, applied to the root CA path.
     */
    public String getRootCACertPath() {
        if (credentialsLocal) {
            return rootCACertPath;
        } else {
            String pw = LocalCredentialStore.INSTANCE.getRootCAPath(getIdString());
            return pw == null ? rootCACertPath : pw;
        }
    }

    public void setRootCACertPath(String rootCACertPath) {
        this.rootCACertPath = rootCACertPath;
    }

    public boolean isUseClientCertPassword() {
        return useClientCertPassword;
    }

    public void setUseClientCertPassword(boolean useClientCertPassword) {
        this.useClientCertPassword = useClientCertPassword;
    }

    /**
     * Wraps the characters in a new EncryptedString. The three-argument form passes
     * useGlobalAppPasswd to that constructor.
     */
    public void setPasswordChars(char[] passwd, boolean savePasswd) {
        setPassword(new EncryptedString(passwd), savePasswd);
    }

    public void setPasswordChars(char[] passwd, boolean savePasswd, boolean useGlobalAppPasswd) {
        setPassword(new EncryptedString(passwd, useGlobalAppPasswd), savePasswd);
    }

    /**
     * Records savePasswd on the base class and stores passwd in the client certificate password
     * field.
     */
    public void setPassword(EncryptedString passwd, boolean savePasswd) {
        setSavePassword(savePasswd);
        setSslClientCertPassword(passwd);
    }

    /**
     * Unlike the path getters, an empty store password does not win. The store entry is used only
     * when it is non-null and hasPassword() is true; otherwise the field is returned.
     */
    public EncryptedString getSSLClientCertPassword() {
        if (credentialsLocal) {
            return clientCertPassword;
        } else {
            EncryptedString pw = LocalCredentialStore.INSTANCE.getSSLClientCertPassword(getIdString());
            return (pw != null && pw.hasPassword()) ? pw : clientCertPassword;
        }
    }

    /**
     * Private; outside code sets the field through setPassword, setClientCertPassword or
     * setSSLClientCertPassword.
     */
    private void setSslClientCertPassword(EncryptedString password) {
        this.clientCertPassword = password;
    }

    /**
     * Ordering is plain string order: {"h:9","h:10","h:9"} gives ["h:10","h:9"].
     */
    public String[] getServerNames() {
        // sorted and without duplicates
        return new TreeSet<>(Lists.newArrayList(replicaSetMembers)).toArray(new String[0]);
    }


    public void setReplicaSetMembers(String[] values) {
        replicaSetMembers = values;
    }

    /**
     * Joins the existing names with the new one and reparses, so whitespace is trimmed, blanks are
     * dropped and duplicates removed; adding "a:1" twice keeps one entry. A null serverName is
     * appended as the text "null".
     */
    public void addServerName(String serverName) {
        // adds the new serverName and reparses serverNames string
        replicaSetMembers = parseServerList(serverNamesString() + "," + serverName);
    }

    public String serverNamesString() {
        return joinServerNames(getServerNames());
    }

    public boolean isUseDefaultTools() {
        return useDefaultTools;
    }

    public void setUseDefaultTools(boolean useDefaultShell) {
        this.useDefaultTools = useDefaultShell;
    }

    public boolean isUseAppDefaults() {
        return useAppDefaults;
    }

    public void setUseAppDefaults(boolean value) {
        this.useAppDefaults = value;
    }

    /**
     * While useDefaultTools is true, the app-wide version is returned and the field is ignored.
     */
    public ToolVersion getToolVersion() {
        if (useDefaultTools) {
            return AppProperties.getInstance().getToolVersionV2();
        }
        return toolVersion;
    }

    public void setToolVersion(ToolVersion toolVersion) {
        this.toolVersion = toolVersion;
    }

    /**
     * Gated by useAppDefaults, not by useDefaultTools.
     */
    public ShellVersion getShellVersion() {
        if (useAppDefaults) {
            return AppProperties.getInstance().getBundledShellVersion();
        }
        return shellVersion;
    }

    public void setShellVersion(ShellVersion shellVersion) {
        this.shellVersion = shellVersion;
    }

    /**
     * With default tools, the resolver picks the locator by tool name. Otherwise only "mongodump"
     * and "mongorestore" map to the stored fields, and any other name gives null.
     */
    private ToolLocator resolveTool(String toolName, VersionResolver resolver) {
        if (useDefaultTools) {
            return resolver.resolveVersion(toolName);
        } else if ("mongodump".equals(toolName)) {
            return mongoDumpTool;
        } else if ("mongorestore".equals(toolName)) {
            return mongoRestoreTool;
        } else {
            return null;
        }
    }

    /**
     * Follows useAppDefaults, unlike getToolVersion, which follows useDefaultTools.
     */
    public ToolDescriptor getToolDescriptor() {
        if (useAppDefaults) {
            return AppProperties.getInstance().resolveMongoDriver();
        }
        return toolDescriptor;
    }

    public void setToolDescriptor(ToolDescriptor toolDescriptor) {
        this.toolDescriptor = toolDescriptor;
    }

    /**
     * Resolves against the AppProperties singleton; resolveMongoDump takes the resolver as a
     * parameter instead.
     */
    @Deprecated
    public ToolLocator getMongoDumpTool() {
        return resolveMongoDump(AppProperties.getInstance());
    }

    public void setMongoDumpTool(ToolLocator mongoDumpTool) {
        this.mongoDumpTool = mongoDumpTool;
    }

    public ToolLocator resolveMongoDump(VersionResolver resolver) {
        return resolveTool("mongodump", resolver);
    }

    /**
     * Same as getMongoDumpTool, for mongorestore.
     */
    @Deprecated
    public ToolLocator getMongoRestoreTool() {
        return resolveMongoRestore(AppProperties.getInstance());
    }

    public void setMongoRestoreTool(ToolLocator mongoRestoreTool) {
        this.mongoRestoreTool = mongoRestoreTool;
    }

    public ToolLocator resolveMongoRestore(VersionResolver resolver) {
        return resolveTool("mongorestore", resolver);
    }

    /**
     * Returns the app-wide resource-file setting while useAppDefaults is true, otherwise the
     * field.
     */
    public boolean isLoadResourceFile() {
        if (useAppDefaults)
            return AppProperties.getInstance().isMegaShellLoadResourceFile();
        return loadResourceFile;
    }

    public void setLoadResourceFile(boolean loadResourceFile) {
        this.loadResourceFile = loadResourceFile;
    }

    public String getShellMongoRcPath() {
        if (useAppDefaults)
            return AppProperties.getInstance().getShellMongoRcFilePath();
        return shellMongoRcPath;
    }

    public void setShellMongoRcPath(String shellMongoRcPath) {
        this.shellMongoRcPath = shellMongoRcPath;
    }

    /**
     * A null field also falls back to the app setting. The result is a per-connection choice only
     * when useAppDefaults is false and a value has been set.
     */
    public Boolean getAutoRunIntelliShellQuery() {
        if (useAppDefaults || autoRunIntelliShellQuery == null) {
            return AppProperties.getInstance().getAutoRunDefaultIntelliShellQuery();
        }

        return autoRunIntelliShellQuery;
    }

    public void setAutoRunIntelliShellQuery(Boolean autoRun) {
        this.autoRunIntelliShellQuery = autoRun;
    }

    /**
     * While useAppDefaults is on, a new QueryAssistSettings is created and read on each call.
     */
    public boolean isEnableQueryAssist() {
        if (useAppDefaults) {
            return new QueryAssistSettings().isEnableQueryAssistByDefault();
        }
        return enableQueryAssist;
    }

    public void setEnableQueryAssist(boolean enableQueryAssist) {
        this.enableQueryAssist = enableQueryAssist;
    }

    public List getTagSets() {
        return tagSets;
    }

    public void setTagSets(List tagSets) {
        this.tagSets = tagSets;
    }

    /**
     * Example: one tag set with dc=east and rack=1 gives [{"dc": "east","rack": "1"}]; an empty
     * list gives [].
     */
    public String getReadPreferenceTagSetsString() {
        List tagSetsMetadata = new ArrayList<>();
        for (TagSet tagSet : tagSets) {
            List tagsMetadata = new ArrayList<>();

            tagSet.iterator().forEachRemaining(tag ->
                    tagsMetadata.add(String.format("\"%s\": \"%s\"", tag.getName(), tag.getValue()))
            );

            tagSetsMetadata.add(String.format("{%s}", StringUtils.join(tagsMetadata, ",")));
        }

        return String.format("[%s]", StringUtils.join(tagSetsMetadata, ","));
    }

    /**
     * Listeners are held in a HashSet, so adding the same listener twice keeps one entry.
     */
    public void addCommandListener(CommandListener listener) {
        this.commandListeners.add(listener);
    }

    public void removeCommandListener(CommandListener listener) {
        this.commandListeners.remove(listener);
    }

    /**
     * A read-only view over the live set, so later additions show up through it.
     */
    public Set getCommandListeners() {
        return Collections.unmodifiableSet(commandListeners);
    }

    public boolean isUseDefaultNumDocs() {
        return useDefaultNumDocs;
    }

    public void setUseDefaultNumDocs(boolean useDefaultNumDocs) {
        this.useDefaultNumDocs = useDefaultNumDocs;
    }

    public int getNumDocsOverride() {
        return numDocsOverride;
    }

    public void setNumDocsOverride(int numDocsOverride) {
        this.numDocsOverride = numDocsOverride;
    }

    public EnablementSetting getEnablement() {
        return enablement;
    }

    public void setEnablement(EnablementSetting enablement) {
        this.enablement = enablement;
    }

    /**
     * Connects asynchronously to learn the replica set name, then hands the outcome to next on the
     * SWT UI thread. A null future means no attempt was started, and next gets a failed
     * ImportRequest at once. Otherwise a named thread waits on the future, and cancellation,
     * execution failure or interruption are logged at debug level and treated as no connection.
     */
    public void discoverMembers(Shell appShell, ConnectionResolver connResolver, Consumer next) {
        ProgressDialog dialog = new ProgressDialog(appShell);
        dialog.setHeaderAndStatus("Discovering Replica Set members", getName());
        final ListenableFuture future = connResolver.connectAsync(this, dialog);

        if (future != null) {
            final Thread action = new NamedThread(() -> {
                Connection3 conn = null;

                try {
                    // Blocks only this background thread. The dialog's cancel listener interrupts
                    // it, which lands in the catch with conn left null.
                    conn = (Connection3) future.get();
                } catch (CancellationException | ExecutionException | InterruptedException e) {
                    Logger.debug(e);
                }

                final Connection3 finalConn = conn;
                // The replica set name is set, next is called and the session close is started on
                // the UI thread through asyncExec.
                Display.getDefault().asyncExec(() -> {
                    if (finalConn != null) {
                        // The name the live connection reports replaces the configured one before
                        // next sees this object.
                        setReplicaSetName(finalConn.getRequiredReplicaSetName2());
                    }

                    // next is called in every case; the boolean tells whether a connection came
                    // back.
                    next.accept(new ImportRequest(this, finalConn != null, finalConn));

                    // closeSession runs off the UI thread, and it is called even when finalConn is
                    // null.
                    new NamedThread(() -> connResolver.closeSession(finalConn), "Connection Dialog: close discovery connection").start();
                });
            }, "Connection Dialog: show discovery results");

            dialog.addCancelListener(() -> action.interrupt());
            action.start();
        } else {
            next.accept(new ImportRequest(this, false, null));
        }
    }

    /**
     * Label of the form name (user@server). KERBEROS, LDAP, SHA1 and SHA256 show the user name,
     * X509 shows the common name extracted from the user name, and MONGODB_AWS and NONE show no
     * user. Example: "Prod" with SHA256 user "u1" gives "Prod (u1@" + toShortString() + ")".
     */
    @Override
    public String toString() {
        String prefix = getName() + " (";
        switch (authenticationMode) {
            case KERBEROS:
            case LDAP:
            case SHA1:
            case SHA256:
                prefix += super.getUserName() + "@";
                break;
            case X509:
                prefix += KeyStoreCertificates.extractCommonName(super.getUserName()) + "@";
                break;
            case NONE:
            case MONGODB_AWS:
            default:
                // do nothing
        }
        return prefix + toShortString() + ")";
    }

    // includes all information about the connection (except the passwords)
    public String toDetailedString() {
        // Copies of the base server list and the sharded list are sorted with sort(null), i.e.
        // natural order, so their elements must be Comparable. The original lists keep their
        // order.
        List tmpStandaloneServers = new ArrayList<>(getServers());
        tmpStandaloneServers.sort(null);

        List tmpShardedClusterServers = new ArrayList<>(getShardedClusterServers());
        tmpShardedClusterServers.sort(null);

        // Read once from ConnectionLocalInfo; a missing shortcut prints as "null".
        ShortcutAction2 value = getQuickConnectShortcutValue();
        return "MongoConnectionInfo{\n" +
                "  id=" + super.getLocalId() + ",\n" +
                "  name='" + super.getName() + "',\n" +
                "  connectionStringFormat=" + connectionStringFormat + ",\n" +
                "  connectionType=" + connectionType + ",\n" +
                "  standaloneServer=" + getStandaloneServer() + ",\n" +
                "  replicaSetMembers=" + tmpStandaloneServers + ",\n" +
                "  replicaSetName=" + replicaSetName + ",\n" +
                "  replicaSetReadPreference=" + replicaSetReadPreference + ",\n" +
                "  shardedClusterHosts=" + tmpShardedClusterServers + ",\n" +
                "  shardedClusterReadPreference=" + shardedClusterReadPreference + ",\n" +
                "  srvServer=" + srvServer + ",\n" +
                "  srvReplicaSetName=" + srvReplicaSetName + ",\n" +
                "  srvServiceName=" + srvServiceName + ",\n" +
                "  srvRreplicaSetReadPreference=" + srvReadPreference + ",\n" +
                "  replicaSet=" + replicaSetName + ",\n" +
                "  readPreference=" + replicaSetReadPreference + ",\n" +
                "  userDB='" + userDB + "'" + ",\n" +
                "  userName='" + super.getUserName() + "',\n" +
                "  userPwd=(not disclosed),\n" +
                "  persistPwd=" + isSavePassword() + ",\n" +
                "  lastAccessed=" + describeLastAccessed() + ",\n" +
                "  useSSH=" + isSSH() + ",\n" +
                "  sshAddress='" + getSshAddress() + "',\n" +
                "  sshPort='" + getSshPort() + "',\n" +
                "  sshUserName='" + getSshUserName() + "',\n" +
                "  sshPassword=(not disclosed),\n" +
                "  sshAuthMode=" + getSshAuthMode() + ",\n" +
                "  useSSL=" + useSSL + ",\n" +
                "  certPreference=" + certPreference + ",\n" +
                "  sslTlsVersion=" + sslTlsVersion + ",\n" +
                "  sshPrivateKeyPath='" + getSshPrivateKeyPath() + "',\n" +
                "  sshPrivateKeyPassword=(not disclosed),\n" +
                "  useSshPrivateKeyPassword=" + isSshPassphraseRequired() + ",\n" +
                "  authenticationMode=" + authenticationMode.toString() + ",\n" +
                "  kerberosKDC =" + kerberosKDC + ",\n" +
                "  kerberosRealm=" + kerberosRealm + ",\n" +
                "  kerberosServiceName=" + kerberosServiceName + ",\n" +
                "  kerberosHostnameCanonicalization=" + kerberosHostnameCanonicalization + ",\n" +
                "  clientCertPath=" + getClientCertPath() + ",\n" +
                "  useClientCertPassword=" + useClientCertPassword + ",\n" +
                "  clientCertPassword=(not disclosed),\n" +
                "  rootCACertPath=" + getRootCACertPath() + ",\n" +
                "  proxyType=" + getProxyType() + ",\n" +
                "  proxyProtocol=" + getProxyAuth() + ",\n" +
                "  proxyHost=" + getProxyHost() + ",\n" +
                "  proxyPort=" + getProxyPort() + ",\n" +
                "  readOnly=" + isReadLock() + ",\n" +
                "  retryWrites=" + getRetryWrites() + ",\n" +
                "  loadBalanced=" + getLoadBalanced() + ",\n" +
                "  quickConnectShortcut=" + (value == null ? "null" : value.name()) + ",\n" +
                "  appName=" + getApplicationName() + "\n" +
                "}";
    }

    /**
     * Same as formatLabel(true); toSummaryString uses formatLabel(false).
     */
    @Deprecated
    public String toShortString() {
        return formatLabel(true);
    }

    /**
     * Examples: 0 servers give "none", one server gives its toString, three give "3 servers".
     * getServerInfo uses this for sharded clusters.
     */
    public String describeServers() {
        switch (shardedClusterServers.size()) {
            case 0:
                return "none";
            case 1:
                return shardedClusterServers.get(0).toString();
            default:
                return shardedClusterServers.size() + " servers";
        }
    }

    /**
     * Unlike toString, MONGODB_AWS also gets the user prefix here, and the server part comes from
     * formatLabel(false).
     */
    public String toSummaryString() {
        String prefix = getName() + " (";
        switch (authenticationMode) {
            case KERBEROS:
            case MONGODB_AWS:
            case LDAP:
            case SHA1:
            case SHA256:
                prefix += super.getUserName() + "@";
                break;
            case X509:
                prefix += KeyStoreCertificates.extractCommonName(super.getUserName()) + "@";
                break;
            case NONE:
            default:
                // do nothing
        }
        return prefix + formatLabel(false) + ")";
    }

    public RootCertSource getCertPreference() {
        return certPreference;
    }

    /**
     * A null preference becomes RootCertSource.DEFAULT, so the field never holds null through this
     * setter.
     */
    public void setCertPreference(RootCertSource certPreference) {
        if(certPreference == null)
        {
            certPreference = RootCertSource.DEFAULT;
        }
        this.certPreference = certPreference;
    }

    public TlsVersion getSslTlsVersion() {
        return sslTlsVersion;
    }

    /**
     * Parsing is left to TlsVersion.fromProtocol; setSslTlsVersion(String) also routes here.
     */
    public void setSslTlsVersionFromString(String sslTlsVersion) {
        this.sslTlsVersion = TlsVersion.fromProtocol(sslTlsVersion);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getServerSelectionTimeout() {
        return this.serverSelectionTimeout;
    }

    public void setServerSelectionTimeout(int connTimeout) {
        this.serverSelectionTimeout = connTimeout;
    }

    /**
     * Same field as getSniName.
     */
    public String getProxyHost2() {
        return proxyHost2;
    }

    public void setProxyHost2(String proxyHost2) {
        this.proxyHost2 = proxyHost2;
    }

    public boolean getRetryWrites() {
        return this.retryWrites;
    }

    public void setRetryWrites(boolean retryWrites) {
        this.retryWrites = retryWrites;
    }

    public WriteConcern getWriteConcern() {
        return writeConcern;
    }

    public void setWriteConcern(WriteConcern writeConcern) {
        this.writeConcern = writeConcern;
    }

    public boolean getLoadBalanced() {
        return this.loadBalanced;
    }

    public void setLoadBalanced(boolean loadBalanced) {
        this.loadBalanced = loadBalanced;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public boolean isFlagOne() {
        return flagOne;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    /**
     * Whether these settings are not one of the saved connections: made for one job and never
     * stored, so nothing (stars, aliases, notes, counts) is kept for them.
     */
    public boolean isTemporary() {
        // Decided by whether ConnectionManager2 holds a connection with this local id, so a copy
        // with a fresh id counts as temporary until it is added there.
        return !ConnectionManager2.getInstance().hasConnection(getLocalId());
    }

    public boolean isFlagTwo() {
        return flagTwo;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    /**
     * Not a field: looked up in ConnectionLocalInfo by id string on every call.
     */
    public ShortcutAction2 getQuickConnectShortcutValue() {
        return getQuickConnectShortcut(getIdString());
    }

    /**
     * null removes the property instead of storing an empty value.
     */
    public void setQuickConnectShortcut(ShortcutAction2 quickConnectShortcut) {
        if (quickConnectShortcut == null) {
            ConnectionLocalInfo.INSTANCE.removeProperty(getIdString(), "quickConnectShortcut");
        } else {
            ConnectionLocalInfo.INSTANCE.setProperty(getIdString(), "quickConnectShortcut", quickConnectShortcut.name());
        }
    }

    /**
     * Example: duplicating "Prod" for db1:27017 gives a copy with a new random id, db1:27017 as
     * its only server, SINGLE mode, no replica set name, and the name "db1:27017 - Prod".
     */
    public Connection4 duplicateWithServer(ServerAddress2 server2) {
        // The copy constructor copies the id as well; the next line replaces it.
        Connection4 copy = new Connection4(this);
        copy.setLocalId(UUID.randomUUID());
        copy.setServersFrom(server2);
        copy.setClusterConnectionMode(ClusterConnectionMode.SINGLE);
        copy.setReplicaSetName(null);
        copy.setName(server2.getHostPort() + " - " + copy.getName());
        return copy;
    }

    /**
     * True if the standalone server or any sharded server reports !isValid(). The base server list
     * is not checked.
     */
    public boolean hasUnreachableServers() {
        if (standaloneServer != null) {
            if (!standaloneServer.isValid()) {
                return true;
            }
        }
        if (shardedClusterServers != null) {
            return shardedClusterServers.stream()
                                        .anyMatch(server -> !server.isValid());
        }
        return false;
    }

    public ServerAddress2 getStandaloneServer() {
        return standaloneServer;
    }

    public void setStandaloneServer(ServerAddress2 standaloneServer) {
        this.standaloneServer = standaloneServer;
    }

    /**
     * Varargs form; the list setter drops null elements.
     */
    public void setShardedClusterServers(ServerAddress2... hosts) {
        setShardedClusterServersList(Arrays.asList(hosts));
    }

    public List<ServerAddress2> getShardedClusterServers() {
        return shardedClusterServers;
    }

    /**
     * Stores an unmodifiable copy with nulls removed, e.g. [a, null, b] becomes [a, b], so callers
     * of getShardedClusterServers cannot modify it. A null list throws NullPointerException.
     */
    public void setShardedClusterServersList(List servers) {
        this.shardedClusterServers = Collections.unmodifiableList((List) servers.stream()
                                                                         .filter(Objects::nonNull)
                                                                         .collect(Collectors.toList()));
    }

    /**
     * Writes certBytes out as a temporary .crt file on demand. A file is written only when no path
     * is cached or the cached file no longer exists, so later calls reuse it. Null or empty bytes
     * throw IOException, and failures while creating the file are wrapped in IOException.
     */
    public String getCertFilePath() throws IOException {
        try {
            if (certFilePath == null || !Files.exists(Paths.get(certFilePath))) {
                if (certBytes == null || certBytes.length == 0)
                    throw new IOException("No certificate byte data specified");
                // The local id is part of the file-name prefix, and the file is deleted when the
                // JVM exits.
                File certFile = File.createTempFile(".3t_" + getLocalId(), ".crt");
                certFile.deleteOnExit();

                try (FileOutputStream os = new FileOutputStream(certFile)) {
                    os.write(certBytes);
                }

                // Cached, so the same file is reused until it disappears.
                certFilePath = certFile.getAbsolutePath();
                Logger.debug("ConnectionInfo {0} will use certificate file {1}", getLocalId(), certFilePath);
            }
        } catch (IllegalArgumentException | SecurityException | FileNotFoundException e) {
            throw new IOException("Failed to create certificate file", e);
        }
        return certFilePath;
    }

    public void setCertBytes(byte[] certBytes) {
        this.certBytes = certBytes;
    }

    /**
     * Determines whether certificate processing should avoid hostname checking.
     *
     * @return true if the connection should not check hostnames, false otherwise, i.e. hostnames must be verified
     */
    public boolean requiresInvalidHostnameCheck() {
        // SSH alone is enough to return true, whatever allowInvalidHostnames holds.
        return isSSH() || allowInvalidHostnames;
    }

    public void setAllowInvalidHostnames(boolean allowInvalidHostnames) {
        this.allowInvalidHostnames = allowInvalidHostnames;
    }

    /**
     * With SSH, it asks SshPanel whether the loopback is IPv6. Without SSH, it is true when any
     * server in the base list is IPv6, and each element is cast to ServerAddress2.
     */
    public boolean requiresSSH() {
        if (isSSH()) {
            return SshPanel.isIpv6Loopback();
        } else {
            return getServers()
                    .stream()
                    .anyMatch(server -> ((ServerAddress2) server).isIPv6());
        }
    }

    /**
     * Gets a list of server addresses for this connection without actually opening a connection.
     * If the {@code hint} is set, returns a singleton list of the {@code hint} and switches to a single-server mode.
     *
     * @param reporter Used to report activity to the user for long running operations.
     */
    public List resolveServerAddresses(ServerAddress2 hint, ErrorReporter reporter) throws Exception {
        // A hint skips all the lookup below and leaves clusterConnectionMode set to SINGLE on this
        // object after the call returns.
        if (hint != null) {
            List addresses = new ArrayList<>();
            addresses.add(new ServerAddress(hint.getHost(), hint.getPort()));

            setClusterConnectionMode(ClusterConnectionMode.SINGLE);

            return addresses;
        }

        final List addresses;
        // STANDARD uses the configured hosts: the standalone server, the sharded list, or the base
        // server list for the other types. SRV needs srvServer and resolves it through DNS via
        // CursorContext, reporting progress; completeStep is reached only when resolution
        // succeeds.
        switch (getConnectionStringFormat()) {
            case STANDARD:
                if (getConnectionType().isStandalone()) {
                    ServerAddress2 server = getStandaloneServer();

                    addresses = new ArrayList<>();
                    addresses.add(new ServerAddress(server.getHost(), server.getPort()));
                } else {
                    final List<ServerAddress2> serverDetails = getConnectionType().isShardedCluster()
                            ? getShardedClusterServers()
                            : getServers();

                    addresses = (List) serverDetails.stream()
                            .map(server -> new ServerAddress(server.getHost(), server.getPort()))
                            .collect(Collectors.toList());
                }
                break;

            case SRV:
                reporter.reportAndShow("Retrieving DNS Records");
                if (StringUtils.isEmpty(getSrvServer())) {
                    throw new Exception("DNS Seedlist (mongo+srv connections) server name is empty.");
                }
                addresses = CursorContext.resolveSrvAddresses(this);
                reporter.completeStep();
                break;

            default:
                // Any other format throws, and the message names the deployment type.
                throw new Exception("Invalid connection type: " + getConnectionType());
        }
        return addresses;
    }

    /**
     * Returns the app's initial documents-in-view count when useDefaultNumDocs is true, otherwise
     * numDocsOverride. If useDefaultNumDocs is false and no override was ever set, this returns
     * -1.
     */
    public int getMaxPoolSize() {
        return isUseDefaultNumDocs()
                ? AppProperties.getInstance().getInitNumDocsInDocsView()
                : getNumDocsOverride();
    }

    @Override
    public ResourceType getOwner() {
        return ResourceType.MONGODB_CONNECTION;
    }

    /**
     * Builds a new instance with the no-arg constructor and fills it by copyState without the
     * server id. It then copies this connection's LocalCredentialStore entries to the new
     * instance's id string.
     */
    public Connection4 copyConnectionInfo() {
        Connection4 ci = new Connection4();
        ci.copyState(this, false);

        copyCredentialsTo(ci.getIdString());
        return ci;
    }

    /**
     * Host names only, with ports dropped, taken from the sharded list; Stream.toList returns an
     * unmodifiable list.
     */
    @Override
    public List getMembers() {
        return getShardedClusterServers()
                .stream()
                .map(ServerAddress2::getHost)
                .toList();
    }

    /**
     * Merges the credential into the current SSH settings through SshCredential.writeToSshSettings
     * and stores the result.
     */
    public void updateSshCredential(SshCredential credential) {
        setSshCredentials(SshCredential.writeToSshSettings(getSshCredentials(), credential));
    }

    /**
     * copyState calls super.copyFrom itself, so routing here copies the base part exactly once.
     */
    @Override
    public Connection2 copyFrom(final Connection2 ci, boolean includeServerId) {
        return copyState(ci, includeServerId);
    }

    /**
     * New resources are copies made by copyConnectionInfo, credentials included.
     */
    @Override
    public Resource2 createInstance() {
        return copyConnectionInfo();
    }

    /**
     * Use the ID token when authenticating via MONGODB-OIDC
     */
    public boolean isUseIdTokenForOidc() {
        return useIdTokenForOidc;
    }

    public void setUseIdTokenForOidc(boolean idToken) {
        this.useIdTokenForOidc = idToken;
    }

    /**
     * Writes applicationName as the text of a CIapplicationName element.
     */
    private static void writeApplicationName(HierarchicalStreamWriter out, Connection4 conn) {
        out.startNode("CIapplicationName");
        out.setValue(conn.applicationName);
        out.endNode();
    }

    /**
     * Writes the OIDC flag under CIuseIDTokenForOIDC and lets the marshalling context convert the
     * boolean.
     */
    private static void writeUseIdTokenForOidc(HierarchicalStreamWriter out, MarshallingContext context,
                                            Connection4 conn) {
        out.startNode("CIuseIDTokenForOIDC");
        context.convertAnother(conn.useIdTokenForOidc);
        out.endNode();
    }


    // Accessors under the names the callers use.

    int maxIdleTime = 0;

    /**
     * Free text the user keeps with the connection.
     */
    String notes = "";

    /**
     * Whether the mechanism counts as an enterprise one (Kerberos, LDAP or OIDC), whose use needs
     * the enterprise URI feature.
     */
    private static boolean usesEnterpriseAuth(AuthMechanism mechanism) {
        // X509 and MONGODB_AWS are outside this set, although usesExternalAuth counts MONGODB_AWS.
        return mechanism == AuthMechanism.KERBEROS || mechanism == AuthMechanism.LDAP || mechanism == AuthMechanism.OIDC;
    }

    /**
     * Whether a stored connection with the given auth string (from its resource metadata) is kept
     * from licenses without the enterprise features.
     */
    public static boolean isHidden(String authString) {
        // A null auth string is never hidden.
        return authString != null && usesEnterpriseAuth(AuthMechanism.fromAuthString(authString));
    }

    public boolean requiresEnterpriseUri() {
        return usesEnterpriseAuth(getAuthenticationMode());
    }

    /**
     * A connection read from a URI carries no IntelliShell, tools or page size settings, so it
     * follows the application-wide ones.
     */
    public void applyDefaults() {
        // Besides setting the three flags, it overwrites the stored toolVersion and shellVersion
        // with the current app values, so turning the flags off later starts from those values.
        setUseAppDefaults(true);
        setUseDefaultNumDocs(true);
        setUseDefaultTools(true);
        this.toolVersion = AppProperties.getInstance().getToolVersionV2();
        this.shellVersion = AppProperties.getInstance().getBundledShellVersion();
    }

    /**
     * The server name sent in the TLS handshake, when it differs from the host connected to (kept
     * in proxyHost2).
     */
    public String getSniName() {
        return proxyHost2;
    }

    public void setSniName(String name) {
        this.proxyHost2 = name;
    }

    public EnablementSetting getHistorySetting() {
        return getEnablement();
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        // null becomes "", so notes never holds null through this setter.
        this.notes = notes == null ? "" : notes;
    }

    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    /**
     * Same field as getMaxIdleTime.
     */
    public int getMaxConnectionIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public AuthMechanism getAuthMechanism() {
        return getAuthenticationMode();
    }

    public void setAuthMechanism(AuthMechanism mode) {
        setAuthenticationMode(mode);
    }

    /**
     * Same result as hasPassword.
     */
    public boolean isAuthEnabled() {
        return getAuthenticationMode() != AuthMechanism.NONE;
    }

    public boolean isAuthRequired() {
        return hasPassword();
    }

    public boolean requiresAuthentication() {
        return hasPassword();
    }

    public boolean isCredentialed() {
        return hasPassword();
    }

    public boolean isCertificateAuth() {
        return getAuthenticationMode() == AuthMechanism.X509;
    }

    /**
     * getClusterType, getDeploymentType and getServerType all return connectionType.
     */
    public DeploymentType getClusterType() {
        return getConnectionType();
    }

    public DeploymentType getDeploymentType() {
        return getConnectionType();
    }

    public DeploymentType getServerType() {
        return getConnectionType();
    }

    public void setClusterType(DeploymentType type) {
        setConnectionType(type);
    }

    /**
     * Overloaded on the argument type: this form sets the connection string format, while the
     * DeploymentType form sets the deployment type.
     */
    public void setClusterType(ConnectionStringFormat format) {
        setConnectionStringFormat(format);
    }

    public void setServerType(DeploymentType type) {
        setConnectionType(type);
    }

    public void setTopology(DeploymentType type) {
        setConnectionType(type);
    }

    public ConnectionStringFormat getConnectionFormat() {
        return getConnectionStringFormat();
    }

    public ClusterConnectionMode getConnectionMode() {
        return getClusterConnectionMode();
    }

    public void setConnectionMode(ClusterConnectionMode mode) {
        setClusterConnectionMode(mode);
    }

    public boolean isSslEnabled() {
        return isUseSSL();
    }

    public boolean isTlsEnabled() {
        return isUseSSL();
    }

    public boolean isUseTls() {
        return isUseSSL();
    }

    public void setSslEnabled(boolean enabled) {
        setUseSSL(enabled);
    }

    /**
     * A null Boolean turns TLS off.
     */
    public void setSslEnabled(Boolean enabled) {
        setUseSSL(Boolean.TRUE.equals(enabled));
    }

    public boolean isAllowInvalidHostnames() {
        return allowInvalidHostnames;
    }

    public boolean isInvalidHostNameAllowed() {
        return allowInvalidHostnames;
    }

    public boolean isSslInvalidHostNameAllowed() {
        return allowInvalidHostnames;
    }

    public void setSslInvalidHostNameAllowed(boolean allowed) {
        setAllowInvalidHostnames(allowed);
    }

    public TlsVersion getTlsVersion() {
        return getSslTlsVersion();
    }

    public void setSslTlsVersion(String version) {
        setSslTlsVersionFromString(version);
    }

    public RootCertSource getCertificatePreference() {
        return getCertPreference();
    }

    public RootCertSource getRootCaSource() {
        return getCertPreference();
    }

    public RootCertSource getCaCertificateSource() {
        return getCertPreference();
    }

    public RootCertSource getCertificateAuthoritySource() {
        return getCertPreference();
    }

    public void setCertificatePreference(RootCertSource source) {
        setCertPreference(source);
    }

    public String getSslRootCaCertificate() {
        return getRootCACertPath();
    }

    public String getCaFile() {
        return getRootCACertPath();
    }

    public String getRootCaPath() {
        return getRootCACertPath();
    }

    public void setRootCaPath(String path) {
        setRootCACertPath(path);
    }

    public void setCaPath(String path) {
        setRootCACertPath(path);
    }

    public String getSslClientCertificate() {
        return getClientCertPath();
    }

    public String getClientCertificatePath() {
        return getClientCertPath();
    }

    public String getClientCertificateFile() {
        return getClientCertPath();
    }

    /**
     * Returns the client certificate path; no separate key file is kept.
     */
    public String getClientKeyFile() {
        return getClientCertPath();
    }

    public String getSSLClientCert() {
        return getClientCertPath();
    }

    public void setSSLClientKeyFile(String path) {
        setClientCertPath(path);
    }

    /**
     * Based on the effective path, so a LocalCredentialStore entry counts.
     */
    public boolean isClientCertificateEnabled() {
        return !Strings.isNullOrEmpty(getClientCertPath());
    }

    public EncryptedString getClientCertPassword() {
        return getSSLClientCertPassword();
    }

    public EncryptedString getSslClientCertificatePassword() {
        return getSSLClientCertPassword();
    }

    public EncryptedString getClientCertificatePassword() {
        return getSSLClientCertPassword();
    }

    /**
     * Reads the effective password, so a store entry counts as having one.
     */
    public boolean hasClientKeyPassword() {
        return getSSLClientCertPassword().hasPassword();
    }

    public boolean hasSSLClientCertPassword() {
        return getSSLClientCertPassword().hasPassword();
    }

    public boolean hasClientCertificatePassword() {
        return getSSLClientCertPassword().hasPassword();
    }

    /**
     * The flag goes to useClientCertPassword, unlike setPassword, whose flag goes to
     * setSavePassword.
     */
    public void setClientCertPassword(char[] password, boolean savePassword) {
        setSslClientCertPassword(new EncryptedString(password));
        setUseClientCertPassword(savePassword);
    }

    public void setSSLClientCertPassword(char[] password, boolean savePassword) {
        setClientCertPassword(password, savePassword);
    }

    public List<TagSet> getReadPreferenceTags() {
        return getTagSets();
    }

    public void setReadPreferenceTags(List<TagSet> tagSets) {
        setTagSets(tagSets);
    }

    public String getAuthenticationDatabase() {
        return getAuthDatabase();
    }

    public String getAuthSource() {
        return getAuthDatabase();
    }

    public void setAuthSource(String database) {
        setUserDB(database);
    }

    public void setAuthDatabase(String database) {
        setUserDB(database);
    }

    public boolean isLoadBalanced() {
        return getLoadBalanced();
    }

    public boolean isRetryWrites() {
        return getRetryWrites();
    }

    public boolean isRetryEnabled() {
        return getRetryWrites();
    }

    public String getSrvHost() {
        return getSrvServer();
    }

    public String getDnsSeedServer() {
        return getSrvServer();
    }

    public void setSrvHost(String host) {
        setSrvServer(host);
    }

    public void setDnsSeedServer(String host) {
        setSrvServer(host);
    }

    public String getDnsSeedlistReplicaSetName() {
        return getSrvReplicaSetName();
    }

    public String getDnsReplicaSetName() {
        return getSrvReplicaSetName();
    }

    public String getSeedlistReplicaSetName() {
        return getSrvReplicaSetName();
    }

    public void setDnsReplicaSetName(String name) {
        setSrvReplicaSetName(name);
    }

    public ReadPreferenceMode getDnsSeedlistReadPreference() {
        return getSrvReadPreference();
    }

    public ReadPreferenceMode getDnsReadPreference() {
        return getSrvReadPreference();
    }

    public void setDnsReadPreference(ReadPreferenceMode mode) {
        setSrvReadPreference(mode);
    }

    public ReadPreferenceMode getReplicaReadPreference() {
        return getReplicaSetReadPreference();
    }

    public void setReplicaReadPreference(ReadPreferenceMode mode) {
        setReplicaSetReadPreference(mode);
    }

    public ReadPreferenceMode getShardedReadPreference() {
        return getShardedClusterReadPreference();
    }

    public void setShardedReadPreference(ReadPreferenceMode mode) {
        setShardedClusterReadPreference(mode);
    }

    public String getAppName() {
        return getApplicationName();
    }

    public void setAppName(String name) {
        setApplicationName(name);
    }

    /**
     * The getter returns the effective token, store first, while setAwsSessionToken writes only
     * the stored field.
     */
    public String getAwsSessionToken() {
        return getSessionToken();
    }

    public void setAwsSessionToken(String token) {
        setStoredSessionToken(token);
    }

    public String getKerberosKdc() {
        return getKerberosKDC();
    }

    public String getKdc() {
        return getKerberosKDC();
    }

    public void setKerberosKdc(String kdc) {
        setKerberosKDC(kdc);
    }

    public String getRealm() {
        return getKerberosRealm();
    }

    public String getServiceName() {
        return getKerberosServiceName();
    }

    public String getGssapiServiceName() {
        return getKerberosServiceName();
    }

    public void setGssapiServiceName(String name) {
        setKerberosServiceName(name);
    }

    public boolean hasGssapiServiceName() {
        return hasCustomKerberosService();
    }

    public static String getDefaultGssapiServiceName() {
        return defaultKerberosServiceName();
    }

    public static String defaultServiceName() {
        return defaultKerberosServiceName();
    }

    public boolean getCanonicalizeHostName() {
        return isKerberosHostnameCanonicalization();
    }

    public void setCanonicalizeHostname(boolean canonicalize) {
        setKerberosHostnameCanonicalization(canonicalize);
    }

    public ServerAddress2 getServerAddress() {
        return getStandaloneServer();
    }

    public ServerAddress2 getStandaloneAddress() {
        return getStandaloneServer();
    }

    public void setServerAddress(ServerAddress2 server) {
        setStandaloneServer(server);
    }

    /**
     * The port is trimmed before Integer.parseInt, which throws NumberFormatException on
     * non-numbers. The standalone server object then also seeds the base server list.
     */
    public void setHostAndPort(String host, String port) {
        setStandaloneServer(new ServerAddress2(host, Integer.parseInt(port.trim())));
        setServersFrom(getStandaloneServer());
    }

    public void setServerAndPort(String host, String port) {
        setHostAndPort(host, port);
    }

    public List<ServerAddress2> getShardedClusterAddresses() {
        return getShardedClusterServers();
    }

    public List<ServerAddress2> getShardedClusterMembers() {
        return getShardedClusterServers();
    }

    public void setShardedClusterMembers(List<ServerAddress2> servers) {
        setShardedClusterServersList(servers);
    }

    /**
     * These return the base server list, not the replicaSetMembers strings.
     */
    public List getReplicaSetAddresses() {
        return getServers();
    }

    public List getReplicaSetMembers() {
        return getServers();
    }

    public void setMembers(List<ServerAddress2> members) {
        setServers(members);
    }

    public void setHosts(List<ServerAddress2> hosts) {
        setServers(hosts);
    }

    /**
     * The "host:port" strings of the servers the connection is made to.
     */
    public List<String> getHostList() {
        // The raw list from getServerAddresses is returned as List<String>; its contents depend on
        // connectionType.
        return getServerAddresses();
    }

    public String getMongorcPath() {
        return getShellMongoRcPath();
    }

    public void setMongorcPath(String path) {
        setShellMongoRcPath(path);
    }

    public boolean isLoadMongorc() {
        return isLoadResourceFile();
    }

    public boolean isMongorcEnabled() {
        return isLoadResourceFile();
    }

    public void setMongorcEnabled(boolean enabled) {
        setLoadResourceFile(enabled);
    }

    /**
     * These four names all read useAppDefaults.
     */
    public boolean usesGlobalShellSetting() {
        return isUseAppDefaults();
    }

    public boolean usesGlobalShellSettings() {
        return isUseAppDefaults();
    }

    public boolean isUsingGlobalShellSettings() {
        return isUseAppDefaults();
    }

    public boolean isUseGlobalShellSettings() {
        return isUseAppDefaults();
    }

    public void setUseGlobalShellSettings(boolean value) {
        setUseAppDefaults(value);
    }

    public boolean usesGlobalToolSettings() {
        return isUseDefaultTools();
    }

    public boolean isUseGlobalToolSettings() {
        return isUseDefaultTools();
    }

    public void setUseGlobalToolSettings(boolean value) {
        setUseDefaultTools(value);
    }

    public boolean isUseDefaultShell() {
        return isUseDefaultTools();
    }

    public void setUseDefaultShell(boolean value) {
        setUseDefaultTools(value);
    }

    public ToolDescriptor getShell() {
        return getToolDescriptor();
    }

    public void setShell(ToolDescriptor descriptor) {
        setToolDescriptor(descriptor);
    }

    public ToolVersion getToolsVersion() {
        return getToolVersion();
    }

    public void setToolsVersion(ToolVersion version) {
        setToolVersion(version);
    }

    /**
     * Resolves through getMongoDumpTool, so it follows useDefaultTools.
     */
    public ToolLocator getMongodumpLocator() {
        return getMongoDumpTool();
    }

    public void setMongodumpLocator(ToolLocator locator) {
        setMongoDumpTool(locator);
    }

    public ToolLocator getMongorestoreLocator() {
        return getMongoRestoreTool();
    }

    public ToolLocator getRestoreLocator() {
        return getMongoRestoreTool();
    }

    public void setMongorestoreLocator(ToolLocator locator) {
        setMongoRestoreTool(locator);
    }

    public void setRestoreLocator(ToolLocator locator) {
        setMongoRestoreTool(locator);
    }

    /**
     * getInitNumDocsInDocsView and getPageSize both return getMaxPoolSize, the effective page
     * size.
     */
    public int getInitNumDocsInDocsView() {
        return getMaxPoolSize();
    }

    public int getPageSize() {
        return getMaxPoolSize();
    }

    /**
     * Writes only the override, which takes effect once useDefaultNumDocs is false.
     */
    public void setPageSize(int pageSize) {
        setNumDocsOverride(pageSize);
    }

    public boolean isUseGlobalPageSize() {
        return isUseDefaultNumDocs();
    }

    public void setUseGlobalPageSize(boolean value) {
        setUseDefaultNumDocs(value);
    }

    public Boolean getAutoExecute() {
        return getAutoRunIntelliShellQuery();
    }

    public void setAutoExecute(Boolean autoRun) {
        setAutoRunIntelliShellQuery(autoRun);
    }

    public Boolean getAutoRunQueries() {
        return getAutoRunIntelliShellQuery();
    }

    /**
     * The primitive argument is boxed, so this path never stores null.
     */
    public void setAutoRunQueries(boolean autoRun) {
        setAutoRunIntelliShellQuery(autoRun);
    }

    public boolean isQueryAssist() {
        return isEnableQueryAssist();
    }

    public void setQueryAssist(boolean enabled) {
        setEnableQueryAssist(enabled);
    }

    /**
     * The negation of the effective value, so it follows the app setting while useAppDefaults is
     * on.
     */
    public boolean isDisableQueryAssist() {
        return !isEnableQueryAssist();
    }

    public void setDisableQueryAssist(boolean disabled) {
        setEnableQueryAssist(!disabled);
    }

    public boolean isReadOnlyLocked() {
        return isReadLock();
    }

    public boolean isReadOnlyLock() {
        return isReadLock();
    }

    public void setReadOnlyLock(boolean readOnly) {
        setReadLock(readOnly);
    }

    public boolean useIdToken() {
        return isUseIdTokenForOidc();
    }

    public void setUseIdToken(boolean useIdToken) {
        setUseIdTokenForOidc(useIdToken);
    }

    public ColorPreferenceStore getColorSettings() {
        return getSettings();
    }

    public ColorPreferenceStore getAppearance() {
        return getSettings();
    }

    public ColorPreferenceStore getColorPreferences() {
        return getSettings();
    }

    public ProxyProtocol getProxyProtocol() {
        return getProxyAuth();
    }

    public void setProxyProtocol(ProxyProtocol protocol) {
        setProxyAuth(protocol);
    }

    /**
     * The proxy object is applied through the base class's applyProxyConfig.
     */
    public void setProxy(ConnectionProxy proxy) {
        applyProxyConfig(proxy);
    }

    /**
     * requiresInvalidHostnameCheck and requiresSSH read SSH state through this method.
     */
    public boolean isSSH() {
        return isSshEnabled();
    }

    public boolean usesSshTunnel() {
        return isSshEnabled();
    }

    public boolean isUseSsh() {
        return isSshEnabled();
    }

    public void setUseTunnel(boolean useTunnel) {
        setSshEnabled(useTunnel);
    }

    public String getSshAddress() {
        return getSshHost();
    }

    public void setSshAddress(String host) {
        setSshHost(host);
    }

    public void setSshServer(String host) {
        setSshHost(host);
    }

    public void setSshKeyFile(String path) {
        setSshCertificatePath(path);
    }

    public SshSettings getSshConfig() {
        return getSshCredentials();
    }

    public void setSshSettings(SshSettings settings) {
        setSshCredentials(settings);
    }

    public Instant getLastUsed() {
        return getStoredLastAccessed();
    }

    public void setLastUsed(Instant lastUsed) {
        storeLastAccessed(lastUsed);
    }

    public String getServerName() {
        return getName();
    }

    public String getDescription() {
        return getName();
    }

    /**
     * The connection string of this connection; the user name goes in only when includeUser is
     * set, the password never.
     */
    public String toUriString(boolean includeUser) {
        // ConnectionUriCodec builds the URI from this connection, with a mapper that wraps it in a
        // one-element list; the three trailing flags are passed as false.
        return ConnectionUriCodec.buildUri(this, c -> List.of(c), includeUser, false, false, false);
    }

    /**
     * Same result as formatError.
     */
    public static String describeError(Throwable e, Connection4 connection) {
        return formatError(e, connection);
    }


    /**
     * Appends a PEM encoded root CA certificate to the ones kept with the connection.
     */
    public void addRootCaCertificate(byte[] pem) {
        // The first certificate is stored as given, without copying. Later ones are appended byte
        // for byte with no separator: 1200 existing bytes plus a 900-byte PEM give a 2100-byte
        // array with the new data at offset 1200. getCertFilePath rewrites its temporary file only
        // when none exists at the cached path.
        if (certBytes == null) {
            setCertBytes(pem);
            return;
        }
        final byte[] joined = Arrays.copyOf(certBytes, certBytes.length + pem.length);
        System.arraycopy(pem, 0, joined, certBytes.length, pem.length);
        setCertBytes(joined);
    }

}
