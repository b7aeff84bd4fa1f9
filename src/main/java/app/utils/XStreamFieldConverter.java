package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Reads and writes individual fields of an object with XStream.
 */
public interface XStreamFieldConverter {
    /**
     * @param data      the object being read
     * @param fieldName name of the field that is being read
     * @param reader    the HierarchicalStreamReader object that can read
     *                  the xml entry
     * @param context   the UnmarshallingContext context
     *
     * @return true if the field has been read, false otherwise.
     */
    boolean readField(Object data, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context);

    /**
     * Unlike readField, this takes no field name and reports nothing, so the implementation itself
     * picks which fields of data it writes.
     */
    void writeField(Object data, HierarchicalStreamWriter writer, MarshallingContext context);
}
