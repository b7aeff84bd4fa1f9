/*
 * Converts CategoryCountsState, which copyTo shows is a TypedSummary subtype. Writing emits the
 * inherited typed children, then the categories map under a node named fields. Reading reuses the
 * parent converter and copies its result into a new CategoryCountsState.
 */
package stats.summary;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

public class FieldsSummaryConverter extends TypedSummaryConverter
{
    public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        super.marshal(object, writer, context);
        CategoryCountsState f = (CategoryCountsState) object;
        writer.startNode("fields");
        context.convertAnother(f.categories);
        writer.endNode();
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        TypedSummary t = (TypedSummary) super.unmarshal(reader, context);
        CategoryCountsState f = new CategoryCountsState();
        t.copyTo(f);
        reader.moveDown();
        // The context's Map converter rebuilds the map. The fields tag name is never checked; only
        // its position as the last child matters.
        f.categories = (Map) context.convertAnother(context, Map.class);
        reader.moveUp();
        return f;
    }

    public boolean canConvert(Class clazz)
    {
        return clazz.equals(CategoryCountsState.class);
    }
}
