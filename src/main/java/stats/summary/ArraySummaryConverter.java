/*
 * Converts an ArraySummary to and from a hierarchical stream. The parent converter writes the
 * typed-summary children first, and this class appends three more. Reading follows the same path:
 * the parent reads its children into a plain TypedSummary. That object's data is copied into a new
 * ArraySummary, and then the three extra children are read in the order they were written.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

public class ArraySummaryConverter extends TypedSummaryConverter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        super.marshal(object, writer, context);
        ArraySummary array = (ArraySummary) object;
        // The reader never checks node names and matches children only by position, so this tag
        // may differ from the field name.
        writer.startNode("elementTypeSummaries");
        context.convertAnother(array.elementTypeSummary);
        writer.endNode();
        writer.startNode("elementsAtIndex");
        context.convertAnother(array.elementsAtIndex);
        writer.endNode();
        writer.startNode("arraySummaries");
        context.convertAnother(array.arraySummaries);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        TypedSummary t = (TypedSummary) super.unmarshal(reader, context);
        ArraySummary array = new ArraySummary();
        // Copies the base and typed fields into the new object. The summaries list is passed by
        // reference, so both objects hold the same list.
        t.copyTo(array);

        reader.moveDown();
        array.elementTypeSummary = ((NamedSummary)context.convertAnother(context, NamedSummary.class));
        reader.moveUp();
        reader.moveDown();
        array.elementsAtIndex = (List)context.convertAnother(context, List.class);
        reader.moveUp();
        reader.moveDown();
        array.arraySummaries = (List)context.convertAnother(context, List.class);
        reader.moveUp();
        return array;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(ArraySummary.class);
    }
}
