/*
 * Writes the four StatsBase fields as child nodes: count, globalProbability,
 * containingDocumentCount and comments. It reads them back in that order. NamedSummaryConverter
 * and TypedSummaryConverter call both methods first and then handle their own children, so these
 * four nodes always open those subclasses' streams.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class StatsBaseConverter implements Converter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        StatsBase base = (StatsBase) object;
        writer.startNode("count");
        context.convertAnother(base.count);
        writer.endNode();
        writer.startNode("globalProbability");
        context.convertAnother(base.globalProbability);
        writer.endNode();
        writer.startNode("containingDocumentCount");
        context.convertAnother(base.containingDocumentCount);
        writer.endNode();
        writer.startNode("comments");
        // comments is set as raw node text, not through the context, and is read back with
        // getValue.
        writer.setValue(base.comments);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        StatsBase base = new StatsBase();
        reader.moveDown();
        base.count = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        base.globalProbability = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        base.containingDocumentCount = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        // Returns a plain StatsBase even when a subclass converter is the caller. Those callers
        // copy it into their own type.
        base.comments = reader.getValue();
        reader.moveUp();
        return base;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(StatsBase.class);
    }
}
