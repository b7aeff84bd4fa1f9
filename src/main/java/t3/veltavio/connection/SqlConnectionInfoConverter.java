/*
 * XStream converter that writes and reads the SQL-specific fields of a SqlConnection as extra XML
 * nodes after the nodes of the base converter. When reading, the base class passes each node name
 * to unmarshalNode. Nodes the base does not handle are stored into the SqlConnection owned by the
 * ConnectionInfoNode that createHolder supplied. Node names in marshal and unmarshalNode must
 * match; an unknown name returns false.
 */
package t3.veltavio.connection;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import app.veltavio.SqlFormat;
import app.utils.connman.ConnectionXmlConverter;
import app.utils.connman.VersionedFile;

/**
    XStream converter for SQL connection info. Adds the SQL specific nodes
    to those written and read by the base converter.
 */
public class SqlConnectionInfoConverter extends ConnectionXmlConverter
{
    protected SqlConnectionInfoConverter()
    {
    }


    @Override
    public boolean canConvert(Class type)
    {
        return type.equals(SqlConnection.class);
    }


    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        SqlConnection elf = (SqlConnection)value;

        // Base nodes are written first and the SQL nodes follow in a fixed order; reading matches
        // nodes by name, so their order does not matter there.
        super.marshal(elf, writer, context);

        // Only the database is different.
        writer.startNode("database");
        // The database is written as plain text from the raw field, not through resolveDatabase
        // and not through the context as the other nodes are.
        writer.setValue(elf.database);
        writer.endNode();

        writer.startNode("serviceName");
        context.convertAnother(elf.serviceName);
        writer.endNode();

        writer.startNode("sqlFormat");
        // Written through the context and read back with SqlFormat.fromString on the node text.
        context.convertAnother(elf.api);
        writer.endNode();

        writer.startNode("role");
        context.convertAnother(elf.role);
        writer.endNode();

        writer.startNode("customProperties");
        context.convertAnother(elf.customProperties);
        writer.endNode();

        writer.startNode("trustServerCertificate");
        context.convertAnother(elf.trustServerCertificate);
        writer.endNode();
    }


    @Override
    protected boolean unmarshalNode(String nodeName, HierarchicalStreamReader in, UnmarshallingContext context, VersionedFile vf)
    {
        if (super.unmarshalNode(nodeName, in, context, vf))
            return true; // Result handled in super call.

        // The holder's createReader returns the same SqlConnection on every call, so all nodes
        // fill one object.
        SqlConnection elf = (SqlConnection)vf.createReader();

        switch (nodeName) {
            case "database":
                elf.database = in.getValue();
                break;

            case "serviceName":
                elf.serviceName = in.getValue();
                break;

            case "sqlFormat":
                elf.api = SqlFormat.fromString(in.getValue());
                break;

            case "role":
                elf.role = in.getValue();
                break;

            case "customProperties":
                // Replaces the whole map rather than merging into the existing one.
                elf.customProperties = (Map)context.convertAnother(context, Map.class);
                break;

            case "trustServerCertificate":
                // parseBoolean gives true only for "true" in any letter case; any other text,
                // including an empty node, gives false.
                elf.trustServerCertificate = Boolean.parseBoolean(in.getValue());
                break;

            default:
                // False tells the base converter that this node was not recognised here.
                return false;
        }

        return true;
    }


    protected ConnectionInfoNode createNode(String id)
    {
        return new ConnectionInfoNode(this, id);
    }


    /**
     * Each holder receives this converter and uses the given id as its name.
     */
    @Override
    protected VersionedFile createHolder(String id)
    {
        return createNode(id);
    }

}
