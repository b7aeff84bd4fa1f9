/*
 * Extends the numeric converter by appending a numWhiteSpace child after the seven NumericSummary
 * children. On reading, it copies the parent's NumericSummary into a new WhiteSpaceSummary before
 * reading that eighth child.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class WhiteSpaceSummaryConverter extends NumericSummaryConverter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        super.marshal(object, writer, context);
        WhiteSpaceSummary wu = (WhiteSpaceSummary) object;
        writer.startNode("numWhiteSpace");
        context.convertAnother(wu.numWhiteSpace);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        NumericSummary f = (NumericSummary) super.unmarshal(reader, context);
        WhiteSpaceSummary wu = new WhiteSpaceSummary();
        // copyTo carries over the id, the values, the counts and the same histogram list
        // reference.
        f.copyTo(wu);
        reader.moveDown();
        wu.numWhiteSpace = ((Long) context.convertAnother(context, Long.class)).longValue();
        reader.moveUp();
        return wu;
    }

    public boolean canConvert(Class clazz)
    {
        // Exact class equality, here and in the parent, keeps each converter to exactly one class.
        return clazz.equals(WhiteSpaceSummary.class);
    }
}
