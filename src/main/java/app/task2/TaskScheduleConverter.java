package app.task2;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a {@link TaskSchedule} (once or recurring) as its map and reads it back through
 * {@link TaskSchedule#fromMap(Map)}.
 */
public class TaskScheduleConverter extends MapConverter {

    public TaskScheduleConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Writes the schedule's toMap() output through the plain map converter, so it is stored as
        // an ordinary map.
        super.marshal(((TaskSchedule) source).toMap(), writer, context);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Map m = new HashMap();
        // The entries go into a fresh map, which fromMap turns back into a schedule.
        populateMap(reader, context, m);
        return TaskSchedule.fromMap(m);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean canConvert(Class type) {
        // Subclasses match too, so one converter serves once and recurring schedules; a null type
        // never matches.
        return type != null && TaskSchedule.class.isAssignableFrom(type);
    }
}
