/*
 * XStream converter that writes and reads ColorPreferenceStore objects. marshal always emits a
 * VERSION node and a colorMap node, then defaultRGB and lastSeen only when those values are
 * non-null. unmarshal consumes the first child as the version and then fills fields by node name,
 * so VERSION must stay the first node written.
 */
package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Instant;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

// persists color settings
public class SettingsConverter implements Converter {

    @Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        // Matches the exact class only, so subclasses are not handled by this converter.
        return type.equals(ColorPreferenceStore.class);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ColorPreferenceStore settings = (ColorPreferenceStore) source;
        writer.startNode("VERSION");
        writer.setValue(ColorPreferenceStore.VERSION.toString());
        writer.endNode();
        writer.startNode("colorMap");
        context.convertAnother(settings.colors);
        writer.endNode();
        if (null != settings.defaultColor) {
            writer.startNode("defaultRGB");
            context.convertAnother(settings.defaultColor);
            writer.endNode();
        }
        if (null != settings.lastUsed) {
            writer.startNode("lastSeen");
            // Stored as Instant.toString text so that Instant.parse in unmarshal can read it back.
            context.convertAnother(settings.lastUsed.toString());
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        ColorPreferenceStore settings = new ColorPreferenceStore();
        // The first child is consumed unconditionally as the version, so it must be the VERSION
        // node written by marshal; anything else in that position is skipped.
        reader.moveDown();
        String version = reader.getValue();  // read but not used
        reader.moveUp();
        // Fields missing from the stream keep the values set by new ColorPreferenceStore().
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            switch (reader.getNodeName()) {
                case "colorMap":
                    settings.colors = (Map) context.convertAnother(settings, Map.class);
                    break;
                case "defaultRGB":
                    settings.defaultColor = (RGB) context.convertAnother(settings, RGB.class);
                    break;
                case "lastSeen":
                    settings.lastUsed = Instant.parse(
                            (String) context.convertAnother(settings, String.class));
                    break;
                default:  // ignore
            }
            reader.moveUp();
        }
        return settings;
    }

}
