/*
 * XStream converter that writes an exception as named child nodes: class name, message,
 * Base64-serialized Class object and stack trace. It reads them back into an instance. Reading
 * collects the child nodes into a map by name. If the serialized class is an Exception subtype, it
 * rebuilds the exception through that class's single-String constructor. Otherwise it falls back
 * to a plain Exception whose message carries the class name. The stored stack trace is then put on
 * whichever instance came out.
 */
package app.utils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class ExceptionConverter implements Converter {

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Exception e = (Exception) source;

        writer.startNode("className");
        writer.setValue(e.getClass().getName());
        writer.endNode();

        writer.startNode("message");
        // A null message is written as an empty string, so a round trip gives "" rather than null.
        writer.setValue(e.getMessage() != null ? e.getMessage() : "");
        writer.endNode();

        // class info
        String classInfo = Base64Serializer.serialize(e.getClass());
        // When serialization yields null the node is left out, and reading then takes the fallback
        // path.
        if (classInfo != null) {
            writer.startNode("class");
            writer.setValue(classInfo);
            writer.endNode();
        }

        // stack trace
        String stackTrace = Base64Serializer.serialize(e.getStackTrace());
        if (stackTrace != null) {
            writer.startNode("stackTrace");
            writer.setValue(stackTrace);
            writer.endNode();
        }
    }

    @SuppressWarnings("unchecked")
    public Exception readException(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Exception e = null;
        Map fields = new HashMap();

        while (reader.hasMoreChildren()) {
            reader.moveDown();

            // Later nodes with the same name overwrite earlier ones, so only the last value per
            // name is kept.
            fields.put(reader.getNodeName(), reader.getValue());

            reader.moveUp();
        }

        String message = (String) fields.get("message");
        Class clazz = (Class) Base64Serializer.deserialize((String) fields.get("class"));

        // canConvert rejects a null class, so absent or unreadable class info goes to the fallback
        // below.
        if (canConvert(clazz)) {
            Constructor constructor = null;
            try {
                // Only a public constructor with one String parameter is looked up; a class
                // without one is logged and falls back.
                constructor = clazz.getConstructor(String.class);
            } catch (NoSuchMethodException ex) {
                Logger.warn(ex);
            }

            if (constructor != null) {
                try {
                    e = (Exception) constructor.newInstance(message);
                } catch (IllegalAccessException | InvocationTargetException | InstantiationException ex) {
                    Logger.error(ex);
                }
            }
        } else {
            Logger.warn("not a subclass of {}: {}", Exception.class.getName(), clazz != null ? clazz.getName() : null);
        }

        if (e == null) {
            // unknown exception - returning plain
            String className = (String) fields.get("className");
            // E.g. className "java.io.IOException" with message "disk full" gives a plain
            // Exception with message "java.io.IOException: disk full".
            e = new Exception(String.format("%s: %s", className, message));
        }

        // set the stack trace if available
        StackTraceElement[] stackTrace = (StackTraceElement[]) Base64Serializer.deserialize((String) fields.get("stackTrace"));
        if (stackTrace != null) {
            e.setStackTrace(stackTrace);
        }

        return e;
    }

    @Override
    public boolean canConvert(Class type) {
        // The null check lets readException pass the deserialized class without testing it first.
        return type != null && Exception.class.isAssignableFrom(type);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readException(reader, context);
    }

}
