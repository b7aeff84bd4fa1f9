/*
 * Writes the StatsBase children through the parent converter, then summaries, type and
 * typeProbability. Reading follows the same order and returns a plain TypedSummary.
 * ArraySummaryConverter, InstanceSummaryConverter and FieldsSummaryConverter build on both
 * methods, copying that result into their own type and appending children after these seven.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class TypedSummaryConverter extends StatsBaseConverter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        super.marshal(object, writer, context);
        TypedSummary t = (TypedSummary) object;
        writer.startNode("summaries");
        context.convertAnother(t.summaries);
        writer.endNode();
        writer.startNode("type");
        // type goes out as raw text and comes back through getValue, not through the context.
        writer.setValue(t.type);
        writer.endNode();
        writer.startNode("typeProbability");
        context.convertAnother(t.typeProbability);
        writer.endNode();

    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        StatsBase base = (StatsBase)super.unmarshal(reader, context);
        TypedSummary t = new TypedSummary();
        // Copies count, globalProbability, containingDocumentCount and comments from the parent's
        // result before the three typed children are read.
        base.copyInto(t);
        reader.moveDown();
        t.summaries = (List)context.convertAnother(context, List.class);
        reader.moveUp();
        reader.moveDown();
        t.type = reader.getValue();
        reader.moveUp();
        reader.moveDown();
        t.typeProbability = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        return t;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(TypedSummary.class);
    }
}
