package app.utils.connman;

import com.mongodb.Tag;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter of a read preference tag: its name and value as attributes.
 */
class TagConverter implements Converter {

    @Override
    public boolean canConvert(Class type) {
        // An exact class match, so subclasses of Tag are not handled here.
        return Tag.class.equals(type);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        Tag tag = (Tag) value;
        // Written as attributes, with no child elements; unmarshal reads exactly these two.
        writer.addAttribute("name", tag.getName());
        writer.addAttribute("value", tag.getValue());
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // A missing attribute is read as null.
        return new Tag(reader.getAttribute("name"), reader.getAttribute("value"));
    }
}
