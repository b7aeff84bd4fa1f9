/*
 * Turns a Connection4 into FileLocation name and value options for the external tools, and renders
 * option lists as strings. buildHostArgs picks hosts by deployment type and, when SSH tunnelling
 * is on, replaces them with local tunnel ports; it returns a cleanup Runnable together with the
 * options. buildAuthArgs maps the connection's mechanism and credentials. buildSecurityArgs picks
 * the TLS or SSL flag family by tool kind and version. formatArg renders one option as a single
 * token, and flattenArgs renders each option as a name token plus an optional value token.
 */
package app.cyretor;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.FileLocation;
import app.utils.connman.AuthMechanism;
import app.utils.connman.DeploymentType;
import app.utils.connman.Connection4;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.client.ServerEndpoint;
import t3.utils.connman.connector.CursorContext;
import app.utils.ssh.PortForwarder;
import app.utils.ssh.SshException;

public class ToolArgsBuilder {

    /**
     * Returns a Pair of a cleanup Runnable and the option list. The caller must run the cleanup,
     * or register it, so that any tunnels opened here are closed. It throws ToolException when
     * tunnelling is on but no tunnel can be opened.
     */
    static Pair buildHostArgs(CyreTor cyreTor, Connection4 connection, boolean firstHostOnly) throws ToolException {
        List args = new ArrayList();
        List<ServerAddress2> hosts = new ArrayList();
        switch (connection.getClusterType()) {
            case STANDALONE: {
                hosts.add(connection.getStandaloneAddress());
                break;
            }
            case SHARDED_CLUSTER: {
                hosts = connection.getShardedClusterAddresses();
                break;
            }
            case DNS_SEEDLIST: {
                // The SRV lookup turns the seed list into concrete host and port pairs.
                List<ServerAddress> seedHosts = CursorContext.resolveSrvAddresses(connection);
                for (ServerAddress seedHost : seedHosts) {
                    hosts.add(new ServerAddress2(seedHost.getHost(), seedHost.getPort()));
                }
                break;
            }
            // Every other deployment type uses the replica set member list.
            default: {
                hosts = connection.getReplicaSetAddresses();
                break;
            }
        }
        if (firstHostOnly) {
            // Keeps only the first host; an empty host list makes get(0) throw
            // IndexOutOfBoundsException.
            hosts = Collections.singletonList(hosts.get(0));
        }
        // A no-op by default, so callers can run the cleanup whether or not tunnels were opened.
        Runnable sshCleanup = () -> {};
        if (connection.isSshTunnelEnabled()) {
            List<PortForwarder> tunnels;
            try {
                tunnels = CursorContext.openTunnels(connection, hosts.stream()
                        .map(h -> new ServerEndpoint(CursorContext.getInstance(), new ServerAddress(h.getHost(), h.getPort())))
                        .collect(Collectors.toList()));
            }
            catch (SshException e) {
                throw new ToolException("SSH tunnel could not be created to any server", e);
            }
            // An empty tunnel list is treated the same as a failed open.
            if (tunnels.isEmpty()) {
                throw new ToolException("SSH tunnel could not be created to any server");
            } else {
                // Closes every tunnel. A close failure is logged at debug level, and the remaining
                // tunnels are still closed.
                sshCleanup = () -> tunnels.forEach(tunnel -> {
                    try {
                        tunnel.close();
                    } catch (IOException e) {
                        Logger.debug(e);
                    }
                });
            }
            // From here the hosts are localhost at each tunnel's local port, one per opened
            // tunnel.
            hosts = tunnels.stream().map(tunnel -> new ServerAddress2("localhost", tunnel.getLocalPort())).collect(Collectors.toList());
        }
        String replicaSet = "";
        // A replica set uses its configured name, and a DNS seedlist uses the set name from the
        // seedlist. Any other type gets no set prefix.
        if (connection.getClusterType().isReplicaSet()) {
            replicaSet = connection.getReplicaSetName();
        }else if(connection.getClusterType().isDNSSeedlist()){
            replicaSet = connection.getSeedlistReplicaSetName();
        }
        if (connection.getClusterType() == DeploymentType.DNS_SEEDLIST && connection.getConnectionMode() == ClusterConnectionMode.LOAD_BALANCED) {
            args.add(cyreTor.createValidatedOption("--uri", "mongodb+srv://" + connection.getSrvHost()));
        }else{
            // For example, set rs0 with hosts a:27017 and b:27018 gives rs0/a:27017,b:27018; with
            // no set name it gives a:27017,b:27018.
            String finalReplicaSet = !replicaSet.isEmpty() ? replicaSet + "/" : "";
            args.add(cyreTor.createOption(ToolOption.HOST,finalReplicaSet + String.join(",", hosts.stream().map(ServerAddress2::getHostPort).collect(Collectors.toList()))));

        }
        return new Pair(sshCleanup, (Object)args);
    }

    static List buildAuthArgs(CyreTor cyreTor, Connection4 connection) {
        List args = new ArrayList();
        String authDb = connection.getAuthenticationDatabase();
        // The authentication database option is sent only when it is not empty.
        if (!authDb.isEmpty()) {
            args.add(cyreTor.createOption(ToolOption.AUTHENTICATION_DATABASE, authDb));
        }
        String mechanism = "";
        // Maps the connection's mechanism to the driver's mechanism name: LDAP becomes PLAIN and
        // KERBEROS becomes GSSAPI. NONE, and any mechanism not listed, leaves the name empty.
        switch (connection.getAuthMechanism()) {
            case X509: {
                mechanism = AuthenticationMechanism.MONGODB_X509.getMechanismName();
                break;
            }

            case LDAP: {
                mechanism = AuthenticationMechanism.PLAIN.getMechanismName();
                break;
            }
            case KERBEROS: {
                mechanism = AuthenticationMechanism.GSSAPI.getMechanismName();
                break;
            }
            case SHA1: {
                mechanism = AuthenticationMechanism.SCRAM_SHA_1.getMechanismName();
                break;
            }
            case SHA256: {
                mechanism = AuthenticationMechanism.SCRAM_SHA_256.getMechanismName();
                break;
            }
            case MONGODB_AWS: {
                mechanism = AuthenticationMechanism.MONGODB_AWS.getMechanismName();
                break;
            }
            case NONE:{
                break;
            }
        }
        // Credentials are sent only with a mechanism, and a password only with a non-empty
        // username. The session token is added only for MONGODB_AWS and only when it is non-empty.
        if (!mechanism.isEmpty()) {
            String username = connection.getUsername();
            args.add(cyreTor.createOption(ToolOption.AUTHENTICATION_MECHANISM, mechanism));
            if(!username.isEmpty()) {
                args.add(cyreTor.createOption(ToolOption.USERNAME, username));
                if (connection.hasPassword()) {
                    args.add(cyreTor.createOption(ToolOption.PASSWORD, connection.getPassword().getPassword()));
                }
            }
            String iamToken = connection.getAwsSessionToken();
            if(AuthMechanism.MONGODB_AWS.equals(connection.getAuthMechanism()) && (!Strings.isNullOrEmpty(iamToken))){
                args.add(cyreTor.createOption(ToolOption.AWS_SESSION_TOKEN, iamToken));
            }
        }
        return args;
    }

    static List buildSecurityArgs(CyreTor cyreTor, Connection4 connection) {
        List args = new ArrayList();
        // No options are produced when SSL is off. A mongosh tool gets none here. A legacy mongo
        // shell at 4.2.0 or later gets the TLS flags, and other MongoCliTool instances get the SSL
        // flags. Every other tool always gets the SSL flags.
        if(connection.isSslEnabled()){
            if(cyreTor instanceof MongoCliTool) {
                MongoCliTool mongotTool = (MongoCliTool)cyreTor;
                if(!mongotTool.isMongosh()){
                    if (mongotTool.isLegacyMongo() && cyreTor.getVersion().isAtLeastParts(4, 2, 0)) {
                        args.addAll(buildTlsOptions(cyreTor, connection));
                    } else {
                        args.addAll(buildSslOptions(cyreTor, connection));
                    }
                }
            }else{
                args.addAll(buildSslOptions(cyreTor, connection));
            }
        }
        return args;
    }

    private static List buildTlsOptions(CyreTor target, Connection4 connection) {
        List args = new ArrayList();
        args.add(target.createOption(ToolOption.TLS));
        switch (connection.getCaCertificateSource()) {
            case FROM_FILE:{
                args.add(target.createOption(ToolOption.TLS_CA_FILE, connection.getCaFile()));
                break;
            }
            // The OS store certificate is written to a file path first. If that fails, the error
            // is logged and the CA option is left out, but the rest of the options are still
            // built.
            case FROM_OS: {
                try {
                    String caHandlerFile = connection.getCertFilePath();
                    Logger.debug("Using certificate extracted from OS store: {0}", caHandlerFile);
                    args.add(target.createOption(ToolOption.TLS_CA_FILE, caHandlerFile));
                } catch (IOException e) {
                    Logger.error(e, "Failed to extract certificate into temporary file");
                }
                break;

            }
            // With no CA source, invalid certificates are allowed. The option is skipped, with a
            // warning, if the tool does not support it.
            default:{
                try {
                    args.add(target.createOption(ToolOption.TLS_ALLOW_INVALID_CERTIFICATES));
                } catch (UnsupportedOptionException e) {
                    Logger.warn(e);
                }
                break;
            }
        }
        if(connection.isAllowInvalidHostnames()){
            try {
                args.add(target.createOption(ToolOption.TLS_ALLOW_INVALID_HOSTNAMES));
            } catch (UnsupportedOptionException e) {
                Logger.warn(e);
            }
        }
        String sslPemKeyFilePath = connection.getClientKeyFile();
        // The key password is sent only together with a key file.
        if(!Strings.isNullOrEmpty(sslPemKeyFilePath)) {
            args.add(target.createOption(ToolOption.TLS_CERTIFICATE_KEY_FILE, sslPemKeyFilePath));
            if(connection.hasClientKeyPassword()){
                args.add(target.createOption(ToolOption.TLS_CERTIFICATE_KEY_FILE_PASSWORD, connection.getClientCertPassword().getPassword()));
            }
        }
        return args;
    }

    private static List buildSslOptions(CyreTor target, Connection4 connection) {
        List<FileLocation> args = new ArrayList();
        args.add(target.createOption(ToolOption.SSL));
        switch (connection.getCaCertificateSource()) {
            case FROM_FILE:{
                args.add(target.createOption(ToolOption.SSL_CA_FILE, connection.getCaFile()));
                break;
            }
            case FROM_OS: {
                try {
                    String caHandlerFile = connection.getCertFilePath();
                    Logger.debug("Using certificate extracted from OS store: {0}", caHandlerFile);
                    args.add(target.createOption(ToolOption.SSL_CA_FILE, caHandlerFile));
                } catch (IOException e) {
                    Logger.error(e, "Failed to extract certificate into temporary file");
                }
                break;

            }
            default:{
                // Dump and restore against a DNS seedlist get no invalid-certificate option.
                // Elsewhere the code tries the SSL flag, falls back to TLS_INSECURE, and logs both
                // errors if neither flag is supported.
                if(target instanceof DumpClient && connection.getClusterType().isDNSSeedlist() ||
                        target instanceof RestoreCommand && connection.getClusterType().isDNSSeedlist()){
                    // dump and restore against a DNS seedlist get no invalid-certificate option
                }else {
                    try {
                        args.add(target.createOption(ToolOption.SSL_ALLOW_INVALID_CERTIFICATES));
                    } catch (UnsupportedOptionException ex) {
                        try{
                            args.add(target.createOption(ToolOption.TLS_INSECURE));
                            Logger.info(String.format("Using %s option to execute %s", ToolOption.TLS_INSECURE.getFlag() , target.getClass().getSimpleName().toLowerCase()));
                        }catch (UnsupportedOptionException exx){
                            Logger.warn(ex);
                            Logger.warn(exx);
                        }
                    }
                }

                break;
            }
        }
        if(connection.isAllowInvalidHostnames()){
            try {
                args.add(target.createOption(ToolOption.SSL_ALLOW_INVALID_HOSTNAMES));
            } catch (UnsupportedOptionException e) {
                try{
                    FileLocation fileLocation = target.createOption(ToolOption.TLS_INSECURE);
                    // TLS_INSECURE may already be present from the certificate fallback above, so
                    // the flag name is checked first to avoid adding it twice.
                    if(args.stream().map(FileLocation::getName).noneMatch(x-> ToolOption.TLS_INSECURE.getFlag().equals(x))){
                        args.add(fileLocation);
                        Logger.info(String.format("Using %s option to execute %s", ToolOption.TLS_INSECURE.getFlag() , target.getClass().getSimpleName().toLowerCase()));
                    }
                }catch (UnsupportedOptionException exx){
                    Logger.warn(e);
                    Logger.warn(exx);
                }
            }
        }
        String sslPemKeyFilePath = connection.getClientKeyFile();
        if(!Strings.isNullOrEmpty(sslPemKeyFilePath)) {
            args.add(target.createOption(ToolOption.SSL_PEM_KEY_FILE, sslPemKeyFilePath));
            if(connection.hasClientKeyPassword()){
                args.add(target.createOption(ToolOption.SSL_PEM_KEY_PASSWORD, connection.getClientCertPassword().getPassword()));
            }
        }
        return args;
    }

    static String formatArg(FileLocation arg) {
        if(arg.hasValue()){
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again. For example, name --p with value a\b"c becomes
            // --p="a\\b\"c".
            return arg.getName() + "=" + "\"" + arg.getValue().replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"") + "\"";
        }

        return arg.getName();
    }

    static List flattenArgs(List args) {
        // Each option gives its name and then its value as separate entries, so the capacity
        // allows two entries per option.
        ArrayList flattenArgs = new ArrayList(args.size() * 2);
        args.forEach((Consumer<FileLocation>) x -> {
            flattenArgs.add(x.getName());
            if(x.hasValue()){
                flattenArgs.add(x.getValue());
            }
        });
        return flattenArgs;
    }

}
