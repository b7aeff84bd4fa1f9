package app.utils.connman;

import com.mongodb.TagSet;
import com.mongodb.WriteConcern;
import com.mongodb.connection.ClusterConnectionMode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.certs.RootCertSource;
import t3.utils.connman.client.TlsVersion;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolVersion;

/**
 * XStream converter of a saved MongoDB connection ({@link Connection4}, element "CI"): the nodes of
 * the base converter and one "CI..." node for each MongoDB setting. Secrets (client certificate
 * password, session token) are written only when the connection saves passwords.
 */
class ConnectionConverter extends ConnectionXmlConverter {

    @Override
    public boolean canConvert(Class type) {
        return Connection4.class.equals(type);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The base converter's nodes come first. Every node after that is written with its "CI"
        // prefix.
        super.marshal(value, writer, context);
        Connection4 c = (Connection4) value;

        writeValue(writer, context, "CIuserDB", c.userDB);
        writeValue(writer, context, "CIuseSSL", c.useSSL);
        writeValue(writer, context, "CIconnectionPoolMin", c.connectionPoolMin);
        writeValue(writer, context, "CIconnectionPoolMax", c.connectionPoolMax);
        writeValue(writer, context, "CIconnectionStringFormat", c.connectionStringFormat);
        writeValue(writer, context, "CIconnectionType", c.connectionType);
        // Written only when set. If the node is absent, reading leaves the new Connection4's own
        // value in place.
        if (c.standaloneServer != null) {
            writer.startNode("CIstandaloneServer");
            context.convertAnother(c.standaloneServer);
            writer.endNode();
        }
        // The container is always written, even when empty. Reading it replaces the whole server
        // list.
        writer.startNode("CIshardedClusterServers");
        for (ServerAddress2 server : c.getShardedClusterServers()) {
            writer.startNode("server");
            context.convertAnother(server);
            writer.endNode();
        }
        writer.endNode();
        // Members are joined into one value such as "a:27017,b:27017", which parseServerList
        // splits again on reading.
        writeValue(writer, context, "CIreplicaSetMembers", String.join(",", c.replicaSetMembers));
        writeValue(writer, context, "CIreplicaSetReadPreference", c.replicaSetReadPreference);
        writeValue(writer, context, "CIshardedClusterReadPreference", c.shardedClusterReadPreference);
        writeValue(writer, context, "CIsrvReadPreference", c.srvReadPreference);
        writeValue(writer, context, "CIreplicaSetName", c.replicaSetName);
        writeValue(writer, context, "CIsrvServer", c.srvServer);
        writeValue(writer, context, "CIsrvReplicaSetName", c.srvReplicaSetName);
        writeValue(writer, context, "CIsrvServiceName", c.srvServiceName);
        writeValue(writer, context, "CIclusterConnectionMode", c.getClusterConnectionMode());
        writeValue(writer, context, "CIauthenticationMode", c.authenticationMode);
        writeValue(writer, context, "CIkerberosServiceName", c.kerberosServiceName);
        writeValue(writer, context, "CIkerberosRealm", c.kerberosRealm);
        writeValue(writer, context, "CIkerberosKDC", c.kerberosKDC);
        writeValue(writer, context, "CIkerberosHostnameCanonicalization", c.kerberosHostnameCanonicalization);
        writeValue(writer, context, "CIrootCACertPath", c.rootCACertPath);
        writeValue(writer, context, "CIclientCertPath", c.clientCertPath);
        writeValue(writer, context, "CIuseClientCertPassword", c.useClientCertPassword);
        // Without saved passwords these nodes are absent, and reading leaves both secrets at their
        // defaults.
        if (c.isSavePassword()) {
            writeValue(writer, context, "CIclientCertPassword", c.clientCertPassword);
            writeValue(writer, context, "CIsessionToken", c.getStoredSessionToken());
        }
        writeValue(writer, context, "CIallowInvalidHostnames", c.allowInvalidHostnames);
        writeValue(writer, context, "CIcertPreference", c.certPreference);
        writeValue(writer, context, "CIsslTlsVersion", c.sslTlsVersion);
        writeValue(writer, context, "CIconnectTimeout", c.connectTimeout);
        writeValue(writer, context, "CIsocketTimeout", c.socketTimeout);
        writeValue(writer, context, "CIserverSelectionTimeout", c.serverSelectionTimeout);
        writeValue(writer, context, "CImaxIdleTime", c.maxIdleTime);
        writeValue(writer, context, "CIproxyHost2", c.proxyHost2);
        writeValue(writer, context, "CIretryWrites", c.retryWrites);
        writeValue(writer, context, "CIloadBalanced", c.loadBalanced);
        // w may be a number or a tag name, such as 2 or "majority". readWriteConcern tells the two
        // apart.
        if (c.writeConcern != null) {
            writer.startNode("CIwriteConcern");
            writeValue(writer, context, "w", c.writeConcern.getWObject());
            writeValue(writer, context, "wtimeout", c.writeConcern.getWTimeout(java.util.concurrent.TimeUnit.MILLISECONDS));
            writeValue(writer, context, "journal", c.writeConcern.getJournal());
            writer.endNode();
        }
        writeValue(writer, context, "CIuseDefaultTools", c.useDefaultTools);
        writeValue(writer, context, "CImongoDumpCommandSet", c.mongoDumpCommandSet);
        writeValue(writer, context, "CIshellDescriptor", c.shellDescriptor);
        writeValue(writer, context, "CImongoDumpLocator", c.mongoDumpLocator);
        writeValue(writer, context, "CImongoRestoreLocator", c.mongoRestoreLocator);
        writeValue(writer, context, "CIloadResourceFile", c.loadResourceFile);
        writeValue(writer, context, "CIshellMongoRcPath", c.shellMongoRcPath);
        writeValue(writer, context, "CIautoRunIntelliShellQuery", c.autoRunIntelliShellQuery);
        writeValue(writer, context, "CIenableQueryAssist", c.enableQueryAssist);
        writeValue(writer, context, "CIflagOne", c.flagOne);
        writeValue(writer, context, "CIflagTwo", c.flagTwo);
        writeValue(writer, context, "CIflagThree", c.flagThree);
        writeValue(writer, context, "CIuseAppDefaults", c.useAppDefaults);
        writeValue(writer, context, "CIshellVersionOverride", c.shellVersionOverride);
        writeValue(writer, context, "CIshellVersion", c.shellVersion);
        writeValue(writer, context, "CItoolDescriptor", c.toolDescriptor);
        writeValue(writer, context, "CItoolVersion", c.toolVersion);
        writeValue(writer, context, "CImongoDumpTool", c.mongoDumpTool);
        writeValue(writer, context, "CImongoRestoreTool", c.mongoRestoreTool);
        // One child node per tag set, in list order. Reading rebuilds the list in the same order.
        writer.startNode("CIreadPreferenceTagSets");
        for (Object tagSet : c.tagSets) {
            writer.startNode("CIReadPreferenceTagSet");
            context.convertAnother(tagSet);
            writer.endNode();
        }
        writer.endNode();
        writeValue(writer, context, "CIuseDefaultNumDocs", c.useDefaultNumDocs);
        writeValue(writer, context, "CInumDocsOverride", c.numDocsOverride);
        if (c.enablement != null) {
            // "setting" is written before "alwaysEnabled". readHistory builds a new object on
            // "setting", so this order matters.
            writer.startNode("CIhistory");
            writeValue(writer, context, "setting", c.enablement.getSetting());
            writeValue(writer, context, "alwaysEnabled", c.enablement.getAlwaysEnabledSetting());
            writer.endNode();
        }
        writeValue(writer, context, "CIapplicationName", c.applicationName);
        writeValue(writer, context, "CIuseIDTokenForOIDC", c.useIdTokenForOidc);
        writeValue(writer, context, "CInotes", c.notes);
    }

    @Override
    protected boolean unmarshalNode(String nodeName, HierarchicalStreamReader in, UnmarshallingContext context, VersionedFile vf) {
        // Nodes known to the base converter are handled there first.
        if (super.unmarshalNode(nodeName, in, context, vf)) {
            return true;
        }
        // The holder returns the same Connection4 on every call, so each node fills in one
        // connection.
        Connection4 c = (Connection4) vf.createReader();
        switch (nodeName) {
            case "CIuserDB":
                c.userDB = in.getValue();
                break;
            case "CIuseSSL":
                c.useSSL = Boolean.parseBoolean(in.getValue());
                break;
            case "CIconnectionPoolMin":
                // The value is trimmed before parsing. Text that is not an integer throws
                // NumberFormatException, which is not caught here.
                c.connectionPoolMin = Integer.parseInt(in.getValue().trim());
                break;
            case "CIconnectionPoolMax":
                c.connectionPoolMax = Integer.parseInt(in.getValue().trim());
                break;
            case "CIconnectionStringFormat":
                c.connectionStringFormat = readEnum(ConnectionStringFormat.class, in.getValue(), ConnectionStringFormat.DEFAULT);
                break;
            case "CIconnectionType":
                c.connectionType = readEnum(DeploymentType.class, in.getValue(), DeploymentType.STANDALONE);
                break;
            case "CIstandaloneServer":
                c.standaloneServer = (ServerAddress2) context.convertAnother(c, ServerAddress2.class);
                break;
            case "CIshardedClusterServers": {
                List<ServerAddress2> servers = new ArrayList<>();
                while (in.hasMoreChildren()) {
                    in.moveDown();
                    servers.add((ServerAddress2) context.convertAnother(c, ServerAddress2.class));
                    in.moveUp();
                }
                c.setShardedClusterServersList(servers);
                break;
            }
            case "CIreplicaSetMembers":
                c.replicaSetMembers = Connection4.parseServerList(in.getValue());
                break;
            case "CIreplicaSetReadPreference":
                c.replicaSetReadPreference = readEnum(ReadPreferenceMode.class, in.getValue(), ReadPreferenceMode.DEFAULT);
                break;
            case "CIshardedClusterReadPreference":
                c.shardedClusterReadPreference = readEnum(ReadPreferenceMode.class, in.getValue(), ReadPreferenceMode.DEFAULT);
                break;
            case "CIsrvReadPreference":
                c.srvReadPreference = readEnum(ReadPreferenceMode.class, in.getValue(), ReadPreferenceMode.DEFAULT);
                break;
            case "CIreplicaSetName":
                c.replicaSetName = in.getValue();
                break;
            case "CIsrvServer":
                c.srvServer = in.getValue();
                break;
            case "CIsrvReplicaSetName":
                c.srvReplicaSetName = in.getValue();
                break;
            case "CIsrvServiceName":
                c.srvServiceName = in.getValue();
                break;
            case "CIclusterConnectionMode":
                // A null fallback here, as for the TLS version and the shell version override.
                // Other enums fall back to a default constant.
                c.setClusterConnectionMode(readEnum(ClusterConnectionMode.class, in.getValue(), null));
                break;
            case "CIauthenticationMode":
                c.authenticationMode = readEnum(AuthMechanism.class, in.getValue(), AuthMechanism.DEFAULT);
                break;
            case "CIkerberosServiceName":
                c.kerberosServiceName = in.getValue();
                break;
            case "CIkerberosRealm":
                c.kerberosRealm = in.getValue();
                break;
            case "CIkerberosKDC":
                c.kerberosKDC = in.getValue();
                break;
            case "CIkerberosHostnameCanonicalization":
                c.kerberosHostnameCanonicalization = Boolean.parseBoolean(in.getValue());
                break;
            case "CIrootCACertPath":
                c.rootCACertPath = in.getValue();
                break;
            case "CIclientCertPath":
                c.clientCertPath = in.getValue();
                break;
            case "CIuseClientCertPassword":
                c.useClientCertPassword = Boolean.parseBoolean(in.getValue());
                break;
            case "CIclientCertPassword":
                c.clientCertPassword = (EncryptedString) readObject(in, context, c, EncryptedString.class);
                break;
            case "CIsessionToken":
                // Set through the setter, as marshal reads it through getStoredSessionToken.
                c.setStoredSessionToken(in.getValue());
                break;
            case "CIallowInvalidHostnames":
                c.allowInvalidHostnames = Boolean.parseBoolean(in.getValue());
                break;
            case "CIcertPreference":
                c.certPreference = readEnum(RootCertSource.class, in.getValue(), RootCertSource.DEFAULT);
                break;
            case "CIsslTlsVersion":
                c.sslTlsVersion = readEnum(TlsVersion.class, in.getValue(), null);
                break;
            case "CIconnectTimeout":
                c.connectTimeout = Integer.parseInt(in.getValue().trim());
                break;
            case "CIsocketTimeout":
                c.socketTimeout = Integer.parseInt(in.getValue().trim());
                break;
            case "CIserverSelectionTimeout":
                c.serverSelectionTimeout = Integer.parseInt(in.getValue().trim());
                break;
            case "CImaxIdleTime":
                c.maxIdleTime = Integer.parseInt(in.getValue().trim());
                break;
            case "CIproxyHost2":
                c.proxyHost2 = in.getValue();
                break;
            case "CIretryWrites":
                c.retryWrites = Boolean.parseBoolean(in.getValue());
                break;
            case "CIloadBalanced":
                c.loadBalanced = Boolean.parseBoolean(in.getValue());
                break;
            case "CIwriteConcern":
                c.writeConcern = readWriteConcern(in);
                break;
            case "CIuseDefaultTools":
                c.useDefaultTools = Boolean.parseBoolean(in.getValue());
                break;
            case "CImongoDumpCommandSet":
                c.mongoDumpCommandSet = (ToolVersion) readObject(in, context, c, ToolVersion.class);
                break;
            case "CIshellDescriptor":
                c.shellDescriptor = (ToolDescriptor) readObject(in, context, c, ToolDescriptor.class);
                break;
            case "CImongoDumpLocator":
                c.mongoDumpLocator = (ToolLocator) readObject(in, context, c, ToolLocator.class);
                break;
            case "CImongoRestoreLocator":
                c.mongoRestoreLocator = (ToolLocator) readObject(in, context, c, ToolLocator.class);
                break;
            case "CIloadResourceFile":
                c.loadResourceFile = Boolean.parseBoolean(in.getValue());
                break;
            case "CIshellMongoRcPath":
                c.shellMongoRcPath = in.getValue();
                break;
            case "CIautoRunIntelliShellQuery":
                // Only this boolean is trimmed before parsing. parseBoolean reads padded text in
                // the other nodes as false.
                c.autoRunIntelliShellQuery = Boolean.valueOf(in.getValue().trim());
                break;
            case "CIenableQueryAssist":
                c.enableQueryAssist = Boolean.parseBoolean(in.getValue());
                break;
            case "CIflagOne":
                c.flagOne = Boolean.parseBoolean(in.getValue());
                break;
            case "CIflagTwo":
                c.flagTwo = Boolean.parseBoolean(in.getValue());
                break;
            case "CIflagThree":
                c.flagThree = Boolean.parseBoolean(in.getValue());
                break;
            case "CIuseAppDefaults":
                c.useAppDefaults = Boolean.parseBoolean(in.getValue());
                break;
            case "CIshellVersionOverride":
                c.shellVersionOverride = readEnum(ShellVersion.class, in.getValue(), null);
                break;
            case "CIshellVersion":
                c.shellVersion = readEnum(ShellVersion.class, in.getValue(), ShellVersion.DEFAULT);
                break;
            case "CItoolDescriptor":
                c.toolDescriptor = (ToolDescriptor) readObject(in, context, c, ToolDescriptor.class);
                break;
            case "CItoolVersion":
                c.toolVersion = (ToolVersion) readObject(in, context, c, ToolVersion.class);
                break;
            case "CImongoDumpTool":
                c.mongoDumpTool = (ToolLocator) readObject(in, context, c, ToolLocator.class);
                break;
            case "CImongoRestoreTool":
                c.mongoRestoreTool = (ToolLocator) readObject(in, context, c, ToolLocator.class);
                break;
            case "CIreadPreferenceTagSets": {
                List<TagSet> tagSets = new ArrayList<>();
                while (in.hasMoreChildren()) {
                    in.moveDown();
                    tagSets.add((TagSet) context.convertAnother(c, TagSet.class));
                    in.moveUp();
                }
                c.tagSets = tagSets;
                break;
            }
            case "CIuseDefaultNumDocs":
                c.useDefaultNumDocs = Boolean.parseBoolean(in.getValue());
                break;
            case "CInumDocsOverride":
                c.numDocsOverride = Integer.parseInt(in.getValue().trim());
                break;
            case "CIhistory":
                c.enablement = readHistory(in);
                break;
            case "CIapplicationName":
                c.applicationName = in.getValue();
                break;
            case "CIuseIDTokenForOIDC":
                c.useIdTokenForOidc = Boolean.parseBoolean(in.getValue());
                break;
            case "CInotes":
                c.notes = in.getValue();
                break;
            default:
                // An unknown node is reported as unhandled, so the caller decides what to do with
                // it.
                return false;
        }
        return true;
    }

    private static WriteConcern readWriteConcern(HierarchicalStreamReader in) {
        // Starts from ACKNOWLEDGED, so any missing child keeps that concern's value.
        WriteConcern concern = WriteConcern.ACKNOWLEDGED;
        while (in.hasMoreChildren()) {
            in.moveDown();
            String value = in.getValue().trim();
            switch (in.getNodeName()) {
                case "w":
                    // "2" becomes withW(2) and "-1" becomes withW(-1). Any other text, such as
                    // "majority", is passed on as a tag name.
                    concern = value.matches("-?\\d+") ? concern.withW(Integer.parseInt(value)) : concern.withW(value);
                    break;
                case "wtimeout":
                    // In milliseconds, the unit marshal writes.
                    concern = concern.withWTimeout(Long.parseLong(value), java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                case "journal":
                    concern = concern.withJournal(Boolean.valueOf(value));
                    break;
                // Unknown children are skipped, not rejected.
                default:
                    break;
            }
            in.moveUp();
        }
        return concern;
    }

    private static EnablementSetting readHistory(HierarchicalStreamReader in) {
        // Without a "setting" child, the result uses GLOBAL_DEFAULT.
        EnablementSetting setting = new EnablementSetting(HistorySetting.GLOBAL_DEFAULT);
        while (in.hasMoreChildren()) {
            in.moveDown();
            String value = in.getValue();
            if ("setting".equals(in.getNodeName())) {
                // Replaces the object but keeps its delete and update flags. An "alwaysEnabled"
                // value read earlier goes to the replaced object.
                setting = new EnablementSetting(readEnum(HistorySetting.class, value, HistorySetting.GLOBAL_DEFAULT),
                        setting.isDeleteEnabled(), setting.isUpdateEnabled());
            } else if ("alwaysEnabled".equals(in.getNodeName())) {
                setting.setAlwaysEnabledSetting(readEnum(HistoryAlwaysEnabledSetting.class, value, HistoryAlwaysEnabledSetting.NONE));
            }
            in.moveUp();
        }
        return setting;
    }

    @Override
    protected VersionedFile createHolder(String id) {
        return new VersionedFile(this, id) {
            // One connection per holder, created with the holder and filled as its nodes are read.
            private final Connection4 connection = new Connection4();

            @Override
            public Connection2 createReader() {
                return connection;
            }
        };
    }
}
