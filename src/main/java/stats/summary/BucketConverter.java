/*
 * Serializes a Bucket as four child nodes, two long counts followed by two double bounds, and
 * rebuilds a new Bucket by reading those children back in the same order.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BucketConverter implements Converter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        Bucket bucket = (Bucket) object;
        // Each primitive is boxed, long to Long and double to Double, so the context picks the
        // matching converter. The casts in unmarshal rely on that same pairing.
        writer.startNode("countInBucket");
        context.convertAnother(bucket.countInBucket);
        writer.endNode();
        writer.startNode("countInTotal");
        context.convertAnother(bucket.countInTotal);
        writer.endNode();
        writer.startNode("lowerBound");
        context.convertAnother(bucket.lowerBound);
        writer.endNode();
        writer.startNode("upperBound");
        context.convertAnother(bucket.upperBound);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        Bucket bucket = new Bucket();
        // Children are consumed by position only. Reordering the writes without reordering these
        // reads would assign a count's text to a bound, or a bound's text to a count.
        reader.moveDown();
        bucket.countInBucket = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        bucket.countInTotal = ((Long)context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        reader.moveDown();
        bucket.lowerBound = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        reader.moveDown();
        bucket.upperBound = ((Double)context.convertAnother(context, Double.class)).doubleValue();
        reader.moveUp();
        return bucket;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(Bucket.class);
    }
}
