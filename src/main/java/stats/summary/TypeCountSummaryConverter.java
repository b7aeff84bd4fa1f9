/*
 * Serializes a TypeCountSummary as two children, the int id and the typeCounts map, and reads them
 * back by position into a new instance.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

public class TypeCountSummaryConverter implements Converter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        TypeCountSummary summary = (TypeCountSummary) object;
        writer.startNode("id");
        context.convertAnother(summary.id);
        writer.endNode();
        writer.startNode("typeCounts");
        // The map's keys and values are written by whatever converters the context has for their
        // classes.
        context.convertAnother(summary.typeCounts);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        TypeCountSummary summary = new TypeCountSummary();
        reader.moveDown();
        summary.id = ((Integer) context.convertAnother(context, Integer.class)).intValue();
        reader.moveUp();
        reader.moveDown();
        // Replaces the empty HashMap set at construction with the map the context decodes.
        summary.typeCounts = (Map) context.convertAnother(context, Map.class);
        reader.moveUp();
        return summary;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(TypeCountSummary.class);
    }
}
