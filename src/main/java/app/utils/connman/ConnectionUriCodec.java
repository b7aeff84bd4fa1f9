/*
 * Converts between a Connection4 object and a MongoDB connection string in both directions, with
 * app-specific settings carried as extra query parameters whose keys begin with "3t". Parsing
 * first collects those parameters into a map keyed in lowercase and strips them from the string.
 * It then patches the user part so the MongoDB driver parsers accept it, fills standard fields
 * from the driver's parsed form, and finally runs the applyX helpers over the extension map.
 * Building goes the other way: it appends user, hosts and database, then collects standard options
 * and, on request, the "3t" keys into an insertion-ordered set joined with "&". parseUriList and
 * exportConnections read and write blocks of such strings, separated by blank lines and annotated
 * with "//" comment lines.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.TagSet;
import com.mongodb.TaggableReadPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import t3.utils.certs.RootCertSource;
import app.utils.connman.auth.AuthenticatorRegistry;
import app.utils.connman.auth.OptionsRegistry;
import t3.utils.connman.client.QueryString;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.server.ServerDescriptionException;
import t3.utils.features.PolicyReader;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;
import t3.utils.shell2.CaFileSource;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;
import app.utils.ssh.SshCredentialContainer;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolSource;
import t3.utils.tool.ToolVersion;

/**
 * All members are static, so nothing is kept between calls except the constant key names below.
 */
public final class ConnectionUriCodec {

    /**
     * buildUri writes this as the "3t.uriVersion" value; when parsing, an older version only
     * produces a log warning.
     */
    private static final Integer CURRENT_URI_VERSION = 3;
    /**
     * parseUri checks this character limit before any parsing and rejects longer input with
     * IllegalArgumentException.
     */
    private static final int MAX_URI_LENGTH = 8192;
    /**
     * Extension keys are matched without regard to case, because parseExtensions and
     * getFirstNonEmpty both lowercase them; "3t.sshPKPath" and "3t.sshpkpath" select the same map
     * entry.
     */
    private static final String URI_VERSION_KEY = "3t.uriVersion";
    private static final String CONNECTION_NAME_KEY = "3t.connection.name";
    private static final String SSH_KEY = "3t.ssh";
    private static final String SSH_ADDRESS_KEY = "3t.sshAddress";
    private static final String SSH_PORT_KEY = "3t.sshPort";
    private static final String SSH_AUTH_MODE_KEY = "3t.sshAuthMode";
    private static final String SSH_PK_PATH_KEY = "3t.sshPKPath";
    private static final String SSH_PK_PASSPHRASE_KEY = "3t.sshPKPassphrase";
    private static final String SSH_USE_PK_PASSPHRASE_KEY = "3t.sshUsePKPassphrase";
    private static final String SSH_PASSWORD_KEY = "3t.sshPassword";
    private static final String SSH_USER_KEY = "3t.sshUser";
    private static final String DATABASES_KEY = "3t.databases";
    private static final String ALWAYS_SHOW_AUTH_DB_KEY = "3t.alwaysShowAuthDB";
    private static final String ALWAYS_SHOW_DB_FROM_USER_ROLE_KEY = "3t.alwaysShowDBFromUserRole";
    private static final String REALM_KEY = "3t.realm";
    private static final String KDC_KEY = "3t.kdc";
    private static final String DEFAULT_COLOR_KEY = "3t.defaultColor";
    private static final String CLIENT_CERT_PATH_KEY = "3t.clientCertPath";
    private static final String CLIENT_CERT_PASSWORD_KEY = "3t.clientCertPassword";
    private static final String USE_CLIENT_CERT_PASSWORD_KEY = "3t.useClientCertPassword";
    private static final String ROOT_CA_PATH_KEY = "3t.rootCAPath";
    private static final String CERTIFICATE_PREFERENCE_KEY = "3t.certificatePreference";
    private static final String SNI_NAME_KEY = "3t.sniName";
    private static final String SSL_TLS_VERSION_KEY = "3t.sslTlsVersion";
    private static final String GROUP_KEY = "3t.group";
    /**
     * buildUri writes this in place of an empty or withheld user name so the "user@" part still
     * forms, and parseUri maps it back to an empty user name.
     */
    public static final String USER_PLACEHOLDER = "<3t__user>";

    /**
     * Still read by applySocketTimeout and applyConnectTimeout, but buildUri writes the standard
     * socketTimeoutMS and connectTimeoutMS options instead of these keys.
     */
    @Deprecated private static final String SOCKET_TIMEOUT_KEY = "3t.socketTimeout";
    @Deprecated private static final String CONNECT_TIMEOUT_KEY = "3t.connectTimeout";

    private static final String PROXY_TYPE_KEY = "3t.proxyType";
    private static final String PROXY_PROTOCOL_KEY = "3t.proxyProtocol";
    private static final String PROXY_HOST_KEY = "3t.proxyHost";
    private static final String PROXY_PORT_KEY = "3t.proxyPort";
    private static final String BUNDLED_TOOLS_VERSION_KEY = "3t.bundledToolsVersion";
    private static final String INTELLI_SHELL_SOURCE_KEY = "3t.intelliShellSource";
    private static final String INTELLI_SHELL_PATH_KEY = "3t.intelliShellPath";
    private static final String INTELLI_SHELL_VERSION_KEY = "3t.intelliShellVersion";
    private static final String MONGODUMP_SOURCE_KEY = "3t.mongodumpSource";
    private static final String MONGODUMP_PATH_KEY = "3t.mongodumpPath";
    private static final String MONGODUMP_VERSION_KEY = "3t.mongodumpVersion";
    private static final String MONGORESTORE_SOURCE_KEY = "3t.mongorestoreSource";
    private static final String MONGORESTORE_PATH_KEY = "3t.mongorestorePath";
    private static final String MONGORESTORE_VERSION_KEY = "3t.mongorestoreVersion";
    private static final String BUNDLED_SHELL_VERSION_KEY = "3t.bundledShellVersion";
    private static final String AUTO_RUN_QUERIES_KEY = "3t.autoRunQueries";
    private static final String QUERY_ASSIST_KEY = "3t.queryAssist";

    /*
    The following keys are no longer used but the parser exists for backwards compatibility
     */
    @Deprecated private static final String X509_ROOT_CA_PATH_KEY = "3t.x509RootCAPath"; // replaced with 3t.rootCAPath
    /**
     * Each old key is passed to getFirstNonEmpty after its replacement, so the new key wins when
     * both carry a value.
     */
    @Deprecated private static final String X509_CLIENT_CERT_PATH_KEY = "3t.x509ClientCertPath"; // replaced with 3t.clientCertPath
    @Deprecated private static final String X509_CLIENT_CERT_PASSWORD_KEY = "3t.x509ClientCertPassword"; // replaced with 3t.clientCertPassword
    @Deprecated private static final String X509_USE_CLIENT_CERT_PASSWORD_KEY = "3t.x509UseClientCertPassword"; // replaced with 3t.useClientCertPassword

    /**
     * Keeps each "key=value" parameter whose lowercased key starts with "3t" and maps it to the
     * list of its values, in order of appearance. Parameters without "=" are dropped, and only the
     * key is lowercased. Example: "?3t.sshUser=a&3T.SSHUSER=b" gives "3t.sshuser" -> [a, b]. The
     * split happens at the first "=", so a value may itself contain "=".
     */
    private static Map<String, List<String>> parseExtensions(String uri) {
        Map<String, List<String>> parametersMap = new HashMap<>();

        QueryString queryString = new QueryString(uri);
        for (Object parameter : queryString.parameters()) {
            String queryParams = (String) parameter;
            int separatorPos = queryParams.indexOf("=");
            if (separatorPos >= 0) {
                // The key is lowercased before the prefix test, so "3T.sshUser" also counts as an
                // extension.
                String key = queryParams.substring(0, separatorPos).toLowerCase();
                if (!key.startsWith("3t")) {
                    continue;
                }
                String value = queryParams.substring(separatorPos + 1);
                // A repeated key adds to its existing list rather than replacing it;
                // getFirstNonEmpty later picks the first non-empty entry.
                List<String> list = parametersMap.get(key);
                if (null == list) {
                    list = new ArrayList<>(1);
                }
                list.add(value);

                parametersMap.put(key, list);
            }
        }

        return parametersMap;
    }

    /**
     * Removes every parameter that starts with "3t" from the raw string by literal text
     * replacement; this prefix test is case-sensitive, unlike the one in parseExtensions. When
     * more parameters follow, the trailing "&" is removed along with the parameter so the rest
     * stays joined. For the last parameter only its own text is removed. parseUri calls this only
     * after parseExtensions has read the values.
     */
    private static String stripExtensions(String uri) {
        QueryString queryString = new QueryString(uri);
        for (Iterator<String> iterator = queryString.parameters().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (key.startsWith("3t")) {
                if (iterator.hasNext()) {
                    key += "&";
                }
                // Pattern.quote makes the parameter text literal, so "." or "+" in a value is not
                // read as regex syntax; every occurrence of that text in the string is removed.
                uri = uri.replaceAll(Pattern.quote(key), "");
            }
        }

        return uri;
    }

    /**
     * Tries the keys in the order given, lowercasing each to match the map, and returns the first
     * non-null, non-empty value. It returns "" rather than null when nothing matches, which is why
     * callers test isEmpty(). Example: for (CLIENT_CERT_PATH_KEY, X509_CLIENT_CERT_PATH_KEY) with
     * only the old key present, the old key's value is returned.
     */
    private static String getFirstNonEmpty(Map<String, List<String>> params, String... keys) {
        for (String key : keys) {
            String actKey = key.toLowerCase();
            if (params.containsKey(actKey)) {
                for (String param : params.get(actKey)) {
                    if (null != param && !param.isEmpty()) {
                        return param;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Maps the app's mode to the driver's ReadPreference and treats a null tag list as empty.
     * PRIMARY, DEFAULT and any other unlisted mode fall to ReadPreference.primary(), which takes
     * no tag sets, so tags are dropped in those cases.
     */
    public static ReadPreference toReadPreference(ReadPreferenceMode readPreference, List<TagSet> tagSets) {
        if (null == tagSets) {
            tagSets = Collections.emptyList();
        }
        return switch (readPreference) {
            case PRIMARY_PREFERRED -> ReadPreference.primaryPreferred(tagSets);
            case SECONDARY -> ReadPreference.secondary(tagSets);
            case SECONDARY_PREFERRED -> ReadPreference.secondaryPreferred(tagSets);
            case NEAREST -> ReadPreference.nearest(tagSets);
            default -> ReadPreference.primary();
        };
    }

    /**
     * Reverse of toReadPreference. null gives DEFAULT with no tags, and an exact primary gives
     * PRIMARY. Other preferences are compared with the driver's untagged instances, and anything
     * that differs from them is looked up by its mode name through fromString. The tag sets are
     * read from the preference itself.
     */
    public static Pair<ReadPreferenceMode, List<TagSet>> toPreferenceAndTags(ReadPreference pref) {
        if (null == pref) {
            return new Pair<>(ReadPreferenceMode.DEFAULT, Collections.emptyList());
        }

        if (pref.equals(ReadPreference.primary())) {
            return new Pair<>(ReadPreferenceMode.PRIMARY, Collections.emptyList());
        }

        ReadPreferenceMode readPreference;

        if (pref.equals(ReadPreference.primaryPreferred())) {
            readPreference = ReadPreferenceMode.PRIMARY_PREFERRED;
        } else if (pref.equals(ReadPreference.secondary())) {
            readPreference = ReadPreferenceMode.SECONDARY;
        } else if (pref.equals(ReadPreference.secondaryPreferred())) {
            readPreference = ReadPreferenceMode.SECONDARY_PREFERRED;
        } else if (pref.equals(ReadPreference.nearest())) {
            readPreference = ReadPreferenceMode.NEAREST;
        } else {
            // A secondary preference that carries tag sets is not equal to the untagged
            // ReadPreference.secondary(), so it reaches this branch and is resolved by its name.
            readPreference = ReadPreferenceMode.fromString(pref.getName());
        }

        // Primary has already returned above, and the driver's other preferences are
        // TaggableReadPreference, so the cast holds for every value that reaches this line.
        final List<TagSet> tagSets = ((TaggableReadPreference) pref).getTagSetList();
        return new Pair<>(readPreference, tagSets);
    }

    /**
     * Turns one connection string into a Connection4 plus the folder path taken from "3t.group".
     * Extensions are read before they are stripped, because they are gone afterwards. The
     * deployment type comes from the replicaSet option and the host count, then credentials,
     * databases and driver options follow. The "3t" extensions are applied last, so they override
     * values set from standard options, such as socket timeout, connection name and SNI name.
     * Over-long input gives IllegalArgumentException, a single host with no server address gives
     * ServerDescriptionException, and driver parse errors propagate.
     */
    public static Pair<Connection4, ConnectionGroupPath> parseUri(String uri) throws ServerDescriptionException {
        if (uri.length() > MAX_URI_LENGTH) {
            throw new IllegalArgumentException("The connection string is too long.");
        }
        Integer version = 0;
        Connection4 connection = new Connection4();
        Map<String, List<String>> params = parseExtensions(uri);
        String actUri = uri;
        actUri = stripExtensions(actUri);

        String srv = "mongodb+srv://@";
        String standard = "mongodb://@";
        if (actUri.startsWith(srv) || actUri.startsWith(standard))// an empty user name before '@' gets the placeholder so that the URI still parses
        {
            int x;
            if (actUri.startsWith(srv))
                x = srv.length();
            else
                x = standard.length();
            actUri = actUri.substring(0, x - 1) + USER_PLACEHOLDER + actUri.substring(x - 1);
        }

        // Unless authMechanism is MONGODB-X509, a user without a password gets an empty one, so
        // "user@host" becomes "user:@host". The regex needs a run of characters with no ":" or "@"
        // right before the "@", so "user:pw@host" is left as it is.
        if (!actUri.matches("(?i).*(\\?|&)authMechanism=MONGODB-X509(&.*|$)")) {
            actUri = actUri.replaceAll("(mongodb.*?://[^:@]+)(@)", "$1:$2");
        }

        // Three parses of the patched string: mongo supplies hosts, options and credentials;
        // parser supplies the replicaSet check and appName; and a copy with authMechanism=GSSAPI
        // rewritten to SCRAM-SHA-256 supplies only the password.
        MongoClientURI mongo = new MongoClientURI(actUri);
        // $1 and $2 keep the surrounding separators: "?authMechanism=GSSAPI&x=1" becomes
        // "?authMechanism=SCRAM-SHA-256&x=1".
        String safeGSSAPIAlias = actUri.replaceAll("(?i)(\\?|&)authMechanism=GSSAPI(&|$)", "$1authMechanism=SCRAM-SHA-256$2");
        MongoClientURI safeGSSAPIAliasURI = new MongoClientURI(safeGSSAPIAlias);
        ConnectionString parser = new ConnectionString(actUri);
        char[] password = safeGSSAPIAliasURI.getPassword();

        // The later setSslEnabled call that uses the parsed options takes precedence over the true
        // set in this branch.
        if (actUri.startsWith("mongodb+srv://")) {
            connection.setClusterType(ConnectionStringFormat.SRV);
            connection.setServerType(DeploymentType.DNS_SEEDLIST);
            String host = actUri.replaceAll("mongodb.*?://(?:.*?@)?(.*?)(?:,.*|/.*|$)", "$1");
            connection.setSrvHost(host);

            // The replica set name also becomes the connection name; a "3t.connection.name"
            // extension applied later replaces it.
            if (!StringUtils.isEmpty(mongo.getOptions().getRequiredReplicaSetName())) {
                connection.setSrvReplicaSetName(mongo.getOptions().getRequiredReplicaSetName());
                connection.setName(mongo.getOptions().getRequiredReplicaSetName());
            }

            Pair<ReadPreferenceMode, List<TagSet>> pref = toPreferenceAndTags(mongo.getOptions().getReadPreference());
            connection.setSrvReadPreference(pref.getKey());
            connection.setReadPreferenceTags(pref.getValue());
            connection.setSrvServiceName(mongo.getOptions().getSrvServiceName());
            connection.setSslEnabled(true);
        } else {
            connection.setClusterType(ConnectionStringFormat.STANDARD);

            // The replicaSet option decides the type; only without it does the host count choose
            // between standalone and sharded cluster.
            if (parser.getRequiredReplicaSetName() != null) {
                connection.setServerType(DeploymentType.REPLICA_SET);
                List<ServerAddress2> serverList = mongo.getHosts().stream().collect(ServerAddress2.serverCollector());
                connection.setServers(serverList);

                if (!StringUtils.isEmpty(mongo.getOptions().getRequiredReplicaSetName())) {
                    connection.setReplicaSetName(mongo.getOptions().getRequiredReplicaSetName());
                    connection.setName(mongo.getOptions().getRequiredReplicaSetName());
                }

                Pair<ReadPreferenceMode, List<TagSet>> pref = toPreferenceAndTags(mongo.getOptions().getReadPreference());
                connection.setReplicaSetReadPreference(pref.getKey());
                connection.setReadPreferenceTags(pref.getValue());
            } else {
                // One host without replicaSet is treated as standalone. Any other host count is
                // stored as sharded cluster members together with a read preference.
                if (mongo.getHosts().size() == 1) {
                    connection.setServerType(DeploymentType.STANDALONE);
                    List<ServerAddress2> serverAddresses = mongo.getHosts()
                            .stream()
                            .collect(ServerAddress2.serverCollector());
                    // An empty result for the single host ends parsing with
                    // ServerDescriptionException instead of failing later on get(0).
                    if (serverAddresses.isEmpty()) {
                        throw new ServerDescriptionException("Invalid server description");
                    }
                    connection.setStandaloneServer(serverAddresses.get(0));
                } else {
                    connection.setServerType(DeploymentType.SHARDED_CLUSTER);
                    List<ServerAddress2> serverList = mongo.getHosts().stream().collect(ServerAddress2.serverCollector());
                    connection.setShardedClusterMembers(serverList);
                    Pair<ReadPreferenceMode, List<TagSet>> pref = toPreferenceAndTags(mongo.getOptions().getReadPreference());
                    connection.setShardedClusterReadPreference(pref.getKey());
                    connection.setReadPreferenceTags(pref.getValue());
                }
            }
        }

        // Only a non-blank user name marks the connection as authenticated and starts it with the
        // SHA1 mechanism. applyAuthentication below then passes the credential to the registry's
        // authenticator when the URI names a mechanism.
        String username = mongo.getUsername();

        if (username != null && !username.strip().isEmpty()) {
            connection.setAuthMechanism(AuthMechanism.SHA1);
            // The placeholder maps back to an empty user name, so a round trip through buildUri
            // with includeUser false keeps the name empty.
            if (username.equals(USER_PLACEHOLDER)) {
                connection.setUsername("");
            } else {
                connection.setUsername(username);
            }
            // The password comes from the GSSAPI-rewritten parse; an empty one, such as the ":"
            // inserted above, is not stored.
            if (password != null && password.length > 0) {
                connection.setPasswordFromChars(password, true);
            }
            if (mongo.getCredentials() != null && !StringUtils.isEmpty(mongo.getCredentials().getSource())) {
                connection.setAuthDatabase(mongo.getCredentials().getSource());
            }
        }

        applyAuthentication(mongo, connection);

        final String db = mongo.getDatabase();

        if (db != null) {
            connection.addServerName(db);
        }

        if (mongo.getCredentials() != null && !StringUtils.isEmpty(mongo.getCredentials().getSource())) {
            String authDb = mongo.getCredentials().getSource();
            // The "$external" source used with MONGODB-OIDC is not added as a database; with any
            // other mechanism it is added.
            boolean externalOidc = "$external".equals(authDb)
                    && mongo.getCredentials().getAuthenticationMechanism() == AuthenticationMechanism.MONGODB_OIDC;
            if (!externalOidc) {
                connection.addServerName(authDb);
            }
        }

        connection.setMaxIdleTime(mongo.getOptions().getMaxConnectionIdleTime());
        connection.setServerSelectionTimeout(mongo.getOptions().getServerSelectionTimeout());
        // The driver's socket timeout is kept only when the string mentions socketTimeoutMS, in
        // any case; otherwise Connection4.defaultSocketTimeout() replaces the driver default.
        int socketTimeout = mongo.getOptions().getSocketTimeout();
        if (!actUri.toLowerCase().contains("sockettimeoutms")) {
            socketTimeout =Connection4.defaultSocketTimeout();
        }
        connection.setSocketTimeout(socketTimeout);
        connection.setSslEnabled(mongo.getOptions().isSslEnabled());
        connection.setSslInvalidHostNameAllowed(mongo.getOptions().isSslInvalidHostNameAllowed());

        // Runs after SSL is set from the options, so the SSL test inside isDataLakeUri sees the
        // parsed value. A match uses the standalone host as the SNI name.
        if (isDataLakeUri(connection, mongo.getURI())) {
            connection.setSniName(connection.getStandaloneServer().getHost());
        }
        connection.setRetryWrites(mongo.getOptions().getRetryWrites());
        connection.setWriteConcern(mongo.getOptions().getWriteConcern());
        connection.setLoadBalanced(isOracleOrLoadBalanced(mongo));

        // The helpers run only when at least one "3t" parameter exists; with none, fields such as
        // the default-shell and default-tools flags keep the values Connection4 starts with.
        if (params.isEmpty()) {
            Logger.debug("Parsing URI with NO 3T extensions");
        } else {
            applyExtensions(params, version, connection);

        }

        if (parser.getApplicationName() != null && !parser.getApplicationName().isEmpty()) {
            connection.setApplicationName(parser.getApplicationName());
        }

        // A missing group gives "", which still goes through parseFolderGroup.
        String group = getFirstNonEmpty(params, GROUP_KEY);
        ConnectionGroupPath path = parseFolderGroup(group);

        return new Pair<>(connection, path);
    }

    /**
     * Runs the extension helpers in a fixed order that later steps rely on. The root CA path is
     * set before applyCertificateSettings reads getRootCaPath(). The connection name replaces one
     * taken from the replicaSet option. "3t.sniName" replaces an SNI name derived by
     * isDataLakeUri. The deprecated timeout keys replace the driver values set earlier in
     * parseUri.
     */
    private static void applyExtensions(Map<String, List<String>> params, Integer version, Connection4 connection) {
        applyShellSettingsVersion(params, version);

        applySocketTimeout(params, connection);

        applyConnectTimeout(params, connection);

        applySshSettings(params, connection);

        connection.setKerberosRealm(getFirstNonEmpty(params, REALM_KEY));
        connection.setKerberosKdc(getFirstNonEmpty(params, KDC_KEY));
        connection.setClientCertPath(getFirstNonEmpty(params, CLIENT_CERT_PATH_KEY, X509_CLIENT_CERT_PATH_KEY));
        connection.setRootCaPath(getFirstNonEmpty(params, ROOT_CA_PATH_KEY, X509_ROOT_CA_PATH_KEY));

        applyCertificateSettings(params, connection);

        applyDatabasesAndAuthDb(params, connection);

        applyAlwaysShowDbFromUserRole(params, connection);

        applyConnectionName(params, connection);

        applyDefaultColor(params, connection);

        applyProxyType(params, connection);

        applyProxyProtocol(params, connection);

        applyProxyHost(params, connection);

        applyProxyPort(params, connection);

        applySniName(params, connection);
        applyToolsSettings(params, connection);
        applySslTlsVersion(params, connection);

        applyShellSettings(params, connection);

    }

    /**
     * Without "3t.bundledShellVersion" the default shell is used, and every other shell key is
     * ignored, including autoRunQueries and queryAssist. With a version, the source must be an
     * exact CaFileSource constant name. A missing or unknown source makes valueOf throw
     * IllegalArgumentException, which propagates out of parseUri.
     */
    private static void applyShellSettings(Map<String, List<String>> params, Connection4 connection) {
        String bundledShellVersionValue = getFirstNonEmpty(params, BUNDLED_SHELL_VERSION_KEY);
        if (bundledShellVersionValue.isEmpty()) {
            connection.setUseDefaultShell(true);
        } else {
            connection.setUseDefaultShell(false);
            ShellVersion sv = ShellVersion.getFromValueOrDefault(bundledShellVersionValue);
            connection.setShellVersion(sv);
            CaFileSource source = CaFileSource.valueOf(getFirstNonEmpty(params, INTELLI_SHELL_SOURCE_KEY));
            switch (source) {
                case BUNDLED -> connection.setShell(ShellFactory.getBundledShellFor(sv));
                case USER_SPECIFIED -> connection.setShell(ShellFactory.newUserSpecifiedShell(getFirstNonEmpty(params, INTELLI_SHELL_PATH_KEY)));
                case ON_PATH -> connection.setShell(ShellFactory.newOnPathShell());
            }
            // Only the exact text "true" turns the flag on, any other non-empty text turns it off,
            // and an empty value leaves the existing setting untouched.
            String autoRunQueries = getFirstNonEmpty(params, AUTO_RUN_QUERIES_KEY);
            if (!autoRunQueries.isEmpty()) {
                connection.setAutoRunQueries(autoRunQueries.equals("true"));
            }
            String queryAssist = getFirstNonEmpty(params, QUERY_ASSIST_KEY);
            if (StringUtils.isNotEmpty(queryAssist)) {
                connection.setQueryAssist(queryAssist.equals("true"));
            }
        }
    }

    /**
     * The raw text is stored as given; buildUri writes it back through
     * getSslTlsVersion().getProtocol().
     */
    private static void applySslTlsVersion(Map<String, List<String>> params, Connection4 connection) {
        String sslTlsVersion = getFirstNonEmpty(params, SSL_TLS_VERSION_KEY);

        if (!sslTlsVersion.isEmpty()) {
            connection.setSslTlsVersion(sslTlsVersion);
        }
    }

    /**
     * Mirrors applyShellSettings for the dump and restore tools: with no version key the default
     * tools are used, and otherwise both source keys must hold exact ToolSource names or valueOf
     * throws. A BUNDLED locator is tied to the parsed version tv, while USER_SPECIFIED reads its
     * own path key.
     */
    private static void applyToolsSettings(Map<String, List<String>> params, Connection4 connection) {
        String bundledToolsVersionValue = getFirstNonEmpty(params, BUNDLED_TOOLS_VERSION_KEY);
        if (bundledToolsVersionValue.isEmpty()) {
            connection.setUseDefaultTools(true);
        } else {
            connection.setUseDefaultTools(false);
            ToolVersion tv = ToolVersion.getFromValueOrDefault(bundledToolsVersionValue);
            connection.setToolsVersion(tv);
            ToolSource mongodumpSource = ToolSource.valueOf(getFirstNonEmpty(params, MONGODUMP_SOURCE_KEY));
            switch (mongodumpSource) {
                case BUNDLED -> connection.setMongodumpLocator(ToolLocators.getBundledVersion("mongodump", tv));
                case USER_SPECIFIED -> connection.setMongodumpLocator(ToolLocators.createUserSpecified("mongodump", getFirstNonEmpty(params, MONGODUMP_PATH_KEY)));
                case ON_PATH -> connection.setMongodumpLocator(ToolLocators.createOnPath("mongodump"));
            }

            ToolSource mongoRestoreSource = ToolSource.valueOf(getFirstNonEmpty(params, MONGORESTORE_SOURCE_KEY));
            switch (mongoRestoreSource) {
                case BUNDLED -> connection.setMongorestoreLocator(ToolLocators.getBundledVersion("mongorestore", tv));
                case USER_SPECIFIED -> connection.setMongorestoreLocator(ToolLocators.createUserSpecified("mongorestore", getFirstNonEmpty(params,MONGORESTORE_PATH_KEY)));
                case ON_PATH -> connection.setMongorestoreLocator(ToolLocators.createOnPath("mongorestore"));
            }
        }
    }

    private static void applySniName(Map<String, List<String>> params, Connection4 connection) {
        String sniName = getFirstNonEmpty(params, SNI_NAME_KEY);
        if (!sniName.isEmpty()) {
            connection.setSniName(sniName);
        }
    }

    /**
     * A value that is not an integer is logged and skipped, leaving the proxy port as it was; only
     * the numeric form is checked here.
     */
    private static void applyProxyPort(Map<String, List<String>> params, Connection4 connection) {
        String proxyPort = getFirstNonEmpty(params, PROXY_PORT_KEY);
        if (!proxyPort.isEmpty()) {
            try {
                connection.setProxyPort(Integer.valueOf(proxyPort));
            } catch (NumberFormatException nfe) {
                Logger.warn("Invalid proxy port: {0}", proxyPort);
            }
        }
    }

    private static void applyProxyHost(Map<String, List<String>> params, Connection4 connection) {
        String proxyHost = getFirstNonEmpty(params, PROXY_HOST_KEY);
        if (!proxyHost.isEmpty()) {
            connection.setProxyHost(proxyHost);
        }
    }

    /**
     * An empty value leaves the proxy protocol untouched; other text is handed to
     * ProxyProtocol.fromString.
     */
    private static void applyProxyProtocol(Map<String, List<String>> params, Connection4 connection) {
        String proxyProtocol = getFirstNonEmpty(params, PROXY_PROTOCOL_KEY);
        if (!proxyProtocol.isEmpty()) {
            connection.setProxyProtocol(ProxyProtocol.fromString(proxyProtocol));
        }
    }

    /**
     * Same pattern as the protocol: an empty value leaves the proxy type untouched.
     */
    private static void applyProxyType(Map<String, List<String>> params, Connection4 connection) {
        String proxyType = getFirstNonEmpty(params, PROXY_TYPE_KEY);
        if (!proxyType.isEmpty()) {
            connection.setProxyType(ProxyType.fromString(proxyType));
        }
    }

    /**
     * The color text goes to the existing color settings object rather than to a new one.
     */
    private static void applyDefaultColor(Map<String, List<String>> params, Connection4 connection) {
        String defaultColor = getFirstNonEmpty(params, DEFAULT_COLOR_KEY);
        if (!defaultColor.isEmpty()) {
            connection.getColorSettings().setFromString(defaultColor);
        }
    }

    /**
     * Decoding matches the URLEncoder call in buildUri: "Prod DB" is written as "Prod+DB" and read
     * back as "Prod DB".
     */
    private static void applyConnectionName(Map<String, List<String>> params, Connection4 connection) {
        String connectionName = getFirstNonEmpty(params, CONNECTION_NAME_KEY);
        if (!connectionName.isEmpty()) {
            connection.setName(URLDecoder.decode(connectionName, StandardCharsets.UTF_8));
        }
    }

    /**
     * Boolean.parseBoolean returns false for "" and for any text other than "true" in any case, so
     * a missing key sets the flag to false.
     */
    private static void applyAlwaysShowDbFromUserRole(Map<String, List<String>> params, Connection4 connection) {
        try {
            boolean alwaysShowDBFromUserRole = Boolean.parseBoolean(getFirstNonEmpty(params, ALWAYS_SHOW_DB_FROM_USER_ROLE_KEY));
            connection.setFlagTwo(alwaysShowDBFromUserRole);
        } catch (Exception e) {
            Logger.error(e);
            connection.setFlagTwo(false);
        }
    }

    /**
     * The whole value goes to addServerName as one string, after the path database and auth source
     * that parseUri added earlier.
     */
    private static void applyDatabasesAndAuthDb(Map<String, List<String>> params, Connection4 connection) {
        String databases = getFirstNonEmpty(params, DATABASES_KEY);
        if (!databases.isEmpty()) {
            connection.addServerName(databases);
        }

        try {
            boolean alwaysShowAuthDB = Boolean.parseBoolean(getFirstNonEmpty(params, ALWAYS_SHOW_AUTH_DB_KEY));
            connection.setFlagOne(alwaysShowAuthDB);
        } catch (Exception e) {
            Logger.error(e);
            connection.setFlagOne(false);
        }
    }

    /**
     * An explicit certificate preference turns SSL on. Without one, a non-empty root CA path, set
     * just before in applyExtensions, turns SSL on with FROM_FILE. The use-password flag is true
     * when a client certificate password was stored or the use key says "true" in any case, so a
     * password on its own is enough.
     */
    private static void applyCertificateSettings(Map<String, List<String>> params, Connection4 connection) {
        String certificatePreference = getFirstNonEmpty(params, CERTIFICATE_PREFERENCE_KEY);
        if (!certificatePreference.isEmpty()) {
            connection.setSslEnabled(true);
            connection.setCertificatePreference(RootCertSource.fromString(certificatePreference));
        } else {
            if (!connection.getRootCaPath().isEmpty()) {//a root CA path without a certificatePreference means the CA comes from that file
                connection.setSslEnabled(true);
                connection.setCertificatePreference(RootCertSource.FROM_FILE);
            }
        }
        char[] clientCertPassword = getFirstNonEmpty(params, CLIENT_CERT_PASSWORD_KEY, X509_CLIENT_CERT_PASSWORD_KEY).toCharArray();
        if (clientCertPassword.length > 0) {
            connection.setClientCertPassword(clientCertPassword, true);
        }
        connection
                .setUseClientCertPassword(connection.getClientCertPassword()
                        .hasPassword() || getFirstNonEmpty(params, USE_CLIENT_CERT_PASSWORD_KEY, X509_USE_CLIENT_CERT_PASSWORD_KEY).toLowerCase().equals("true"));
    }

    /**
     * Only "true", in any case, enables SSH, and any other value disables it. Every SSH field is
     * then read, with missing ones set to "". The passphrase flag stays on unless the key says
     * "false" in any case, which matches buildUri writing it only when it is false.
     */
    private static void applySshSettings(Map<String, List<String>> params, Connection4 connection) {
        if (getFirstNonEmpty(params, SSH_KEY).toLowerCase().equals("true")) {
            connection.setSshEnabled(true);
            connection.setSshAddress(getFirstNonEmpty(params, SSH_ADDRESS_KEY));
            connection.setSshPortText(getFirstNonEmpty(params, SSH_PORT_KEY));
            connection.setSshAuthMode(SshCredentialContainer.AUTH_MODE.fromString(getFirstNonEmpty(params, SSH_AUTH_MODE_KEY).toLowerCase()));
            connection.setSshUser(getFirstNonEmpty(params, SSH_USER_KEY));
            connection.setSshPassword(getFirstNonEmpty(params, SSH_PASSWORD_KEY).toCharArray(), true);
            connection.setSshPrivateKeyPath(getFirstNonEmpty(params, SSH_PK_PATH_KEY));
            connection.setSshPasswordFromChars(getFirstNonEmpty(params, SSH_PK_PASSPHRASE_KEY).toCharArray(), true);

            if (getFirstNonEmpty(params, SSH_USE_PK_PASSPHRASE_KEY).equalsIgnoreCase("false")) {
                connection.setSshUsePassphrase(false);
            } else {
                connection.setSshUsePassphrase(true);
            }
        } else {
            connection.setSshEnabled(false);
        }
    }

    /**
     * A blank "3t.uriVersion" counts as version 1, and text that is not an integer keeps the value
     * passed in. The result is used only to log a warning when it is below CURRENT_URI_VERSION:
     * "2" logs the warning and "3" does not.
     */
    private static void applyShellSettingsVersion(Map<String, List<String>> params, Integer version) {
        String versionStringNullable = getFirstNonEmpty(params, URI_VERSION_KEY);
        String versionString = versionStringNullable.strip();
        if (versionString.isEmpty()) {
            version = 1;
        } else {
            try {
                version = Integer.parseInt(versionString);
            } catch (NumberFormatException nfe) {
                Logger.warn("Invalid URI version string: {0}", versionString);
            }
        }

        if (version < CURRENT_URI_VERSION) {
            Logger.warn("URI is from previous version");
        }
    }

    /**
     * Runs inside applyExtensions after parseUri has set the driver options, so a valid
     * "3t.connectTimeout" replaces them; text that is not an integer is logged and ignored.
     */
    private static void applyConnectTimeout(Map<String, List<String>> params, Connection4 connection) {
        String connectTimeoutStr = getFirstNonEmpty(params, CONNECT_TIMEOUT_KEY);
        if (!connectTimeoutStr.isEmpty()) {
            try {
                connection.setConnectTimeout(Integer.parseInt(connectTimeoutStr));
            } catch (NumberFormatException nfe) {
                Logger.warn("Invalid connect timeout string: {0}", connectTimeoutStr);
            }
        }
    }

    /**
     * Also runs after parseUri set the socket timeout from socketTimeoutMS or the default, so a
     * valid deprecated "3t.socketTimeout" wins over both.
     */
    private static void applySocketTimeout(Map<String, List<String>> params, Connection4 connection) {
        String socketTimeoutStr = getFirstNonEmpty(params, SOCKET_TIMEOUT_KEY);
        if (!socketTimeoutStr.isEmpty()) {
            try {
                connection.setSocketTimeout(Integer.parseInt(socketTimeoutStr));
            } catch (NumberFormatException nfe) {
                Logger.warn("Invalid socket timeout string: {0}", socketTimeoutStr);
            }
        }
    }

    /**
     * True when the URI contains "query.mongodb.net", or when SSL is on, no SNI name is set yet
     * and the URI contains "datalake". Both checks are plain substring matches on the patched
     * string.
     */
    private static boolean isDataLakeUri(Connection4 connection, String uri) {
        return (connection.isSslEnabled() && !StringUtils.isNotBlank(connection.getSniName()) && uri.contains("datalake")) || uri.contains("query.mongodb.net");
    }

    /**
     * Plain substring checks that are case-sensitive: "loadBalanced=TRUE" does not match.
     */
    private static boolean isOracleOrLoadBalanced(MongoClientURI mongo) {
        String uri = mongo.getURI();
        return uri.contains("oraclecloudapps") || uri.contains("loadBalanced=true");
    }

    /**
     * While the ROBO feature flag is enabled the group text is ignored and an empty path is
     * returned.
     */
    private static ConnectionGroupPath parseFolderGroup(String group) {
        return FeatureFlags.ROBO.isEnabled() ? new ConnectionGroupPath(new ArrayList<>()) : ConnectionGroupPath.fromString(group);
    }

    /**
     * Acts only when the URI names a mechanism; a user without authMechanism keeps the SHA1
     * mechanism set by parseUri.
     */
    private static void applyAuthentication(MongoClientURI mongo, Connection4 connection) {
        MongoCredential credentials = mongo.getCredentials();
        if (null != credentials && credentials.getAuthenticationMechanism() != null) {
            AuthenticatorRegistry.getAuthenticator(credentials).authenticate(connection, credentials);
        }
    }

    public static String buildUri(Connection4 c, Function<Connection4, List<Connection2>> connectionPathCompute, boolean includeUser, boolean includePassword, boolean includeFolderPath, boolean includeExtensions) {
        StringBuilder uri = new StringBuilder();
        if (c.getConnectionStringFormat().isSRV()) {
            uri.append("mongodb+srv://");
        } else {
            uri.append("mongodb://");
        }
        // OIDC connections never get a user part; any other connection with credentials always
        // gets a user or the placeholder, then "@".
        if (c.hasCredentials() && c.getAuthMechanism() != AuthMechanism.OIDC) {
            String usernameValue = URLEncoder.encode(c.getUsername(), StandardCharsets.UTF_8);
            //the placeholder stands in when the user is left out or the user name is empty
            if ((false == includeUser || usernameValue.isEmpty())) {
                uri.append(USER_PLACEHOLDER);
            } else {
                uri.append(usernameValue);
            }

            // The password is added only when includePassword is set and policy allows it. If it
            // cannot be read, a warning dialog is shown and the URI is still built without it,
            // keeping the "@".
            try {
                if (includePassword && !PolicyReader.isPasswordDisplayDisabled()) {
                    String passwordValue = URLEncoder.encode(c.getPassword().getPassword(), StandardCharsets.UTF_8);
                    if (!StringUtils.isEmpty(passwordValue)) {
                        uri.append(":").append(passwordValue);
                    }
                }
            } catch (Exception e) {
                MessageDialogs.showWarning(AppWindow.getShell(), "Password cannot be exported", "Password could not be decrypted and will not be exported.");
            }
            uri.append("@");

        }
        // Hosts are joined by "," for replica sets and sharded clusters, with null members
        // skipped; an unlisted server type adds no host.
        switch (c.getServerType()) {
            case STANDALONE:
                uri.append(c.getStandaloneServer().getHostPort());
                break;
            case REPLICA_SET:
                uri.append(((List<ServerAddress2>) c.getReplicaSetMembers()).stream().filter(Objects::nonNull).map(ServerAddress2::getHostPort).collect(Collectors.joining(",")));
                break;
            case SHARDED_CLUSTER:
                uri.append(c.getShardedClusterMembers().stream().filter(Objects::nonNull).map(ServerAddress2::getHostPort).collect(Collectors.joining(",")));
                break;
            case DNS_SEEDLIST:
                uri.append(c.getSrvHost());
                break;
            default:
                break;
        }
        // The "/" is always written, followed only by the first database name; the full list
        // travels in "3t.databases".
        uri.append("/");
        if (c.getServerNames().length > 0) {
            uri.append(c.getServerNames()[0]); //we have multiple databases, export the first one in the URI
        }
        Set<String> extensions = new LinkedHashSet<>();
        // The callback must return at least one element, because the last one is excluded through
        // subList(0, size - 1). Root groups are dropped from the rest, and the remaining names are
        // URL-encoded and joined with ",".
        List<Connection2> path = connectionPathCompute.apply(c);
        List<String> connectionPaths = path
                .subList(0, path.size() - 1)
                .stream()
                .filter(connection2 -> !connection2.isRootGroup())
                .map(Connection2::getName)
                .toList();
        if (includeFolderPath && connectionPaths.size() > 0) {
            extensions.add(GROUP_KEY + "=" + connectionPaths
                    .stream()
                    .map(s -> {
                        try {
                            return URLEncoder.encode(s, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Logger.error(e, "Unsupported encoding at the Folder name");
                            return s;
                        }
                    })
                    .collect(Collectors.joining(",")));
        }
        // ssl is written only when it differs from the scheme's default of on for SRV and off for
        // standard: SRV with SSL off gives "ssl=false", and standard with SSL on gives "ssl=true".
        if (c.isSslEnabled() != c.getConnectionStringFormat().isSRV()) {
            extensions.add("ssl=" + (c.isSslEnabled() ? "true" : "false"));
            if (c.isSslInvalidHostNameAllowed()) {
                extensions.add("sslInvalidHostNameAllowed=" + c.isSslInvalidHostNameAllowed());
            }
            if (c.getSniName() != null) {
                extensions.add(SNI_NAME_KEY + "=" + c.getSniName());
            }
        }
        if (!c.getApplicationName().isEmpty()) {
            extensions.add("appName=" + URLEncoder.encode(c.getApplicationName(), StandardCharsets.UTF_8));
        }
        // retryWrites and loadBalanced are always written, so the option set is never empty and
        // the "?" below is always added.
        extensions.add("retryWrites=" + c.isRetryWrites());
        extensions.add("loadBalanced=" + c.isLoadBalanced());
        if (c.getServerType().isReplicaSet()) {
            extensions.add("replicaSet=" + c.getReplicaSetName());
        } else if (c.getServerType().isDNSSeedlist() && StringUtils.isNotBlank(c.getSrvReplicaSetName())) {
            extensions.add("replicaSet=" + c.getSrvReplicaSetName());
        }
        // Each non-empty TagSet becomes its own readPreferenceTags parameter with URL-encoded
        // "name:value" pairs joined by ","; for example {dc:east, rack:1} gives
        // "readPreferenceTags=dc:east,rack:1".
        if (!c.getServerType().isStandalone()) {
            String readPreference = null;
            switch (c.getServerType()) {
                case REPLICA_SET:
                    readPreference = c.getReplicaSetReadPreference().toUriString();
                    break;
                case SHARDED_CLUSTER:
                    readPreference = c.getShardedClusterReadPreference().toUriString();
                    break;
                case DNS_SEEDLIST:
                    readPreference = c.getSrvReadPreference().toUriString();
                    break;
                default:
                    break;
            }
            if (readPreference != null) {
                extensions.add("readPreference=" + readPreference);
                final List<TagSet> tagSets = c.getReadPreferenceTags();
                if (tagSets != null) {
                    for (TagSet tagSet : tagSets) {
                        ArrayList<String> tagStrings = new ArrayList<>();
                        tagSet.iterator().forEachRemaining(tag -> {
                            tagStrings.add(URLEncoder.encode(tag.getName(), StandardCharsets.UTF_8) + ":" + URLEncoder.encode(tag.getValue(), StandardCharsets.UTF_8));
                        });

                        String tagString = String.join(",", tagStrings);
                        if (!tagString.isEmpty()) {
                            extensions.add("readPreferenceTags=" + tagString);
                        }
                    }
                }
            }
            if (c.getConnectionStringFormat().isSRV()) {
                if (!StringUtils.isBlank(c.getSrvServiceName())) {
                    extensions.add("srvServiceName=" + c.getSrvServiceName());
                }
            }
        }
        // Each timeout is written only when it differs from the Connection4 default; this pairs
        // with parseUri, which uses the default socket timeout when socketTimeoutMS is absent.
        if (c.getMaxIdleTime() != Connection4.defaultMaxIdleTime()) {
            extensions.add("maxIdleTimeMS=" + c.getMaxIdleTime());
        }

        if (c.getServerSelectionTimeout() != Connection4.defaultServerSelectionTimeout()) {
            extensions.add("serverSelectionTimeoutMS=" + c.getServerSelectionTimeout());
        }

        if (c.getConnectTimeout() != Connection4.defaultConnectTimeout()) {
            extensions.add("connectTimeoutMS=" + c.getConnectTimeout());
        }

        if (c.getSocketTimeout() != Connection4.defaultSocketTimeout()) {
            extensions.add("socketTimeoutMS=" + c.getSocketTimeout());
        }

        // Each part of the write concern is written only when it is set, so an acknowledged
        // concern with no w, wtimeout or journal adds nothing.
        if (c.getWriteConcern() != null) {
            if (c.getWriteConcern().getWObject() != null) {
                extensions.add("w=" + c.getWriteConcern().getWObject().toString());
            }

            if (c.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
                extensions.add("wtimeoutMS=" + c.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
            }

            if (c.getWriteConcern().getJournal() != null) {
                extensions.add("journal=" + c.getWriteConcern().getJournal());
            }
        }
        // Options from the registry for this connection go into the same set, before any "3t"
        // entries.
        applyExtraOptions(c, extensions);

        if (includeExtensions) {
            extensions.add(URI_VERSION_KEY + "=" + CURRENT_URI_VERSION);
            if (StringUtils.isNotEmpty(c.getName())) {
                extensions.add(CONNECTION_NAME_KEY + "=" + URLEncoder.encode(c.getName(), StandardCharsets.UTF_8));
            }
            String defaultColor = c.getColorSettings().toColorString();
            if (!defaultColor.isEmpty()) {
                extensions.add(DEFAULT_COLOR_KEY + "=" + defaultColor);
            }
            if (c.isSshEnabled()) {
                extensions.add(SSH_KEY + "=true");
                extensions.add(SSH_ADDRESS_KEY + "=" + c.getSshAddress());
                extensions.add(SSH_PORT_KEY + "=" + c.getSshPort());
                extensions.add(SSH_AUTH_MODE_KEY + "=" + c.getSshAuthMode().toString());
                if (!c.getSshUser().isEmpty()) {
                    extensions.add(SSH_USER_KEY + "=" + c.getSshUser());
                    if (includePassword && c.getSshPassword().hasPassword()) {
                        extensions.add(SSH_PASSWORD_KEY + "=" + c.getSshPassword().getPassword().replaceAll("&", "&amp;"));
                    }
                }
                if (!c.getSshPrivateKeyPath().isEmpty()) {
                    extensions.add(SSH_PK_PATH_KEY + "=" + c.getSshPrivateKeyPath());
                    if (includePassword && c.getSshPassphrase().hasPassword()) {
                        extensions.add(SSH_PK_PASSPHRASE_KEY + "=" + c.getSshPassphrase().getPassword().replaceAll("&", "&amp;"));
                    }
                    // Written only when false, because applySshSettings treats a missing value as
                    // true.
                    if (c.isSshUsePassphrase() == false) {
                        extensions.add(SSH_USE_PK_PASSPHRASE_KEY + "=" + c.isSshUsePassphrase());
                    }
                }
            }
            if (c.getServerNames().length > 0) {
                extensions.add(DATABASES_KEY + "=" + c.serverNamesString().replaceAll("&", "&amp;"));
            }

            // Both flags are always written, so a parse of this output sets them explicitly
            // instead of relying on the false default.
            extensions.add(ALWAYS_SHOW_AUTH_DB_KEY + "=" + c.isFlagOne());
            extensions.add(ALWAYS_SHOW_DB_FROM_USER_ROLE_KEY + "=" + c.isFlagTwo());

            // Realm and KDC are written only for Kerberos connections that report a custom
            // service, and only when they are non-empty.
            if (c.getAuthMechanism().equals(AuthMechanism.KERBEROS) && c.hasCustomKerberosService()) {
                if (!Strings.isNullOrEmpty(c.getKerberosRealm())) {
                    extensions.add(REALM_KEY + "=" + c.getKerberosRealm());
                }
                if (!Strings.isNullOrEmpty(c.getKerberosKdc())) {
                    extensions.add(KDC_KEY + "=" + c.getKerberosKdc());
                }
            }
            // Certificate settings are written only with SSL on or X509 authentication; a DEFAULT
            // certificate preference is left out, because applyCertificateSettings infers
            // FROM_FILE from a root CA path alone.
            if (c.isSslEnabled() || c.getAuthMechanism().equals(AuthMechanism.X509)) {
                if (c.getCertificatePreference() != RootCertSource.DEFAULT) {
                    extensions.add(CERTIFICATE_PREFERENCE_KEY + "=" + c.getCertificatePreference().toString());
                }
                if (!Strings.isNullOrEmpty(c.getRootCaPath())) {
                    extensions.add(ROOT_CA_PATH_KEY + "=" + c.getRootCaPath());
                }
                if (!Strings.isNullOrEmpty(c.getClientCertPath())) {
                    extensions.add(CLIENT_CERT_PATH_KEY + "=" + c.getClientCertPath());
                }
                if (c.isUseClientCertPassword()) {
                    extensions.add(USE_CLIENT_CERT_PASSWORD_KEY + "=true");
                }
                if (includePassword && c.getClientCertPassword().hasPassword()) {
                    extensions.add(CLIENT_CERT_PASSWORD_KEY + "=" + c.getClientCertPassword().getPassword().replaceAll("&", "&amp;"));
                }
                if (c.getSslTlsVersion() != null) {
                    extensions.add(SSL_TLS_VERSION_KEY + "=" + c.getSslTlsVersion().getProtocol());
                }
            }

            // The proxy type is written only when it differs from the default; protocol, host and
            // port follow only for CUSTOM, and they are written even when empty.
            ProxyType connectionProxyType = c.getProxyType();
            if (connectionProxyType != Connection2.defaultProxyType()) {
                extensions.add(PROXY_TYPE_KEY + "=" + connectionProxyType);
            }
            if (connectionProxyType == ProxyType.CUSTOM) {
                extensions.add(PROXY_PROTOCOL_KEY + "=" + c.getProxyProtocol());
                extensions.add(PROXY_HOST_KEY + "=" + c.getProxyHost());
                extensions.add(PROXY_PORT_KEY + "=" + c.getProxyPort());
            }

            //mongotools version and path
            if (!c.isUseDefaultTools()) {
                // Tool entries are written only when default tools are off, matching
                // applyToolsSettings, which reads the source keys only when the version key is
                // present; a path is added just for USER_SPECIFIED sources.
                extensions.add(BUNDLED_TOOLS_VERSION_KEY + "=" + c.getToolsVersion());
                ToolLocator mongoDumpLocator = c.getMongodumpLocator();
                ToolSource mongoDumpSource = mongoDumpLocator.getSourceType();
                extensions.add(MONGODUMP_SOURCE_KEY + "=" + mongoDumpSource.toString());
                if (ToolSource.USER_SPECIFIED.equals(mongoDumpSource)) {
                    extensions.add(MONGODUMP_PATH_KEY + "=" + mongoDumpLocator.getExecutablePath());
                }

                ToolLocator mongoRestoreLocator = c.getMongorestoreLocator();
                ToolSource mongoRestoreSource = mongoRestoreLocator.getSourceType();
                extensions.add(MONGORESTORE_SOURCE_KEY + "=" + mongoRestoreSource.toString());
                if (ToolSource.USER_SPECIFIED.equals(mongoRestoreSource)) {
                    extensions.add(MONGORESTORE_PATH_KEY + "=" + mongoRestoreLocator.getExecutablePath());
                }
            }
            // Same rule for the shell: queryAssist is always written inside this block, while
            // autoRunQueries is written only when it is non-null.
            if (!c.isUseDefaultShell()){
                extensions.add(BUNDLED_SHELL_VERSION_KEY + "=" + c.getShellVersion());
                ToolDescriptor intelliShellTool = c.getShell();
                CaFileSource intelliShellSource = intelliShellTool.getSource();
                extensions.add(INTELLI_SHELL_SOURCE_KEY + "=" + intelliShellSource.toString());
                if (CaFileSource.USER_SPECIFIED.equals(intelliShellSource)) {
                    extensions.add(INTELLI_SHELL_PATH_KEY + "=" + intelliShellTool.getExecutablePath());
                }

                if (c.getAutoRunQueries() != null) {
                    extensions.add(AUTO_RUN_QUERIES_KEY + "=" + c.getAutoRunQueries());
                }
                extensions.add(QUERY_ASSIST_KEY + "=" + c.isQueryAssist());
            }
        }

        if (!extensions.isEmpty()) {
            uri.append("?");
            uri.append(String.join("&", extensions));
        }
        return uri.toString();
    }

    /**
     * The registry may return no options provider for this connection, in which case nothing is
     * added.
     */
    private static void applyExtraOptions(Connection4 c, Set<String> extraParams) {
        var options = OptionsRegistry.getOptions(c);
        if (options != null) {
            options.addOptions(c, extraParams);
        }
    }

    /**
     * Drops lines that begin with "//" (leading spaces not allowed), rejoins the rest and splits
     * at blank or whitespace-only lines, parsing each block as one URI. Blocks that fail to parse
     * are logged at debug level and dropped, so the result can be shorter than the input and never
     * holds null. exportConnections output reads back this way: its header and "// name" lines are
     * removed, and blank lines separate the URIs.
     */
    public static List<Pair<Connection4, ConnectionGroupPath>> parseUriList(String uris) {
        return Arrays
                .stream(Arrays.stream(uris.split("\\n")).filter(s -> !s.startsWith("//")).collect(Collectors.joining("\n")).split("\\s*\\n\\s*\\n\\s*"))
                .map(uri -> {
                    try {
                        return parseUri(uri.strip());
                    } catch (Exception ignored) {
                        Logger.debug(ignored, "Could not parse connection string");
                        return null;
                    }
                })
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Prefixes a header with the app name, home page and the current date and time, then writes
     * each connection as a "// name" line, its URI and a blank line. The final strip removes the
     * trailing blank lines, and the layout matches what parseUriList expects.
     */
    public static String exportConnections(Collection<Connection4> connections, Function<Connection4, List<Connection2>> connectionPathCompute, boolean includeUser, boolean includePassword, boolean includeFolderPath, boolean includeExtensions) {
        String header = MessageFormat.format("// Connections Exported from " + AppInfo.getName() + " -- " + DocLinks.homePage + "\n" + "// Exported on {0,date} {0,time}\n\n", new Date());
        return header + connections.stream().map(c -> "// " + c.getName() + "\n" + buildUri(c, connectionPathCompute, includeUser, includePassword, includeFolderPath, includeExtensions) + "\n\n").reduce("", String::concat).strip();
    }

}
