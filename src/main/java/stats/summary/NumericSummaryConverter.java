/*
 * Serializes a NumericSummary as seven child nodes: id, minValue, maxValue, average, zeroCount,
 * count and histogram. It restores them by reading the same children back by position into a new
 * instance. WhiteSpaceSummaryConverter calls both methods first and then handles one trailing
 * child, so histogram must stay the last node written here.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class NumericSummaryConverter implements Converter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        NumericSummary f = (NumericSummary) object;
        writer.startNode("id");
        // The int id is boxed to Integer and requested as Integer.class on reading, so both sides
        // must change together.
        context.convertAnother(f.id);
        writer.endNode();
        writer.startNode("minValue");
        context.convertAnother(f.minValue);
        writer.endNode();
        writer.startNode("maxValue");
        context.convertAnother(f.maxValue);
        writer.endNode();
        writer.startNode("average");
        context.convertAnother(f.average);
        writer.endNode();
        writer.startNode("zeroCount");
        context.convertAnother(f.zeroCount);
        writer.endNode();
        writer.startNode("count");
        context.convertAnother(f.count);
        writer.endNode();
        writer.startNode("histogram");
        // histogram is an untyped List, so each entry is written by the context's converter for
        // that entry's class.
        context.convertAnother(f.histogram);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        NumericSummary f = new NumericSummary();
        // XXX the order here should be the same as the order of creation above!
        reader.moveDown();
        f.id = ((Integer)context.convertAnother(context, Integer.class)).intValue();
        reader.moveUp();
        reader.moveDown();
        f.minValue = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        f.maxValue = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        f.average = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        f.zeroCount = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        f.count = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        // For a WhiteSpaceSummary stream this is the seventh of eight children; the subclass
        // converter then reads the eighth.
        f.histogram = (List)context.convertAnother(context, List.class);
        reader.moveUp();
        return f;
    }

    public boolean canConvert(Class clazz)
    {
        // Uses exact class equality, so WhiteSpaceSummary objects are not claimed here even though
        // they are NumericSummary instances.
        return clazz.equals(NumericSummary.class);
    }
}
