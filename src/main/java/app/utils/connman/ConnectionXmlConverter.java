package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.ssh.SshSettings;
import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;

/**
 * XStream converter for the fields every saved connection has (id, parent, name, folder flag,
 * user, password, SSH tunnel, proxy and servers). Subclasses add the nodes of their connection type
 * and create the object that is read into, one per file version.
 *
 * The element carries the format version in the attribute "version"; each field is one child node.
 * Passwords are written only when the connection is set to save them.
 */
public abstract class ConnectionXmlConverter implements Converter {

    /** Version of the format written. */
    public static final String FILE_VERSION = "2";

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        Connection2 c = (Connection2) value;
        // Readers treat an element without this attribute as version "0".
        writer.addAttribute("version", FILE_VERSION);

        // Each node name here must match a case in unmarshalNode, or the value is logged as
        // ignored when loading. Null values write no node at all.
        writeValue(writer, context, "id", c.getLocalId());
        writeValue(writer, context, "parentId", c.getParentId());
        writeValue(writer, context, "name", c.getName());
        writeValue(writer, context, "folder", c.isGroup());
        writeValue(writer, context, "readOnly", c.isReadLock());
        writeValue(writer, context, "username", c.username);
        writeValue(writer, context, "savePassword", c.isSavePassword());
        // With saving off or no password, no node is written and a loaded connection gets no
        // password.
        if (c.isSavePassword() && c.password != null) {
            writeValue(writer, context, "password", c.password);
        }
        writeValue(writer, context, "modifiedAt", c.lastAccessed);
        writeValue(writer, context, "modifiedBy", c.alias);
        writeValue(writer, context, "sshTunnel", c.sshCredentials);
        writeValue(writer, context, "proxyType", c.getProxyType());
        writeValue(writer, context, "proxyProtocol", c.getProxyAuth());
        writeValue(writer, context, "proxyHost", c.getProxyHost());
        writeValue(writer, context, "proxyPort", c.getProxyPort());

        // Always written, even for an empty list, which reads back as an empty server list.
        writer.startNode("servers");
        for (Object server : c.getServers()) {
            writer.startNode("server");
            context.convertAnother(server);
            writer.endNode();
        }
        writer.endNode();
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String version = reader.getAttribute("version");
        // A missing attribute is passed to createHolder as "0".
        VersionedFile vf = createHolder(version == null ? "0" : version);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            // A node that fails to parse, such as a malformed id or port, is logged and skipped
            // while the other nodes are still read.
            try {
                if (!unmarshalNode(nodeName, reader, context, vf)) {
                    Logger.warn("Ignored connection node {0}", nodeName);
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Failed to read connection node {0}", nodeName);
            }
            // Runs after every moveDown, failure included, so the reader stays at the connection
            // element's level.
            reader.moveUp();
        }
        // onLoaded runs once, after every child node has been read.
        vf.onLoaded();
        return vf.createReader();
    }

    /**
     * Reads one child node into the connection of the file.
     * @return false when the node is not one this converter knows
     */
    protected boolean unmarshalNode(String nodeName, HierarchicalStreamReader in, UnmarshallingContext context, VersionedFile vf) {
        // Called once per node, so values add up only if createReader keeps returning the same
        // connection.
        Connection2 c = vf.createReader();
        switch (nodeName) {
            case "id":
                // A malformed UUID throws here; unmarshal catches it and the id stays unset.
                c.setLocalId(UUID.fromString(in.getValue()));
                return true;
            case "parentId":
                c.setParentId(UUID.fromString(in.getValue()));
                return true;
            case "name":
                c.setName(in.getValue());
                return true;
            case "folder":
                c.setGroup(Boolean.parseBoolean(in.getValue()));
                return true;
            case "readOnly":
                c.setReadLock(Boolean.parseBoolean(in.getValue()));
                return true;
            case "username":
                c.username = in.getValue();
                return true;
            case "savePassword":
                c.setSavePassword(Boolean.parseBoolean(in.getValue()));
                return true;
            case "password":
                // The declared class is used directly; the "type" attribute that writeValue adds
                // is not read here.
                c.password = (EncryptedString) context.convertAnother(c, EncryptedString.class);
                return true;
            case "modifiedAt":
                // Expects the text Instant.toString writes; anything else throws and the field
                // stays unset.
                c.lastAccessed = Instant.parse(in.getValue());
                return true;
            case "modifiedBy":
                c.alias = in.getValue();
                return true;
            case "sshTunnel":
                c.sshCredentials = (SshSettings) context.convertAnother(c, SshSettings.class);
                return true;
            case "proxyType":
                // Unknown proxy types fall back to Connection2.defaultProxyType(), unknown
                // protocols to NONE.
                c.setProxyType(readEnum(ProxyType.class, in.getValue(), Connection2.defaultProxyType()));
                return true;
            case "proxyProtocol":
                c.setProxyAuth(readEnum(ProxyProtocol.class, in.getValue(), ProxyProtocol.NONE));
                return true;
            case "proxyHost":
                c.setProxyHost(in.getValue());
                return true;
            case "proxyPort":
                // Surrounding whitespace is accepted; a non-number throws NumberFormatException
                // and the port stays unset.
                c.setProxyPort(Integer.parseInt(in.getValue().trim()));
                return true;
            case "servers": {
                List<ServerAddress2> servers = new ArrayList<>();
                // Every child is read as a ServerAddress2 whatever its element name, and the
                // result replaces the whole list.
                while (in.hasMoreChildren()) {
                    in.moveDown();
                    servers.add((ServerAddress2) context.convertAnother(c, ServerAddress2.class));
                    in.moveUp();
                }
                c.setServers(servers);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The object that holds the connection being read, for the given file version.
     */
    protected abstract VersionedFile createHolder(String id);

    /**
     * Writes a node holding the value; nothing for null. Strings, numbers, booleans, enums, ids and
     * instants are written as text, anything else through XStream with its class in the attribute
     * "type".
     */
    protected static void writeValue(HierarchicalStreamWriter writer, MarshallingContext context, String node, Object value) {
        // Null writes nothing, while an empty string still writes an empty node.
        if (value == null) {
            return;
        }
        writer.startNode(node);
        // Enums are tested first and written by name() so that readEnum can parse them back with
        // valueOf.
        if (value instanceof Enum) {
            writer.setValue(((Enum) value).name());
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof UUID || value instanceof Instant) {
            writer.setValue(value.toString());
        } else {
            // The full class name is what readObject resolves with Class.forName.
            writer.addAttribute("type", value.getClass().getName());
            context.convertAnother(value);
        }
        writer.endNode();
    }

    /**
     * Reads a node written by writeValue for a non-text value.
     */
    protected static Object readObject(HierarchicalStreamReader in, UnmarshallingContext context, Object parent, Class declared) {
        Class type = declared;
        String typeName = in.getAttribute("type");
        if (typeName != null) {
            try {
                // An unknown class is logged and the declared type is used instead.
                type = Class.forName(typeName);
            } catch (ClassNotFoundException e) {
                Logger.warn("Unknown type {0} in node {1}", typeName, in.getNodeName());
            }
        }
        return context.convertAnother(parent, type);
    }

    /**
     * The enum constant of the given name, or the fallback for an unknown one.
     */
    protected static <E extends Enum<E>> E readEnum(Class<E> type, String name, E fallback) {
        try {
            // Surrounding whitespace is ignored; a null or unknown name gives the fallback.
            return Enum.valueOf(type, name.trim());
        } catch (RuntimeException e) {
            Logger.warn("Unknown {0} value '{1}'", type.getSimpleName(), name);
            return fallback;
        }
    }
}
