/*
 * Plugs task schedules into XStream. Writing turns a schedule into its map form and lets
 * MapConverter write that map. Reading collects the entries into a HashMap and hands it to
 * TaskSchedule.fromMap. canConvert claims every TaskSchedule subtype, so each toMap must carry
 * whatever fromMap needs to rebuild the concrete type.
 */
package app.task2;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

public class TaskConverter extends MapConverter {

    public TaskConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        TaskSchedule task = (TaskSchedule) value;

        super.marshal(task.toMap(), writer, context);
    }

    public TaskSchedule readTask(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map map = new HashMap();
        populateMap(reader, context, map);
        return TaskSchedule.fromMap(map);
    }

    public boolean canConvert(Class type) {
        return TaskSchedule.class.isAssignableFrom(type);
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readTask(reader, context);
    }
}
