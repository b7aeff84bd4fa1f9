/*
 * Converts an InstanceSummary. The shared typed-summary children are delegated to the parent
 * converter, then the long, int, double and decimal sub-summaries are written as four more
 * children. Reading copies the parent's TypedSummary into a new InstanceSummary and fills the
 * slots by position. The decimal child is optional on input.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class InstanceSummaryConverter extends TypedSummaryConverter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        super.marshal(object, writer, context);
        InstanceSummary instance = (InstanceSummary) object;
        writer.startNode("longInstance");
        context.convertAnother(instance.longInstance);
        writer.endNode();
        writer.startNode("intInstance");
        context.convertAnother(instance.intInstance);
        writer.endNode();
        writer.startNode("doubleInstance");
        context.convertAnother(instance.doubleInstance);
        writer.endNode();
        // decimalInstance must stay the last child written, because the reader tests for its
        // presence only after consuming the first three.
        writer.startNode("decimalInstance");
        context.convertAnother(instance.decimalInstance);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        TypedSummary t = (TypedSummary) super.unmarshal(reader, context);
        InstanceSummary instance = new InstanceSummary();
        t.copyTo(instance);

        reader.moveDown();
        instance.longInstance = (TypedSummary) context.convertAnother(context, TypedSummary.class);
        reader.moveUp();
        reader.moveDown();
        // Stream order differs from field declaration order: int is the second extra child, not
        // the fourth.
        instance.intInstance = (TypedSummary) context.convertAnother(context, TypedSummary.class);
        reader.moveUp();
        reader.moveDown();
        instance.doubleInstance = (TypedSummary) context.convertAnother(context, TypedSummary.class);
        reader.moveUp();

        // Input holding only the long, int and double children still loads, and decimalInstance is
        // never left null.
        if (reader.hasMoreChildren())
        {
            reader.moveDown();
            instance.decimalInstance = (TypedSummary) context.convertAnother(context, TypedSummary.class);
            reader.moveUp();
        }
        else
        {
            // No decimalInstance node present: use an empty summary
            instance.decimalInstance = new TypedSummary();
        }
        return instance;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(InstanceSummary.class);
    }
}
