/*
 * XStream converter that writes a MongoDB TagSet as a series of child items, one for each Tag, and
 * reads it back. marshal writes each tag through the collection converter's item helpers.
 * unmarshal reads every child as a Tag into a list and builds a new TagSet from that list.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;

public class TagSetConverter extends AbstractCollectionConverter {

    public TagSetConverter(Mapper mapper) {
        super(mapper);
    }

    public boolean canConvert(Class clazz) {
        // Returns false for a null class and true for TagSet and any subclass.
        return clazz != null && TagSet.class.isAssignableFrom(clazz);
    }

    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        final TagSet set = (TagSet) obj;
        set.iterator().forEachRemaining(tag -> writeCompleteItem(tag, context, writer));
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        List<Tag> tags = new ArrayList<>();
        while (reader.hasMoreChildren()) {
            final Tag tag = (Tag) readCompleteItem(reader, context, null);
            tags.add(tag);
        }
        // An element with no children gives a TagSet with no tags.
        return new TagSet(tags);
    }

}
