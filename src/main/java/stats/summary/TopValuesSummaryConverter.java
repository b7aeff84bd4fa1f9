/*
 * Writes a TopValuesSummary as three children, id, topValues and count, and rebuilds a new
 * instance by reading them back in the same order.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class TopValuesSummaryConverter implements Converter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        TopValuesSummary summary = (TopValuesSummary) object;
        writer.startNode("id");
        context.convertAnother(summary.id);
        writer.endNode();
        writer.startNode("topValues");
        // topValues is an untyped List, so each element is written by the context's converter for
        // its own class.
        context.convertAnother(summary.topValues);
        writer.endNode();
        writer.startNode("count");
        context.convertAnother(summary.count);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        TopValuesSummary summary = new TopValuesSummary();
        reader.moveDown();
        summary.id = ((Integer) context.convertAnother(context, Integer.class)).intValue();
        reader.moveUp();
        reader.moveDown();
        // The decoded list replaces the ArrayList created at construction.
        summary.topValues = (List) context.convertAnother(context, List.class);
        reader.moveUp();
        reader.moveDown();
        // The count is read on its own; nothing here ties it to the size of topValues.
        summary.count = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        return summary;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(TopValuesSummary.class);
    }
}
