/*
 * Converts a NamedSummary. StatsBaseConverter writes the four base children, then this class
 * appends name, instances, two probabilities and internalType. On reading, the parent returns a
 * plain StatsBase, and copyFrom moves its fields into a new NamedSummary. The five remaining
 * children are then read in order.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

public class NamedSummaryConverter extends StatsBaseConverter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        super.marshal(object, writer, context);
        NamedSummary k = (NamedSummary) object;
        writer.startNode("name");
        // name and internalType are written as raw node text rather than through the context, and
        // are read back with getValue.
        writer.setValue(k.name);
        writer.endNode();
        writer.startNode("instances");
        // instances is an untyped Map, so the context writes whatever key and value classes it
        // holds.
        context.convertAnother(k.instances);
        writer.endNode();
        writer.startNode("inDocumentProbability");
        context.convertAnother(k.inDocumentProbability);
        writer.endNode();
        writer.startNode("parentMemberProbability");
        context.convertAnother(k.parentMemberProbability);
        writer.endNode();
        writer.startNode("internalType");
        writer.setValue(k.internalType);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        StatsBase base = (StatsBase)super.unmarshal(reader, context);
        NamedSummary k = new NamedSummary();
        k.copyFrom(base);
        // XXX the order here should be the same as the order of creation above!
        reader.moveDown();
        k.name = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        // Stream order is the four base children, then name, instances, inDocumentProbability,
        // parentMemberProbability and internalType. A new field must be appended at the same
        // position in both methods.
        k.instances = (Map) context.convertAnother(context, Map.class);
        reader.moveUp();
        reader.moveDown();
        k.inDocumentProbability = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        k.parentMemberProbability = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        k.internalType = reader.getValue();
        reader.moveUp();
        return k;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(NamedSummary.class);
    }
}
