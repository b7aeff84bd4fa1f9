/*
 * Writes a BooleanSummary as four child nodes: id, trueCount, falseCount and count. Each value is
 * boxed and handed to the context's own converter. Reading takes the same children back by
 * position into a fresh instance.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BooleanSummaryConverter implements Converter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        BooleanSummary booleanSummary = (BooleanSummary) object;
        // The int id is boxed to Integer here and requested as Integer.class on reading, so both
        // sides must change together.
        writer.startNode("id");
        context.convertAnother(booleanSummary.id);
        writer.endNode();
        writer.startNode("trueCount");
        context.convertAnother(booleanSummary.trueCount);
        writer.endNode();
        writer.startNode("falseCount");
        context.convertAnother(booleanSummary.falseCount);
        writer.endNode();
        writer.startNode("count");
        context.convertAnother(booleanSummary.count);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        BooleanSummary booleanSummary = new BooleanSummary();
        // Each moveDown/moveUp pair enters the next child and returns to the parent. Node names
        // are never checked, so this sequence must match the writes above.
        reader.moveDown();
        booleanSummary.id = ((Integer) context.convertAnother(context, Integer.class)).intValue();
        reader.moveUp();
        reader.moveDown();
        booleanSummary.trueCount = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        booleanSummary.falseCount = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        // The total is stored and read as written; nothing here checks it against the true and
        // false counts.
        booleanSummary.count = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        return booleanSummary;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(BooleanSummary.class);
    }
}
