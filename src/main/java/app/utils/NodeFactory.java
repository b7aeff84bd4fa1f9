/*
 * Maps FileLocation's name and value fields to and from XStream child nodes: readField fills one
 * field for each node the caller reads, and writeField emits the nodes in name-then-value order.
 */
package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Stores a {@link FileLocation} as its "name" and "value" child nodes; a missing value is left
 * out.
 */
class NodeFactory implements XStreamFieldConverter {

    static final Integer VERSION = 1;

    @Override
    public boolean readField(Object data, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        FileLocation location = (FileLocation) data;
        // Returns true only for the two known node names; any other name returns false and leaves
        // the object unchanged.
        switch (fieldName) {
            case "name":
                location.name = reader.getValue();
                return true;
            case "value":
                location.value = reader.getValue();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void writeField(Object data, HierarchicalStreamWriter writer, MarshallingContext context) {
        FileLocation location = (FileLocation) data;
        writer.startNode("name");
        // A null name is written as empty text, so reading it back yields "" rather than null.
        writer.setValue(location.name == null ? "" : location.name);
        writer.endNode();
        // When the value node is skipped, a later read never sets location.value, so it keeps
        // whatever it held before.
        if (location.value != null) {
            writer.startNode("value");
            writer.setValue(location.value);
            writer.endNode();
        }
    }
}
