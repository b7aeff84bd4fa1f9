/*
 * Serializes a SummaryRegistry as six child nodes: its id, four maps and a list of entries, each
 * passed to XStream through the context. unmarshal reads the nodes back by position into a new
 * SummaryRegistry and never checks element names. Because of that, the order of nodes in both
 * methods must match exactly.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;
import java.util.Map;

public class TimeBucketsConverter implements Converter {
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        SummaryRegistry sr = (SummaryRegistry)value;
        // The node names are fixed labels on each position; the reader ignores them, so renaming
        // one only changes the XML written.
        writer.startNode("id");
        context.convertAnother(sr.id);
        writer.endNode();
        writer.startNode("dayOfWeekBuckets");
        context.convertAnother(sr.summaryByName);
        writer.endNode();
        writer.startNode("hourOfDayBuckets");
        context.convertAnother(sr.histogramByName);
        writer.endNode();
        writer.startNode("monthBuckets");
        context.convertAnother(sr.summaryByType);
        writer.endNode();
        writer.startNode("weekBuckets");
        context.convertAnother(sr.countsByType);
        writer.endNode();
        writer.startNode("totalBuckets");
        context.convertAnother(sr.entries);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        SummaryRegistry sr = new SummaryRegistry();

        // Each moveDown and moveUp pair consumes exactly one node, matching the six written by
        // marshal in the same order.
        reader.moveDown();
        // The id is unboxed from an Integer; another type here fails with a ClassCastException.
        sr.id = (Integer)context.convertAnother(context, Integer.class);
        reader.moveUp();
        reader.moveDown();
        sr.summaryByName = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();
        reader.moveDown();
        sr.histogramByName = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();
        reader.moveDown();
        sr.summaryByType = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();
        reader.moveDown();
        sr.countsByType = (Map)context.convertAnother(context, Map.class);
        reader.moveUp();
        reader.moveDown();
        sr.entries = (List)context.convertAnother(context, List.class);
        reader.moveUp();
        return sr;
    }

    public boolean canConvert(Class type) {
        // The match is on the exact class, so subclasses of SummaryRegistry are not handled by
        // this converter.
        return type.equals(SummaryRegistry.class);
    }
}
