package app.utils;

import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Map converter that skips entries whose key or value names a class that no longer exists, so a
 * settings file written by another version still loads. Only classes named directly by an entry's
 * key or value are skipped; a failure deeper inside a value still fails the read.
 */
public class ResilientMapConverter extends MapConverter {

    /**
     * Compared by identity. A part that was read can itself be null, so null cannot mark a skipped
     * part.
     */
    private static final Object SKIPPED = new Object();

    public ResilientMapConverter(Mapper mapper) {
        super(mapper);
    }

    /** Registers the converter ahead of the standard map converter. */
    public static void register(XStream xstream) {
        // One above normal priority, so XStream tries this converter before its built-in map
        // converter.
        xstream.registerConverter(new ResilientMapConverter(xstream.getMapper()), XStream.PRIORITY_NORMAL + 1);
    }

    @Override
    protected void putCurrentEntryIntoMap(HierarchicalStreamReader reader, UnmarshallingContext context, Map map, Map target) {
        // The value is read even when the key was skipped, so the reader ends up after the whole
        // entry.
        Object key = readEntryPart(reader, context, map);
        Object value = readEntryPart(reader, context, map);
        if (key != SKIPPED && value != SKIPPED) {
            target.put(key, value);
        }
    }

    private Object readEntryPart(HierarchicalStreamReader reader, UnmarshallingContext context, Map map) {
        reader.moveDown();
        try {
            return readItem(reader, context, map);
        } catch (CannotResolveClassException e) {
            Logger.warn("Skipped a map entry of unknown type: " + e.getMessage());
            return SKIPPED;
        } finally {
            // The finally block pairs moveUp with moveDown whether the part was read, skipped or
            // failed.
            reader.moveUp();
        }
    }
}
